/*
 * Robolectric tests of LockFaceActivity shown over an installed package, with a top-row pattern
 * saved beforehand. Each test builds the face from an intent naming type APP and that package. The
 * tests check the chameleon cover chosen in LockPrefs, the pattern unlock once both ad loads
 * report no fill, and the rate button with its looping bounce. The chameleon type is set before
 * each face is built, because a face built earlier keeps the cover it started with.
 */
package applock.code.mf.mfapplock;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import applock.code.mf.mfapplock.activity.LockFaceActivity;
import applock.code.mf.mfapplock.service.MProtectService;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.util.PatternCodec;
import applock.code.mf.mfapplock.view.PatternView;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import tool.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock face over a locked app: its chameleon cover, its ads (which answer no fill here) and
 * its rate button.
 */
@RunWith(RobolectricTestRunner.class)
public class LockFaceActivityTest {

    /**
     * Package the face is asked to lock; it is installed with a label so the cover can print it.
     */
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The pattern is the top row: cells (0,0), (0,1), (0,2). */
    @Before
    public void installChatAndSetPattern() {
        // Installs the package in the shadow package manager with a non-localized label, which is
        // the name the force-stop cover prints.
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // Stores the hash of cells (0,0), (0,1), (0,2), so a left-to-right swipe along row 0 is
        // the right pattern.
        LockPrefs.setPassword(app, PatternCodec.hashPattern(Arrays.asList(PatternView.PatternCell.of(0, 0),
                PatternView.PatternCell.of(0, 1), PatternView.PatternCell.of(0, 2))));
    }

    /**
     * The type APP and package extras select the app lock face for this package.
     */
    private ActivityController<LockFaceActivity> buildChatFace() {
        Intent intent = new Intent(app, LockFaceActivity.class).putExtra("type", "APP").putExtra("package", CHAT);
        return Robolectric.buildActivity(LockFaceActivity.class, intent);
    }

    private LockFaceActivity lockChat() {
        // setup runs create, start, postCreate, resume and visible, so the views are attached and
        // laid out before the test touches them.
        return buildChatFace().setup().get();
    }

    /** Resumed but not drawn: drawn, the rate button's endless bounce keeps Robolectric's looper busy. */
    private LockFaceActivity resumeChatUndrawn() {
        return buildChatFace().create().start().resume().get();
    }

    private static void tap(LockFaceActivity face, int... ids) {
        for (int id : ids) {
            // Each click listener runs at once and in the given order, which the step-order checks
            // rely on.
            face.findViewById(id).performClick();
        }
    }

    private static int visibility(LockFaceActivity face, int id) {
        return face.findViewById(id).getVisibility();
    }

    /** Asserts the face went home, as Back does on a lock face. */
    private void assertLeftHome(LockFaceActivity face) {
        assertTrue(face.isFinishing());
        // getNextStartedActivity takes the oldest unread start from the queue, so any earlier
        // start would be read here instead of the home intent.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // Job 9 (and the blurred icon behind the face)
    @Test
    public void forceStopCoverShowsTheAppsLabelAndOkLeaves() {
        // Type 6002 is the force-stop cover: a dialog that names the app's label, whose OK button
        // leaves.
        LockPrefs.setChameleonType(app, 6002);
        LockFaceActivity face = lockChat();
        assertNotNull(((ImageView) face.findViewById(R.id.icon_blur)).getDrawable());
        assertEquals(View.VISIBLE, visibility(face, R.id.chameleon));
        assertEquals(View.VISIBLE, visibility(face, R.id.dialog));
        assertEquals("Unfortunately, Chat has stopped.",
                ((TextView) face.findViewById(R.id.stop_word)).getText().toString());
        tap(face, R.id.ok_btn);
        assertLeftHome(face);
    }

    // Job 9: the fingerprint cover, the hidden taps, and no cover for type 6001
    @Test
    public void fingerprintCoverLeavesOnLongPressAndOnlyOrderedTapsUncover() {
        LockPrefs.setChameleonType(app, 6003);
        LockFaceActivity face = lockChat();
        assertEquals(View.VISIBLE, visibility(face, R.id.finger));
        // Out of order (2, 1, 3) the cover stays; only 1, 2, 3 hides it, and hiding it doesn't
        // finish the face.
        tap(face, R.id.step2, R.id.step1, R.id.step3);
        assertEquals(View.VISIBLE, visibility(face, R.id.chameleon));
        tap(face, R.id.step1, R.id.step2, R.id.step3);
        assertEquals(View.GONE, visibility(face, R.id.chameleon));
        assertFalse(face.isFinishing());
        // A long press on the fingerprint leaves for home instead of uncovering.
        face.findViewById(R.id.finger).performLongClick();
        assertLeftHome(face);

        // Type 6001 shows no cover; a fresh face is built because the type takes effect only on a
        // new face.
        LockPrefs.setChameleonType(app, 6001);
        assertEquals(View.GONE, visibility(lockChat(), R.id.chameleon));
    }

    // Job 16: no ad fills, so the right pattern zooms the face out and closes it
    @Test
    public void withNoAdTheRightPatternClosesTheFace() {
        LockFaceActivity face = lockChat();
        // Draining the main looper delivers both ad loads' no-fill results before the pattern is
        // drawn.
        ShadowLooper.idleMainLooper(); // both ad stand-ins answer no fill
        PatternView view = (PatternView) face.findViewById(R.id.pattern_view);
        // The view is split into three columns: touches at x = cell/2 and 2.5·cell on y = cell/2
        // hit cells (0,0) and (0,2). For a 900 px view, cell is 300, so the down is at (150,150)
        // and the move and up are at (750,150). The test expects the crossed cell (0,1) to count,
        // so the top row matches.
        float cell = view.getWidth() / 3f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? cell / 2 : cell * 2.5f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, cell / 2, 0));
        }
        // The static unlockedPackage is set as soon as the pattern matches, while the face
        // finishes only after its zoom-out, hence the one-second idle.
        assertEquals(CHAT, MProtectService.unlockedPackage);
        assertFalse(face.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(face.isFinishing());
        // With no fill, nothing was added to the native ad container.
        assertEquals(0, ((ViewGroup) face.findViewById(R.id.navite_ad_layout)).getChildCount());
    }

    // Job 16: the rate button shows only where a store app takes the rating
    @Test
    public void rateButtonOpensTheStoreOnlyWhereOneIsInstalled() {
        // While no activity resolves the store's market URI, the rate button stays hidden.
        assertEquals(View.GONE, visibility(resumeChatUndrawn(), R.id.rate_btn));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Registers an activity for exactly this market intent, so the lookup finds a store and
        // the button is shown.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        // The animation library keeps running animations in a static list, so earlier faces'
        // bounces are cleared before counting this face's.
        ValueAnimator.clearAllAnimations();
        ActivityController<LockFaceActivity> controller = buildChatFace().create().start().resume();
        LockFaceActivity face = controller.get();
        assertEquals(View.VISIBLE, visibility(face, R.id.rate_btn));
        // Its bounce runs while the face is shown, one at a time, and stops when it is left.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // Idling first runs whatever the resume posted; a single bounce after pause and resume
        // means the second resume didn't add one.
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount());
        tap(face, R.id.rate_btn);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The button opens the same market URI that was registered for the store.
        assertEquals(market.getData(), started.getData());
        controller.pause();
        // The one-second idle lets the bounce stopped by pause run down before the count is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }
}
