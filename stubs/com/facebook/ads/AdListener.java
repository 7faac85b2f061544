// Stand-in for the Facebook Audience Network SDK's AdListener: the callbacks a loading ad reports to.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
