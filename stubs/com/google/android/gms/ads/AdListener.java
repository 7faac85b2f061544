// Stand-in for the Google Mobile Ads SDK's AdListener: ad events, each ignored unless overridden.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdLoaded and onAdClosed.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
