// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: the assets of an app install ad;
// no ad service here, so no instance is ever made.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getCallToAction();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }
}
