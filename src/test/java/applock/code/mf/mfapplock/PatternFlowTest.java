/*
 * Robolectric tests of how the pattern is set, confirmed, checked at the self lock and changed.
 * The helpers drive the real screens. draw turns cell numbers into one-finger touch events on the
 * PatternView, and chosenDots counts big dots by catching the view's drawCircle calls. hash runs
 * cells through PatternCodec to match the stored value, and nextStarted consumes the application's
 * queue of started intents in order. Robolectric gives each test a fresh application, so saved
 * preferences and that queue start empty.
 */
package applock.code.mf.mfapplock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import applock.code.mf.mfapplock.activity.LockFaceActivity;
import applock.code.mf.mfapplock.activity.MainActivity;
import applock.code.mf.mfapplock.activity.SelectActivity;
import applock.code.mf.mfapplock.activity.SetPatternActivity;
import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.util.PatternCodec;
import applock.code.mf.mfapplock.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tool.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting, checking and changing the pattern: first start, SetPatternActivity and the self lock.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternFlowTest {

    /**
     * Both patterns have four cells, the fewest the screen accepts, and both start at cell 0.
     * PATTERN runs along the top row and then down to the middle right; OTHER runs down the left
     * column and then right to the bottom middle.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    private static final int[] OTHER = {0, 3, 6, 7};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Draws the cells (row * 3 + column) on the screen's PatternView with one finger. */
    private static PatternView draw(Activity screen, int... cells) {
        PatternView view = (PatternView) screen.findViewById(R.id.pattern_view);
        // Each cell is a third of the area inside the padding; a 300-pixel view with no padding
        // gives cw 100, so cell 5 (row 1, column 2) is touched at its centre, x 250, y 150.
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        // The loop runs one step past the last cell: step 0 is ACTION_DOWN, the middle steps are
        // ACTION_MOVE and the extra step is ACTION_UP at the last cell, which Math.min keeps in
        // range; {0, 1, 2, 5} gives DOWN 0, MOVE 1, MOVE 2, MOVE 5, UP 5.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    view.getPaddingLeft() + cw * (cell % 3 + 0.5f),
                    view.getPaddingTop() + ch * (cell / 3 + 0.5f), 0));
        }
        return view;
    }

    /** How many cells the view draws as chosen (the big dots). */
    private static int chosenDots(PatternView view) {
        // A circle counts as chosen when its radius is above a twenty-fourth of the view width,
        // 12.5 pixels for a 300-pixel view; other draw calls reach the plain Canvas and are not
        // counted.
        final float small = view.getWidth() / 24f;
        final int[] count = {0};
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (radius > small) {
                    count[0]++;
                }
            }
        });
        return count[0];
    }

    private static String hash(int... cells) {
        List<PatternView.PatternCell> pattern = new ArrayList<PatternView.PatternCell>();
        for (int cell : cells) {
            // Row is cell / 3 and column is cell % 3, so cell 5 becomes PatternCell.of(1, 2), the
            // same cell that draw touches.
            pattern.add(PatternView.PatternCell.of(cell / 3, cell % 3));
        }
        return PatternCodec.hashPattern(pattern);
    }

    private static ActivityController<SetPatternActivity> setPattern(Intent intent, int... cells) {
        ActivityController<SetPatternActivity> controller =
                Robolectric.buildActivity(SetPatternActivity.class, intent).setup();
        // The cells are drawn twice because the screen takes a pattern and then its confirmation,
        // as the mismatch test shows with its confirm message after one draw.
        draw(controller.get(), cells);
        draw(controller.get(), cells);
        return controller;
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.message_text)).getText().toString();
    }

    /** The latest started intent for that activity (others, such as permission prompts, skipped). */
    private Intent nextStarted(Class<?> type) {
        // Intents are popped in start order and those with no component or another class are
        // dropped, so later calls only see intents started after this match; an empty queue fails
        // the assertion.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    // Job 1
    @Test
    public void freshInstallSendsTheLauncherToSetPattern() {
        assertEquals(LockFaceActivity.class.getName(), launcherIntent().getComponent().getClassName());
        // With no password saved, LockFaceActivity finishes in onCreate, so launch destroys it,
        // and it starts SetPatternActivity.
        assertTrue(StartApp.launch(LockFaceActivity.class, launcherIntent()).isFinishing());
        nextStarted(SetPatternActivity.class);
    }

    // Job 2: a match saves the pattern and opens SelectActivity, or MainActivity once recommended;
    // a pattern under four cells is refused
    @Test
    public void matchingPatternIsSavedAndOpensTheNextScreen() {
        // Three cells fall short of the minimum of four shown in the message, and no password is
        // saved.
        SetPatternActivity tooShort = setPattern(null, 0, 1, 2).get();
        assertEquals(app.getString(R.string.pattern_too_short, 4), message(tooShort));
        assertFalse(LockPrefs.hasPassword(app));
        SetPatternActivity screen = setPattern(null, PATTERN).get();
        assertEquals(app.getString(R.string.correct_pattern), message(screen));
        assertTrue(LockPrefs.checkPassword(app, hash(PATTERN)));
        nextStarted(SelectActivity.class);
        assertTrue(screen.isFinishing());

        // With this flag set, a confirmed pattern opens MainActivity instead of SelectActivity.
        AppPrefs.putBooleanPref(app, "has_recommend", true);
        setPattern(null, OTHER);
        nextStarted(MainActivity.class);
    }

    // Job 2: a mismatch shows the wrong-pattern message and clears after 2 s; reset starts over.
    // With accessibility on, the grid announces the first pattern's progress.
    @Test
    public void mismatchClearsAfterTwoSecondsAndResetStartsOver() {
        AccessibilityManager a11y = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(a11y).setEnabled(true);
        SetPatternActivity screen = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        draw(screen, PATTERN);
        List<String> said = new ArrayList<String>();
        for (AccessibilityEvent event : shadowOf(a11y).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
                said.add(event.getText().get(0).toString());
            }
        }
        String added = app.getString(R.string.pattern_cell_added);
        // The expected announcements are one started, one added for each of the four cells, then
        // detected, then cleared as the grid empties for the confirming draw.
        assertEquals(Arrays.asList(app.getString(R.string.pattern_started), added, added, added, added,
                app.getString(R.string.pattern_detected), app.getString(R.string.pattern_cleared)), said);
        assertEquals(app.getString(R.string.confirm_pattern), message(screen));
        PatternView view = draw(screen, OTHER);
        assertEquals(app.getString(R.string.wrong_pattern), message(screen));
        assertFalse(LockPrefs.hasPassword(app));
        // At 1.9 s the four wrong dots are still drawn and by 2.1 s they are gone, which brackets
        // the two-second clear.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(4, chosenDots(view));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0, chosenDots(view));

        // Reset returns to the first step: the set message, reset hidden and change_mode shown.
        // The next draw is taken as a new first pattern, so confirmation is asked again.
        screen.findViewById(R.id.reset).performClick();
        assertEquals(app.getString(R.string.set_pattern), message(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.reset).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_mode).getVisibility());
        draw(screen, OTHER);
        assertEquals(app.getString(R.string.confirm_pattern), message(screen));
    }

    // Job 4
    @Test
    public void selfLockOpensMainBehindTheLockFace() {
        LockPrefs.setPassword(app, hash(PATTERN));
        // With a password saved, the launcher's LockFaceActivity finishes at once and starts
        // MainActivity with isSelf. MainActivity then puts LockFaceActivity with isSelfBack in
        // front and stays unfinished behind it through pause.
        assertTrue(StartApp.launch(LockFaceActivity.class, launcherIntent()).isFinishing());
        Intent main = nextStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("isSelf", false));
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent lock = nextStarted(LockFaceActivity.class);
        assertTrue(lock.getBooleanExtra("isSelfBack", false));
        assertFalse(mainScreen.pause().get().isFinishing());

        LockFaceActivity face = Robolectric.buildActivity(LockFaceActivity.class, lock).setup().get();
        PatternView view = draw(face, OTHER);
        View icon = face.findViewById(R.id.app_icon);
        // Main-looper tasks run one at a time so the loop stops as soon as the wrong pattern has
        // moved the app icon; the limit of 50 keeps it from spinning if the icon never moves.
        for (int i = 0; i < 50 && icon.getTranslationX() == 0f; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotEquals(0f, icon.getTranslationX(), 0f);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, chosenDots(view));
        assertFalse(face.isFinishing());
        draw(face, PATTERN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(face.isFinishing());
    }

    // Job 10: change password
    @Test
    public void changingThePatternSavesItAndLeavingUnfinishedRelocksMain() {
        LockPrefs.setPassword(app, hash(PATTERN));
        Intent change = new Intent(app, SetPatternActivity.class).putExtra("change", true);
        // With change set, one set-and-confirm pass saves the new hash and finishes the screen
        // without starting any other activity, and MFAST_MAIN is left false.
        SetPatternActivity screen = setPattern(change, OTHER).pause().get();
        assertTrue(screen.isFinishing());
        assertTrue(LockPrefs.checkPassword(app, hash(OTHER)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppPrefs.getBooleanPref(app, "MFAST_MAIN", false));

        // A change screen left by pause with no pattern drawn makes the next MainActivity start
        // LockFaceActivity with isSelfBack.
        Robolectric.buildActivity(SetPatternActivity.class, change).setup().pause();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(nextStarted(LockFaceActivity.class).getBooleanExtra("isSelfBack", false));
    }
}
