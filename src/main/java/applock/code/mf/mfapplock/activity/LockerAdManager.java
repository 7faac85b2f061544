/*
 * Loads native ads from AdMob and Facebook and forwards their callbacks to caller-supplied
 * listeners, and decides when a stored ad view may be shown. Callers store loaded views with
 * setPrimaryAdView or setSecondaryAdView, which stamp the time in seconds. shouldShowAd counts
 * requests and checks the time gaps, and getAdView hands back a view and restarts the count. The
 * counters and views are static and shared by every caller. The singleton only keeps the activity
 * given to attachActivity, which is the context for the config lookups, so attachActivity should
 * run before shouldShowAd.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mobcells.ConfigHelper;

public class LockerAdManager {
    private static LockerAdManager sInstance = null;

    private static View primaryAdView = null;
    private static View secondaryAdView = null;
    /**
     * Seconds since the epoch when each view was stored. A view older than minAdIntervalSeconds
     * (1800 s, thirty minutes) counts as stale and is neither shown nor treated as available.
     */
    private static long primaryAdTime = 0;
    private static long secondaryAdTime = 0;
    /**
     * Number of shouldShowAd calls since getAdView last returned a view.
     */
    private static int requestCount = 0;
    private static int minAdIntervalSeconds = 1800;
    /**
     * Defaults for the request count and for the gap in seconds (10800 s, three hours) between
     * shown ads. The values actually used come from ConfigHelper under adintervalcounts and
     * adintervaltimes, with these as fallbacks.
     */
    private static int adIntervalCounts = 5;
    private static long adIntervalTimes = 10800L;
    /**
     * Seconds timestamp of the last view handed out. Starting at 0 means the time gap is already
     * met on the first check.
     */
    private static long lastAdTime = 0L;

    private Activity activity;

    private static synchronized LockerAdManager getInstance() {
        if (sInstance == null)
            sInstance = new LockerAdManager();
        return sInstance;
    }

    public static void attachActivity(Activity activity) {
        getInstance().setActivity(activity);
    }

    /**
     * Asks for either an app-install or a content native ad for the unit id. Whichever type
     * arrives is passed to the matching listener method, and a failure passes on the error code.
     * The tag only labels log lines.
     */
    public static void loadAdmobNativeAd(final Context context, final String tag, final String adUnitId, final AdmobNativeAdLoaderListener listener) {
        AdLoader adLoader = new AdLoader
                .Builder(context, adUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        Log.e("xxxxxx", tag + " : Admob AppInstall Native AD Loaded!");
                        listener.onAppInstallAdLoad(nativeAppInstallAd);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        Log.e("xxxxxx", tag + " : Admob Content Native AD Loaded!");
                        listener.onContentAdLoad(nativeContentAd);
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("xxxxxx", tag + " : Load Admob Native AD Failed!" + errorCode);
                        listener.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        listener.onAdOpened();
                    }

        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void loadFacebookNativeAd(final Context context, final String tag, final String placementId, final FacebookNativeAdLoaderListener listener) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("xxxxxx", tag + " : onError facebook : " + adError.getErrorMessage() + " : " + adError.getErrorCode());
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Loads reported for any other ad object are ignored, so the listener only ever
                // sees this nativeAd.
                if (ad == nativeAd) {
                    Log.e("xxxxxx", tag + " : onLoaded facebook");
                    listener.onLoad(nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("xxxxxx", tag + " : onClick facebook");
                listener.onAdClicked(ad);
            }
        });
        nativeAd.loadAd();
    }

    public static void setPrimaryAdView(View primaryAdView) {
        LockerAdManager.primaryAdView = primaryAdView;
        primaryAdTime = System.currentTimeMillis() / 1000l;
    }

    /**
     * Every call counts as a request, even one that answers false. The answer stays false until
     * requestCount reaches the configured count and the configured gap since lastAdTime has
     * passed; after that it is true only if at least one stored view is fresh. Example with
     * defaults, lastAdTime 0, a primary view stored 100 s ago and no secondary: calls one to four
     * return false (counts 1 to 4 are below 5), and the fifth returns true.
     */
    public static boolean shouldShowAd() {
        requestCount++;
        boolean shouldShow = true;
        long currentTime = System.currentTimeMillis() / 1000l;
        if (requestCount < getInstance().getAdIntervalCounts() || currentTime - lastAdTime < getInstance().getAdIntervalTimes()) {
            shouldShow = false;
        } else if ((primaryAdView == null || currentTime - primaryAdTime >= minAdIntervalSeconds)
                && (secondaryAdView == null || currentTime - secondaryAdTime >= minAdIntervalSeconds)) {
            shouldShow = false;
        } else {
            shouldShow = true;
        }
        return shouldShow;
    }

    /**
     * Prefers the secondary view when it is fresh, else the primary. Returning a view resets
     * requestCount and sets lastAdTime, so the next ad waits for both thresholds again. Returns
     * null when neither view is fresh and leaves the counters untouched then. The stored view is
     * not cleared, so it can be returned again while it stays fresh.
     */
    public static View getAdView() {
        long currentTime = System.currentTimeMillis() / 1000l;
        View adView = null;
        if (secondaryAdView != null && currentTime - secondaryAdTime < minAdIntervalSeconds) {
            requestCount = 0;
            lastAdTime = currentTime;
            adView = secondaryAdView;
        } else if (primaryAdView != null && currentTime - primaryAdTime < minAdIntervalSeconds) {
            requestCount = 0;
            lastAdTime = currentTime;
            adView = primaryAdView;
        }
        return adView;
    }

    private void setActivity(Activity act) {
        activity = act;
    }

    public interface AdmobNativeAdLoaderListener {
        void onAppInstallAdLoad(NativeAppInstallAd ad);

        void onContentAdLoad(NativeContentAd ad);

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();
    }

    public interface FacebookNativeAdLoaderListener {
        void onError(Ad ad, AdError error);

        void onLoad(NativeAd nativeAd);

        void onAdClicked(Ad ad);
    }

    public static void setSecondaryAdView(View secondaryAdView) {
        LockerAdManager.secondaryAdView = secondaryAdView;
        secondaryAdTime = System.currentTimeMillis() / 1000l;
    }

    /**
     * Both getters parse the configured text with Integer.parseInt, which throws
     * NumberFormatException when the value is not a whole number; the long default 10800 is turned
     * into a string and parsed as an int.
     */
    private int getAdIntervalCounts() {
        return Integer.parseInt(ConfigHelper.getValue(activity, "adintervalcounts", "" + adIntervalCounts));
    }

    private int getAdIntervalTimes() {
        return Integer.parseInt(ConfigHelper.getValue(activity, "adintervaltimes", "" + adIntervalTimes));
    }
}
