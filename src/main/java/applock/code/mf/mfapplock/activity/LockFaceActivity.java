/*
 * Shows a pattern-lock screen in front of one of several targets, chosen by the "type" and
 * "package" intent extras: a protected app, a Wi-Fi, Bluetooth or mobile-data toggle, an
 * install/uninstall action, or this app itself. onCreate does one of three things: it sends users
 * with no saved password to pattern setup, forwards a plain self-launch to MainActivity, or builds
 * the face (optional disguise layer, icon-based background, background ad loads and animations). A
 * correct pattern records the unlocked package in MProtectService and applies any requested
 * toggle. It then either animates the lock away to reveal a cached native ad, or zooms out and
 * finishes. The lifecycle methods and onBackPressed share preference flags (MFAST_MAIN,
 * AD_CLICKED, AD_INTERVAL, PRE_PACKAGE_NAME) so that the next lock face knows whether an ad was
 * clicked and whether the main screen was left locked.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.code.mf.mfapplock.service.MProtectService;
import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.ConnectionToggles;
import applock.code.mf.mfapplock.util.FastBlur;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.util.PatternCodec;
import applock.code.mf.mfapplock.view.PatternView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mobcells.c;
import com.mobcells.r;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import tool.applock.R;

public class LockFaceActivity extends Activity implements PatternView.OnPatternListener {

    /**
     * Posted on the pattern view by resetPatternDelayed so that a wrong pattern stays visible
     * before it clears; onPatternStart and onPatternCleared remove it so it cannot wipe a new
     * attempt in progress.
     */
    private final Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    private FrameLayout mainFace;
    private ImageView appIcon;
    private ImageView iconBlur;
    private ImageView logo;
    private LinearLayout thirdAppLogo;
    private PatternView patternView;
    private FrameLayout bellsLayout;
    private LinearLayout nativeAdLayout;
    private FrameLayout rateButton;
    private ImageView closeAdButton;
    private LinearLayout skipAdLayout;

    private ObjectAnimator shakeAnimator;

    private AnimatorSet entryAnimatorSet;

    private View adView;
    private View facebookAdView;

    /**
     * Both start empty so isSelfLaunch is true when no extras arrive; readIntentExtras may also
     * set them to null when a key is absent, which isSelfLaunch treats the same as empty.
     */
    private String launchType = "";
    private String packageName = "";

    /**
     * Read from the "isSelfBack" extra; when true, a self-launch shows the lock face instead of
     * being forwarded to MainActivity.
     */
    private boolean selfBack = false;
    /**
     * Set only after a correct pattern; onPause uses it to decide whether the main screen stays
     * locked and whether to mark returnedFromBackground.
     */
    private boolean patternPassed = false;
    /**
     * Set by either ad listener when its ad is opened or clicked; onPause then records the click
     * in preferences and finishes this face.
     */
    private boolean adClicked = false;
    /**
     * Becomes true once the post-unlock ad sequence starts, which changes Back from "go home" into
     * "zoom out and finish".
     */
    private boolean adShowing;
    /**
     * False when the previous face recorded an ad click; in that case no ads are loaded or shown
     * on this face.
     */
    private boolean adEnabled = true;
    /**
     * Guards against overlapping requests; each flag is cleared again when its load succeeds or
     * fails.
     */
    private boolean admobLoading = false;
    private boolean facebookLoading = false;

    /**
     * Set in onPause after a successful unlock; the next onResume then resets the ad preferences
     * and finishes, so returning to the task never shows an already-unlocked face.
     */
    private boolean returnedFromBackground = false;

    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    /**
     * Tracks progress through the three-tap step sequence that dismisses the disguise layer.
     */
    private int stepIndex = 0;

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS. When the reason extra is the home key or recent apps,
     * it clears aalock_self_ad and runs onBackPressed, so leaving by Home follows the same path as
     * Back. Any other reason is ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (SYSTEM_HOME_KEY.equals(reason) || SYSTEM_RECENT_APPS.equals(reason)) {
                    // 表示按了home键,程序到了后台
                    Log.e("wxm", "back to home");
                    AppPrefs.putBooleanPref(LockFaceActivity.this, "aalock_self_ad", false);
                    onBackPressed();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call
        // precedes every layout step below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LockerAdManager.attachActivity(this);
        if (!LockPrefs.hasPassword(this)) {
            openSetPatternActivity();
            finish(); // redirect to setPattern first!
        } else {
            setContentView(R.layout.activity_lockface);
            readIntentExtras();
            // A self-launch without isSelfBack goes to MainActivity with isSelf=true and closes
            // this face. Only launches that carry isSelfBack, a type or a package build the lock
            // face.
            if (isSelfLaunch() && !selfBack) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("isSelf",true);
                startActivity(intent);
                finish();
            } else {
                r.a(this, "YOUR_MOBCELLS_APP_KEY");
                setupChameleon();
                initViews();
            }
        }
        // The service start and the receiver registration run on every branch, including the
        // early-finish ones, so onDestroy's unregister always has a matching register.
        startService(new Intent(this, MProtectService.class));
        registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        returnedFromBackground = false;
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            launchType = extras.getString("type");
            packageName = extras.getString("package");
            selfBack = extras.getBoolean("isSelfBack");
        }
    }

    /**
     * Runs only for "APP" launches whose chameleon type is not 6001. Type 6002 covers the screen
     * in black with a fake "has stopped" dialog naming the app label, falling back to the package
     * name; its OK button acts as Back. Type 6003 shows the finger view on white, and a long-press
     * on it acts as Back. Any other type shows the layer with neither element. In every case the
     * three step views are armed to dismiss the layer.
     */
    private void setupChameleon() {
        int chameleonType = LockPrefs.getChameleonType(this);
        if ("APP".equals(launchType) && chameleonType != 6001) {
            RelativeLayout chameleon = (RelativeLayout) findViewById(R.id.chameleon);
            if (chameleonType == 6002) {
                String label = AppPrefs.getInstalledAppLabel(this, packageName);
                if (label == null) {
                    label = packageName;
                }
                TextView stopWord = ((TextView) findViewById(R.id.stop_word));
                stopWord.setText("Unfortunately, " + label + " has stopped.");
                findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                chameleon.setBackgroundColor(Color.BLACK);
            } else if (chameleonType == 6003) {
                View finger = findViewById(R.id.finger);
                finger.setVisibility(View.VISIBLE);
                finger.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onBackPressed();
                        return true;
                    }
                });
                chameleon.setBackgroundColor(Color.WHITE);
            }
            chameleon.setVisibility(View.VISIBLE);
            findViewById(R.id.step1).setOnClickListener(stepClickListener);
            findViewById(R.id.step2).setOnClickListener(stepClickListener);
            findViewById(R.id.step3).setOnClickListener(stepClickListener);
        }
    }

    /**
     * Tapping step1, step2 and step3 in that order hides the disguise. Tapping step2 or step3 out
     * of order resets the index to 0, and step1 always restarts at 1. For example, step1, step1,
     * step2, step3 gives 1, 1, 2 and then hides, while step1 followed by step3 gives 1 and then 0.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.step1:
                    stepIndex = 1;
                    break;
                case R.id.step2:
                    if(stepIndex == 1) {
                        stepIndex = 2;
                    } else {
                        stepIndex = 0;
                    }
                    break;
                case R.id.step3:
                    if(stepIndex == 2) {
                        hideChameleon();
                    } else {
                        stepIndex = 0;
                    }
                    break;
            }
        }
    };

    private void hideChameleon() {
        findViewById(R.id.chameleon).setVisibility(View.GONE);
    }

    /**
     * Sizes the blurred icon as a square 1.5 times the larger screen side, so it overflows the
     * screen in either orientation. For example, a 1080×1920 display gives 2880×2880. The alpha of
     * 160 out of 255 lets the background colour show through.
     */
    private void initBackground() {
        WindowManager windowManager = getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        iconBlur.setAlpha(160);
        ViewGroup.LayoutParams blurParams = iconBlur.getLayoutParams();
        if(width > height) {
            blurParams.width = (int)(width * 1.5);
        } else {
            blurParams.width = (int)(height * 1.5);
        }
        blurParams.height = blurParams.width;
        iconBlur.setLayoutParams(blurParams);
        // A self-launch uses this app's own face icon and a fixed palette colour. Other launches
        // pick the icon by launchType and derive the background colour from that icon's dominant
        // colour.
        if (isSelfLaunch()) {
            appIcon.setImageResource(R.mipmap.face_icon);
            mainFace.setBackgroundColor(AppPrefs.palette[8]);
            iconBlur.setImageDrawable(new BitmapDrawable(getResources(), FastBlur.blur(BitmapFactory.decodeResource(getResources(), R.mipmap.face_icon), 40, false)));
            ((ImageView)thirdAppLogo.findViewById(R.id.title_icon)).setImageResource(R.mipmap.icon);
            ((TextView)thirdAppLogo.findViewById(R.id.title_words)).setText(R.string.app_name);
        } else {
            Drawable drawable = null;
            // "APP" uses the protected app's icon; each quick-toggle and install/uninstall type
            // has its own bundled icon; any unknown type falls back to the face icon.
            if ("APP".equals(launchType)) {
                drawable = AppPrefs.getAppIcon(this, packageName);
            } else if ("MFAST_WIFI".equals(launchType)) {
                drawable = getResources().getDrawable(R.mipmap.wifi);
            } else if ("MFAST_BLUETOOTH".equals(launchType)) {
                drawable = getResources().getDrawable(R.mipmap.bluetooth);
            } else if ("MFAST_NETWORK".equals(launchType)) {
                drawable = getResources().getDrawable(R.mipmap.network);
            } else if ("INSTALL_UNINSTALL".equals(launchType)) {
                drawable = getResources().getDrawable(R.mipmap.install_uninstall);
            } else {
                drawable = getResources().getDrawable(R.mipmap.face_icon);
            }
            appIcon.setImageDrawable(drawable);
            int color = AppPrefs.dominantColor(((BitmapDrawable) drawable).getBitmap());
            mainFace.setBackgroundColor(color);
            iconBlur.setImageDrawable(new BitmapDrawable(getResources(), FastBlur.blurReplacingWhite(((BitmapDrawable) drawable).getBitmap(), 40, false)));
            ((ImageView)thirdAppLogo.findViewById(R.id.title_icon)).setImageDrawable(drawable);
            ((TextView)thirdAppLogo.findViewById(R.id.title_words)).setText(AppPrefs.getInstalledAppLabel(this, packageName));
        }
    }
    
    /**
     * Looks up the views, wires the close and skip buttons to the zoom-out exit, and sets up the
     * background. It then decides about ads before building the animations.
     */
    private void initViews() {
    	adShowing = false;
        mainFace = (FrameLayout) findViewById(R.id.main_face);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        iconBlur = (ImageView) findViewById(R.id.icon_blur);
        logo = (ImageView) findViewById(R.id.logo);
        thirdAppLogo = (LinearLayout) findViewById(R.id.third_app_logo);
        bellsLayout = (FrameLayout) findViewById(R.id.bells_layout);
        nativeAdLayout = (LinearLayout) findViewById(R.id.navite_ad_layout);
        rateButton = (FrameLayout) findViewById(R.id.rate_btn);
        closeAdButton = (ImageView) findViewById(R.id.close_ad_btn);
        skipAdLayout = (LinearLayout) findViewById(R.id.skip_ad);
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOutAndFinish();
            }
        });
        
        skipAdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomOutAndFinish();
				
			}
		});

        patternView.setOnPatternListener(this);
        
        initBackground();
        // A recorded ad click disables ads for this one face and clears the flag, so only the
        // single face that follows a click skips ads.
        if(AppPrefs.getBooleanPref(this, "AD_CLICKED", false)) {
        	Log.e("wxm", "can not show!");
            adEnabled = false;
            AppPrefs.putBooleanPref(this, "AD_CLICKED", false);
        } else {
        	adEnabled = true;
            loadAds();
        }
        initAnimations();
    }

    /**
     * Builds the wrong-pattern shake on the app icon: translationX swings to ±10dp twice and
     * returns to 0 over 400 ms, slowing toward the end.
     */
    private void initAnimations() {
        final int width = AppPrefs.dpToPx(this, 10.0F);
        
        shakeAnimator = ObjectAnimator.ofFloat(appIcon, "translationX", 0, -width, width, -width, width, 0);
        shakeAnimator.setDuration(400);
        shakeAnimator.setInterpolator(new DecelerateInterpolator());

        showAnimation = new AnimationSet(true);
		ScaleAnimation scaleAnimation= new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		showAnimation.addAnimation(scaleAnimation);
		showAnimation.addAnimation(alphaAnimation);
		showAnimation.setDuration(1200);
		
		hideAnimation = new AnimationSet(true);
		scaleAnimation= new ScaleAnimation(1f, 0, 1f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		alphaAnimation = new AlphaAnimation(1, 0);
		hideAnimation.addAnimation(scaleAnimation);
		hideAnimation.addAnimation(alphaAnimation);
		hideAnimation.setDuration(1200);

        // The unlock exit moves the icon and the pattern view 100 px down while fading them and
        // the rate button to transparent in 400 ms. onPatternDetected attaches the listener that
        // reveals the ad when this set ends.
        entryAnimatorSet = new AnimatorSet();
        ObjectAnimator logoTransY = ObjectAnimator.ofFloat(appIcon, "translationY", 100);
        ObjectAnimator logoAlpha = ObjectAnimator.ofFloat(appIcon, "alpha", 0);
        ObjectAnimator patternTransY = ObjectAnimator.ofFloat(patternView, "translationY", 100);
        ObjectAnimator patternAlpha = ObjectAnimator.ofFloat(patternView, "alpha", 0);
        ObjectAnimator rateBtnAlpha = ObjectAnimator.ofFloat(rateButton,"alpha",0);
        entryAnimatorSet.playTogether(logoTransY, logoAlpha, patternTransY, patternAlpha,rateBtnAlpha);
        entryAnimatorSet.setDuration(400);
        entryAnimatorSet.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Plays zoom_exit on the whole face and finishes only when it ends. setFillAfter keeps the
     * final frame, so the face does not snap back to full size before finish() takes effect.
     */
    private void zoomOutAndFinish() {
        Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
        zoom.setFillAfter(true);
        zoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mainFace.startAnimation(zoom);
    }

    /**
     * True only when both values are null or empty. For example, type "APP" with an empty package
     * gives false.
     */
    private boolean isSelfLaunch() {
        return (launchType == null || launchType.equals(""))
                && (packageName == null || packageName.equals(""));
    }

    private void openSetPatternActivity() {
        Intent intent = new Intent(this, SetPatternActivity.class);
        startActivity(intent);
    }

    /**
     * Brings up the launcher as the new foreground, so finishing this face does not reveal the
     * locked app beneath it.
     */
    private void goToHome() {
        Intent i= new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    public void onPatternStart() {
        cancelPatternReset();
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        cancelPatternReset();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.PatternCell> pattern) {

    }

    protected void cancelPatternReset() {
        patternView.removeCallbacks(resetPatternTask);
    }

    /**
     * Restarts the two-second clear timer, dropping any earlier pending clear first so only one is
     * ever queued.
     */
    protected void resetPatternDelayed() {
        cancelPatternReset();
        patternView.postDelayed(resetPatternTask, 2000L);
    }

    /**
     * Compares the hash of the drawn pattern against the stored password. On success it records
     * packageName as the unlocked package; a self-launch overwrites that with this app's own
     * package and marks the main screen unlocked.
     */
    @Override
    public void onPatternDetected(List<PatternView.PatternCell> pattern) {
        if (LockPrefs.checkPassword(this, PatternCodec.hashPattern(pattern))) {
            MProtectService.unlockedPackage = packageName;
            this.patternPassed = true;
            if (isSelfLaunch()) {
                MProtectService.unlockedPackage = getPackageName();
                AppPrefs.putBooleanPref(this, "MFAST_MAIN", false);
            } else if ("MFAST_WIFI".equals(launchType)) {
                boolean enabled = !ConnectionToggles.getSavedWifiState(this);
                ConnectionToggles.setWifiEnabled(this, enabled);
            } else if ("MFAST_BLUETOOTH".equals(launchType)) {
                boolean enabled = !ConnectionToggles.getSavedBluetoothState(this);
                ConnectionToggles.setBluetoothEnabled(this, enabled);
            } else if ("MFAST_NETWORK".equals(launchType)) {
                boolean enabled = !ConnectionToggles.getSavedNetworkState(this);
                ConnectionToggles.setMobileDataEnabled(this, enabled);
            }
            // When the exit animation ends, the cached ad view replaces the pattern and rate
            // button, and the close and skip controls appear; with no cached view, the face simply
            // zooms out.
            entryAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                	View view = LockerAdManager.getAdView();
                	if (view != null) {
                		nativeAdLayout.removeAllViews();
                		// A View can have only one parent, and addView throws if it already has
                		// one; the cached view may still sit in an earlier face's layout.
                		if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeAllViews();
                        }
                        nativeAdLayout.addView(view);
                        rateButton.setVisibility(View.GONE);
                        patternView.setVisibility(View.GONE);
                        closeAdButton.setVisibility(View.VISIBLE);
                        skipAdLayout.setVisibility(View.VISIBLE);
                        
                	} else {
                		zoomOutAndFinish();
                	}
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The ad sequence runs only when LockerAdManager allows it and this face was not
            // opened right after an ad click. adShowing is set here so that Back then zooms out
            // instead of going home.
            if (LockerAdManager.shouldShowAd() && adEnabled) {
                entryAnimatorSet.start();
                adShowing = true;
            } else {
                zoomOutAndFinish();
            }
        } else {
            // A wrong pattern is drawn in the wrong state, the icon shakes, and the pattern clears
            // after two seconds unless the user starts again.
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            shakeAnimator.start();
            resetPatternDelayed();
        }
    }

    /**
     * Once the ad is showing, the unlock has already happened, so Back only zooms out. Otherwise
     * the target stays locked: the main screen is marked locked, any recorded ad click is
     * forgotten, and the user is sent home before this face finishes.
     */
    @Override
    public void onBackPressed() {
        if (adShowing) {
            zoomOutAndFinish();
        } else {
        	AppPrefs.putBooleanPref(this, "MFAST_MAIN", true);
        	AppPrefs.putBooleanPref(this, "AD_CLICKED", false);
        	AppPrefs.putLongPref(this, "AD_INTERVAL", 0L);
        	AppPrefs.putStringPref(this, "PRE_PACKAGE_NAME", "");
            goToHome();
            finish();
        }
    }

    /**
     * Guarded by admobLoading so repeated calls do not overlap. Install and content ads are both
     * rendered by addAdView, and onAdOpened marks the ad as clicked for onPause.
     */
    public void loadAdmobAd() {
        if (!admobLoading) {
            admobLoading = true;
            LockerAdManager.loadAdmobNativeAd(this,
                    "Admob Game Native",
                    "YOUR_ADMOB_AD_UNIT_ID",
                    new LockerAdManager.AdmobNativeAdLoaderListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            admobLoading = false;
                        }

                        @Override
                        public void onAdOpened() {
                            adClicked = true;
                        }

                        @Override
                        public void onAppInstallAdLoad(NativeAppInstallAd appInstallAd) {
                            addAdView(appInstallAd, true);
                            admobLoading = false;
                        }

                        @Override
                        public void onContentAdLoad(NativeContentAd contentAd) {
                            addAdView(contentAd, false);
                            admobLoading = false;
                        }
                    });
        }
    }

    /**
     * On load, fills the shared native_ad_view layout with the cover, icon, title, subtitle and
     * call to action, and registers the view for click tracking. It then hands the view to
     * LockerAdManager as the secondary ad view.
     */
    private void loadFacebookAd() {
        if (!facebookLoading) {
            facebookLoading = true;
            LockerAdManager.loadFacebookNativeAd(this,
                    "Facebook Native",
                    "YOUR_FACEBOOK_PLACEMENT_ID",
                    new LockerAdManager.FacebookNativeAdLoaderListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            adClicked = true;
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {
                            facebookLoading = false;
                        }

                        @Override
                        public void onLoad(NativeAd ad) {
                            View view = LayoutInflater.from(LockFaceActivity.this).inflate(R.layout.native_ad_view, nativeAdLayout, false);
                            ImageView cover = (ImageView) view.findViewById(R.id.native_ad_cover);
                            ImageView icon = (ImageView) view.findViewById(R.id.native_ad_icon);
                            TextView title = (TextView) view.findViewById(R.id.native_ad_title);
                            TextView subtitle = (TextView) view.findViewById(R.id.native_ad_subtitle);
                            TextView action = (TextView) view.findViewById(R.id.native_ad_action);
                            NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), cover);
                            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
                            title.setText(ad.getAdTitle());
                            subtitle.setText(ad.getAdSubtitle());
                            action.setText(ad.getAdCallToAction());
                            ad.registerViewForInteraction(view);
                            facebookAdView = view;
                            facebookAdView.setId(R.id.native_facebook);
                            LockerAdManager.setSecondaryAdView(facebookAdView);
                            facebookLoading = false;
                        }
                    });
        }
    }

    /**
     * Wraps the shared layout in the AdMob native view type that matches the ad. Each asset is
     * bound to its view so the SDK can track interactions. Images and icon or logo are bound only
     * when present. Install ads show body text in the subtitle slot, while content ads show the
     * advertiser.
     */
    private void addAdView(com.google.android.gms.ads.formats.NativeAd formatsAd, boolean isInstallAd) {
        LinearLayout wrapper = new LinearLayout(this);
        View view = LayoutInflater.from(this).inflate(R.layout.native_ad_view, nativeAdLayout, false);
        ImageView cover = (ImageView) view.findViewById(R.id.native_ad_cover);
        ImageView icon = (ImageView) view.findViewById(R.id.native_ad_icon);
        TextView title = (TextView) view.findViewById(R.id.native_ad_title);
        TextView subtitle = (TextView) view.findViewById(R.id.native_ad_subtitle);
        TextView action = (TextView) view.findViewById(R.id.native_ad_action);
        if (isInstallAd) {
            NativeAppInstallAd nativeAd = (NativeAppInstallAd) formatsAd;
            NativeAppInstallAdView nativeAppView = new NativeAppInstallAdView(this);
            nativeAppView.addView(view);
            if (nativeAd.getImages() != null) {
                // Only the first image of the list is used as the cover.
                cover.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                nativeAppView.setImageView(cover);
            }
            title.setText(nativeAd.getHeadline());
            nativeAppView.setHeadlineView(title);
            subtitle.setText(nativeAd.getBody());
            nativeAppView.setBodyView(subtitle);
            if (nativeAd.getIcon() != null) {
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAppView.setIconView(icon);
            }
            action.setText(nativeAd.getCallToAction());
            nativeAppView.setCallToActionView(action);
            nativeAppView.setNativeAd(nativeAd);
            wrapper.addView(nativeAppView);
        } else {
            NativeContentAd nativeAd = (NativeContentAd) formatsAd;
            NativeContentAdView nativeContentView = new NativeContentAdView(this);
            nativeContentView.addView(view);
            if (nativeAd.getImages() != null) {
                cover.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                nativeContentView.setImageView(cover);
            }
            title.setText(nativeAd.getHeadline());
            nativeContentView.setHeadlineView(title);
            subtitle.setText(nativeAd.getAdvertiser());
            nativeContentView.setAdvertiserView(subtitle);
            if (nativeAd.getLogo() != null) {
                icon.setImageDrawable(nativeAd.getLogo().getDrawable());
                nativeContentView.setLogoView(icon);
            }
            action.setText(nativeAd.getCallToAction());
            nativeContentView.setCallToActionView(action);
            nativeContentView.setNativeAd(nativeAd);
            wrapper.addView(nativeContentView);
        }

        // The outer LinearLayout, not the AdMob view itself, is what LockerAdManager stores and
        // later adds to nativeAdLayout.
        adView = wrapper;
        adView.setId(R.id.native_admob);
        LockerAdManager.setPrimaryAdView(adView);
    }

    /**
     * Fires both requests at once; which stored view getAdView later returns is decided inside
     * LockerAdManager.
     */
    private void loadAds() {
        loadFacebookAd();
        loadAdmobAd();
    }

    private c mobcellsHelper;
    /**
     * Infinite bounce for the rate button, created fresh on each resume and cancelled in onPause.
     */
    private ObjectAnimator rateBtnDownUp;

    @Override
    protected void onResume() {
        super.onResume();
        // After an unlock that went to the background, it clears the ad preferences and finishes,
        // so coming back never shows an unlocked face.
        if (returnedFromBackground) {
        	AppPrefs.putBooleanPref(this, "MFAST_MAIN", true);
        	AppPrefs.putBooleanPref(this, "AD_CLICKED", false);
        	AppPrefs.putLongPref(this, "AD_INTERVAL", 0L);
        	AppPrefs.putStringPref(this, "PRE_PACKAGE_NAME", "");
            finish();
        } else {
            // When this condition holds, the rate button appears and bounces 4 dp up and back
            // every 800 ms without end; otherwise it is hidden.
            if (rate.mobcells.a.b(this) && !rate.mobcells.a.c(this)) {
               rateButton.setVisibility(View.VISIBLE);
               rateButton.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						rate.mobcells.a.a(LockFaceActivity.this);
						
					}
				});
               rateBtnDownUp = ObjectAnimator.ofFloat(rateButton,"translationY",0,-AppPrefs.dpToPx(this,4.0F),0);
               rateBtnDownUp.setDuration(800);
               rateBtnDownUp.setInterpolator(new LinearInterpolator());
               rateBtnDownUp.setRepeatCount(ValueAnimator.INFINITE);
               rateBtnDownUp.start();
            } else {
                rateButton.setVisibility(View.GONE);
            }
            Log.i("wxm", "onResume");
            r.a(this, mobcellsHelper);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rate button's endless bounce stops while the face is away; onResume starts a new one.
        if (rateBtnDownUp != null) {
            rateBtnDownUp.cancel();
        }
        // Leaving a self-launch face without unlocking keeps the main screen marked as locked.
        if (isSelfLaunch() && !patternPassed) {
        	AppPrefs.putBooleanPref(this, "MFAST_MAIN", true);
        }
        r.a(this);
        MobclickAgent.onPause(this);
        // After an ad click, it stores the flag, the click time and the current package, then
        // finishes so the face does not linger behind the ad's destination. The next face reads
        // AD_CLICKED and skips ads once.
        if (adClicked) {
        	AppPrefs.putBooleanPref(this, "AD_CLICKED", true);
        	AppPrefs.putLongPref(this, "AD_INTERVAL", System.currentTimeMillis());
        	AppPrefs.putStringPref(this, "PRE_PACKAGE_NAME", packageName);
            finish();
        } else {
            if (patternPassed) {
                returnedFromBackground = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, which runs on every path, including the early
        // finish.
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }
}
