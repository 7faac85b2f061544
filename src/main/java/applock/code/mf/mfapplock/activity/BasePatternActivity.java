/*
 * Base screen for pattern entry that subclasses build on after calling super.onCreate. It inflates
 * the shared password-setting layout and binds its title, message, pattern view, button area,
 * mode-switch and reset views into protected fields. It also offers a delayed clear of the drawn
 * pattern: scheduleReset posts a task on the pattern view that clears it after 2000 ms, and
 * cancelReset removes that pending task.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import applock.code.mf.mfapplock.view.PatternView;

import tool.applock.R;

public class BasePatternActivity extends Activity {
    protected TextView title;
    protected TextView message;
    protected PatternView patternView;
    protected FrameLayout buttonContainer;
    protected TextView skipButton;
    protected TextView reset;

    protected ImageView titleIcon;
    protected TextView titleWords;

    /**
     * Posted on the pattern view itself, so it runs on the UI thread and can be removed with the
     * same view's removeCallbacks.
     */
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    protected void cancelReset() {
        patternView.removeCallbacks(resetTask);
    }

    protected void scheduleReset() {
        // Cancelling first keeps at most one clear pending, so repeated calls restart the 2-second
        // wait instead of stacking clears.
        cancelReset();
        patternView.postDelayed(resetTask, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);

        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message_text);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        buttonContainer = (FrameLayout) findViewById(R.id.button_container);
        skipButton = (TextView) findViewById(R.id.change_mode);
        reset = (TextView) findViewById(R.id.reset);

        titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleWords = (TextView) findViewById(R.id.title_words);
    }

}
