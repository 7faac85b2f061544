// Stand-in for the Google Mobile Ads SDK's NativeContentAdView: a plain FrameLayout that only
// remembers its asset views and ad; nothing tracks impressions or clicks here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View imageView;
    private View headlineView;
    private View advertiserView;
    private View logoView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
