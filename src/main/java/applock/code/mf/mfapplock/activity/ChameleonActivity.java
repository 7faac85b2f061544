/*
 * Runs a three-tap tutorial that stores a chameleon type in LockPrefs when it is finished, with
 * the type chosen by the "type" intent extra. onCreate reads the extra, builds a pulsing step
 * animation and a slide-in success animation, wires the views, and starts the pulse on the first
 * step background. Taps must come in the order step1, step2, step3, and each one moves the pulse
 * to the next background. The third tap shows the success state. The activity finishes itself
 * whenever it is paused.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import applock.code.mf.mfapplock.util.LockPrefs;

import tool.applock.R;

public class ChameleonActivity extends Activity implements View.OnClickListener {

    private ImageView stepBg1;
    private ImageView stepBg2;
    private ImageView stepBg3;
    private View grayBg;
    private TextView tipWord;
    private TextView continueBtn;

    /**
     * Progress through the taps: 0 before any tap, 1 after step1, 2 after step2 and 3 once success
     * is shown. A tap out of order, or a repeat tap, matches no check and does nothing.
     */
    private int stepIndex = 0;
    /**
     * Only "force_stop" and "finger" change the title, the shown view or the stored type. Any
     * other value, including null from a missing extra, changes none of them, because the checks
     * call equals on the literal.
     */
    private String type = "";

    private AnimationSet stepAnimation;
    private AnimationSet successAnimation;


    private void initAnimations() {
        stepAnimation = new AnimationSet(true);
        // Scales from half to full size around the view's center and repeats forever, which makes
        // the current step background pulse.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        // Fades between full and half opacity. It has no duration of its own and takes the set's
        // 1500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        stepAnimation.setDuration(1500);
        stepAnimation.addAnimation(scaleAnimation);
        stepAnimation.addAnimation(alphaAnimation);

        successAnimation = new AnimationSet(true);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1f);
        // Moves the continue button up 100 pixels into place while it fades in, over 800 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100, 0);
        successAnimation.setDuration(800);
        successAnimation.addAnimation(translateAnimation);
        successAnimation.addAnimation(alphaAnimation2);

    }

    /**
     * Clears the pulse from all three backgrounds before starting it on the target, so only one
     * step pulses at a time. The same AnimationSet instance is reused for every step.
     */
    private void showStep(View target) {
        stepBg1.clearAnimation();
        stepBg2.clearAnimation();
        stepBg3.clearAnimation();
        target.startAnimation(stepAnimation);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.continue_btn:
                // Both the back and the continue button just close the screen.
                onBackPressed();
                break;
            case R.id.step1:
                if (stepIndex == 0) {
                    stepIndex = 1;
                    showStep(stepBg2);
                }
                break;
            case R.id.step2:
                if (stepIndex == 1) {
                    stepIndex = 2;
                    showStep(stepBg3);
                }
                break;
            case R.id.step3:
                if (stepIndex == 2) {
                    stepIndex = 3;
                    showSuccess();
                }
                break;
        }
    }

    private void initViews() {

        stepBg1 = (ImageView) findViewById(R.id.step_bg1);
        stepBg2 = (ImageView) findViewById(R.id.step_bg2);
        stepBg3 = (ImageView) findViewById(R.id.step_bg3);

        grayBg = findViewById(R.id.gray_bg);
        tipWord = (TextView) findViewById(R.id.tip_word);

        continueBtn = (TextView) findViewById(R.id.continue_btn);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.step1).setOnClickListener(this);
        findViewById(R.id.step2).setOnClickListener(this);
        findViewById(R.id.step3).setOnClickListener(this);
        continueBtn.setOnClickListener(this);

        // Shows the part of the tutorial that matches the type: the dialog view for force_stop or
        // the finger view for finger. Any other type shows neither.
        if ("force_stop".equals(type)) {
            ((TextView)findViewById(R.id.title)).setText(R.string.chameleon_stop);
            findViewById(R.id.dialog).setVisibility(View.VISIBLE);
        } else if ("finger".equals(type)) {
            ((TextView)findViewById(R.id.title)).setText(R.string.chameleon_finger);
            findViewById(R.id.finger).setVisibility(View.VISIBLE);
        }

    }

    private void showSuccess() {
        stepBg3.clearAnimation();
        // Hides the gray overlay and the tip text so the finished screen shows, and then the
        // continue button slides in.
        grayBg.setVisibility(View.GONE);
        tipWord.setVisibility(View.GONE);
        if ("force_stop".equals(type)) {
            // The type is written only on success, so leaving before the third tap keeps the
            // chameleon type stored earlier.
            LockPrefs.setChameleonType(this, 6002);
        } else if ("finger".equals(type)) {
            LockPrefs.setChameleonType(this, 6003);
        }
        continueBtn.setVisibility(View.VISIBLE);
        continueBtn.startAnimation(successAnimation);
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chameleon);
        type = getIntent().getStringExtra("type");
        initAnimations();
        initViews();
        showStep(stepBg1);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause, such as leaving for another screen, closes the tutorial, so all three taps
        // must happen in one visit. MainActivity.suppressFinish is reset to false before
        // finishing.
        MainActivity.suppressFinish = false;
        finish();
    }
}
