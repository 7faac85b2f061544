/*
 * Robolectric tests of the small rules under the screens: LockPrefs defaults and password
 * handling, that PatternCodec hashes tell cells and their order apart, that FastBlur works on a
 * copy, and which palette colour AppPrefs.dominantColor picks.
 */
package applock.code.mf.mfapplock;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.FastBlur;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.util.PatternCodec;
import applock.code.mf.mfapplock.view.PatternView.PatternCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void lockPrefsDefaultsPasswordAndLockSet() {
        Application app = RuntimeEnvironment.getApplication();
        // On empty preferences the switch reads open, the new-install lock reads off and the
        // chameleon type is 6001.
        assertTrue(LockPrefs.isSwitchOpen(app));
        assertFalse(LockPrefs.isNewInstallLock(app));
        assertEquals(6001, LockPrefs.getChameleonType(app));
        assertFalse(LockPrefs.checkPassword(app, ""));
        // An empty hash never counts: it fails checkPassword both before and after being stored,
        // and storing it leaves hasPassword false.
        LockPrefs.setPassword(app, "");
        assertFalse(LockPrefs.hasPassword(app));
        assertFalse(LockPrefs.checkPassword(app, ""));
        LockPrefs.addToLockList(app, "com.example.a");
        // Clearing the set that getLockSet returns does not unlock the app, so changes to that set
        // don't reach what isLocked reads.
        LockPrefs.getLockSet(app).clear();
        assertTrue(LockPrefs.isLocked(app, "com.example.a"));
    }

    @Test
    public void patternHashTellsCellsAndOrderApart() {
        Set<String> hashes = new HashSet<String>();
        // One-cell patterns on all nine cells give nine different hashes, and the same two cells
        // in swapped order give different hashes too.
        for (int i = 0; i < 9; i++) {
            hashes.add(PatternCodec.hashPattern(Arrays.asList(PatternCell.of(i / 3, i % 3))));
        }
        assertEquals(9, hashes.size());
        assertNotEquals(PatternCodec.hashPattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(1, 1))),
                PatternCodec.hashPattern(Arrays.asList(PatternCell.of(1, 1), PatternCell.of(0, 0))));
    }

    @Test
    public void blurSpreadsWithinRadiusOnACopyAndDropsWhite() {
        Bitmap icon = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        icon.setPixel(2, 2, Color.RED);
        // A lone red pixel at the centre of a transparent 5 by 5 image is blurred with radius 1.
        // (1, 1), one step away, gains alpha, the centre loses some, and corner (0, 0), two steps
        // away, stays transparent, while the source keeps its pixels.
        Bitmap blurred = FastBlur.blur(icon, 1, false);
        assertNotSame(icon, blurred);
        assertEquals(Color.RED, icon.getPixel(2, 2));
        assertEquals(0, icon.getPixel(1, 1));
        assertTrue(Color.alpha(blurred.getPixel(1, 1)) > 0);
        assertTrue(Color.alpha(blurred.getPixel(2, 2)) < 255);
        assertEquals(0, Color.alpha(blurred.getPixel(0, 0)));

        Bitmap row = Bitmap.createBitmap(new int[] {Color.WHITE, Color.WHITE, Color.WHITE, Color.RED}, 4, 1,
                Bitmap.Config.ARGB_8888);
        // White pixels come out transparent and the red one keeps some alpha, while the source row
        // stays white.
        Bitmap noWhite = FastBlur.blurReplacingWhite(row, 1, false);
        assertEquals(0, Color.alpha(noWhite.getPixel(0, 0)));
        assertTrue(Color.alpha(noWhite.getPixel(3, 0)) > 0);
        assertEquals(Color.WHITE, row.getPixel(0, 0));
    }

    @Test
    public void dominantColorIsPaletteColorNearestOpaqueAverage() {
        // Red and blue average to purple; a transparent pixel, if counted, would darken it to brown.
        Bitmap icon = Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE, Color.TRANSPARENT}, 3, 1,
                Bitmap.Config.ARGB_8888);
        assertEquals(0xFF8E24AA, AppPrefs.dominantColor(icon));
    }
}
