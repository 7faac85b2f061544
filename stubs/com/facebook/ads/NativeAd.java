// Stand-in for the Facebook Audience Network SDK's NativeAd: no ad service here, loadAd answers
// no fill, so the ad never gets a title, text or images.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener adListener;

    /**
     * Context and placementId are ignored; the SDK's NativeAd uses the placement id to request an
     * ad.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports no fill to the listener's onError, posted on the main looper as a real
     * asynchronous load would.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /** No ad is shown, so there are no clicks to report; the view is left alone. */
    public void registerViewForInteraction(View view) {
    }

    /** There is no image to fetch, so the view is left as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An ad image; none is ever handed out here. */
    public static class Image {
        private Image() {
        }
    }
}
