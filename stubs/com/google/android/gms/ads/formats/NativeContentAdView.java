// Stand-in for the Google Mobile Ads SDK's NativeContentAdView: a plain FrameLayout; nothing
// tracks impressions or clicks here, so the asset views and the ad it is handed are not kept.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setImageView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setAdvertiserView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
