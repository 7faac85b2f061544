/*
 * A process-wide singleton that loads one Google Mobile Ads interstitial and shows it on request,
 * no more often than a set interval. Callers first run init or loadWithInterval to store the
 * activity and ad unit and start a load. Then show attaches the current activity and listener and
 * either shows the loaded ad or reports code 10001. An AdLoadListener bound to this instance
 * receives the load events, and onShowFinished stamps the time the interval check uses.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;

public class AdManager {
    private static int retryCount;
    private static AdManager instance;
    private static int showCount;
    private static HashMap<String, Object> cache = new HashMap<>();
    private static HashMap<String, Object> extras = new HashMap<>();
    com.google.android.gms.ads.InterstitialAd interstitialAd = null;
    private Activity activity;
    private String adUnitId;
    private String s;
    private AdShowListener adShowListener = null;
    // Time of the last finished show, in seconds
    private long lastShowTime = 0;
    /**
     * Kept as text and parsed on every show attempt; 60 seconds until setInterval replaces it.
     */
    private String intervalSeconds = "60";
    private boolean adLoaded = false;

    private boolean pending = false;

    public static void show(Activity activity, AdShowListener listener) {
        getInstance().attach(activity, listener);
        getInstance().tryShowAd();
    }

    /**
     * Has effect only while no activity is held, so any later call, including its interval, is
     * ignored.
     */
    public static void loadWithInterval(Activity activity, String unitId, int interval) {
        if (!isInitialized()) {
            getInstance().setInterval(interval);
            init(activity, unitId, null);
        }
    }

    public static void init(Activity activity, String unitId, String s) {
        getInstance().reset(activity, unitId, s);
        getInstance().loadAdIfReady();
    }

    /**
     * Also true after show alone, since attach stores the activity too.
     */
    public static boolean isInitialized() {
        return getInstance().activity != null;
    }

    private static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    final void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        // Any earlier ad object, loaded or not, is dropped in favour of a fresh request.
        interstitialAd = null;
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdLoadListener(this));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    private void setInterval(int i) {
        intervalSeconds = "" + i;
    }

    private void reset(Activity activity, String unitId, String s) {
        this.activity = activity;
        this.adUnitId = unitId;
        this.s = s;

        // A zero timestamp lets the first show pass the interval check at once, because the
        // current epoch seconds far exceed 60.
        lastShowTime = 0;
        showCount = 0;
        retryCount = 0;

        cache = new HashMap<>();
        extras = new HashMap<>();
    }

    private void loadAdIfReady() {
        if (adUnitId != null)
            loadAd();
    }

    /**
     * When no ad object exists, this starts a load but still reports failure, since nothing is
     * loaded yet. For example, with a 60-second interval, a finish at 1000 s and a call at 1030 s,
     * 30 is less than 60, so it reports 10001.
     */
    private void tryShowAd() {
        adLoaded = false;
        pending = false;

        if (adUnitId != null) {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    adLoaded = true;
                }
            } else {
                loadAd();
            }
        }
        if (System.currentTimeMillis() / 1000 - lastShowTime >= Integer.parseInt(intervalSeconds) && adLoaded) {
            showCount++;
            interstitialAd.show();
        } else {
            onShowFailed();
        }
    }

    final void onShowFinished() {
        // Whole seconds, matching the division in the interval check.
        lastShowTime = System.currentTimeMillis() / 1000;
        if (adShowListener != null) {
            adShowListener.showFinish(10000);
        }
    }

    private void attach(Activity activity, AdShowListener listener) {
        this.activity = activity;
        this.adShowListener = listener;
    }

    private void onShowFailed() {
        if (adShowListener != null) {
            adShowListener.showFinish(10001);
        }
    }

    public interface AdShowListener {
        public void showFinish(int code);
    }

    public interface AdmobNativeAdLoaderListener {

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAppInstallAdLoad(NativeAppInstallAd ad);

        void onContentAdLoad(NativeContentAd ad);
    }

    public interface ExitNativeAdLoaderListener {

        void onAdClicked();
    }
}
