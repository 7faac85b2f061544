/*
 * Follows the chain of activities that the launcher intent sets off and prints where it stops; it
 * is the JUnit entry point for running the app by hand. Each intent with a component goes through
 * launch, which PatternFlowTest also uses. The main looper is then idled so posted work can start
 * more activities, and the next started intent is taken until none is left. The last launched
 * activity still running is reported with the visible texts of its window.
 */
package applock.code.mf.mfapplock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: launches the app under Robolectric as the launcher would, starts
 * each activity the one on screen starts, and prints the screen it comes to rest on.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity onScreen = null;
        while (intent != null) {
            // Intents with no component, such as implicit ones, are skipped, though the loop still
            // idles and reads the next intent.
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity started = launch(type, intent);
                // A screen that finished in onCreate is never shown, so only running ones replace
                // onScreen.
                if (!started.isFinishing()) {
                    onScreen = started;
                }
            }
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Screen: " + onScreen.getClass().getSimpleName());
        printTexts(onScreen.getWindow().getDecorView());
    }

    /**
     * Runs an activity's lifecycle as Android does: one that finishes in onCreate is destroyed
     * without being started or resumed.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Only create runs first, because an activity that finishes there must skip start and
        // resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        // postCreate gets null because there is no saved state.
        return controller.start().postCreate(null).resume().visible().get();
    }

    private void printTexts(View view) {
        // Hidden views are skipped along with all their children; the rest are walked depth first,
        // printing every non-empty TextView, buttons included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
