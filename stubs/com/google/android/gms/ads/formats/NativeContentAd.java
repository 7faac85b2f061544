// Stand-in for the Google Mobile Ads SDK's NativeContentAd: the assets of a content ad; no ad
// service here, so no instance is ever made.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getAdvertiser();

    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getCallToAction();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }
}
