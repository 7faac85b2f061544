// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: default options, nothing to set.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
