// Stand-in for the Google Mobile Ads SDK's formats.NativeAd: the base type of native ads, none of
// which is ever loaded here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
