/*
 * Robolectric tests of MProtectService, which starts LockFaceActivity when something locked comes
 * to the front or changes. The tests feed it usage-stats foreground events, Wi-Fi and Bluetooth
 * state changes, package-added broadcasts and phone call states, then read the intents it started
 * from the shadow application. After each stimulus the main looper is idled for 600 ms, so
 * whatever the service posts or schedules within that time has run before anything is checked. The
 * static unlockedPackage carries an unlock from the face to the service and is cleared before each
 * test.
 */
package applock.code.mf.mfapplock;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import applock.code.mf.mfapplock.activity.AskNewAddActivity;
import applock.code.mf.mfapplock.activity.LockFaceActivity;
import applock.code.mf.mfapplock.service.MProtectService;
import applock.code.mf.mfapplock.util.ConnectionToggles;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.util.PatternCodec;
import applock.code.mf.mfapplock.view.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;

import tool.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MProtectServiceTest {

    /**
     * Package put on the lock list in most tests.
     */
    private static final String P = "com.example.locked";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // unlockedPackage is static, so a value left behind by one test would let another skip its
        // lock face.
        MProtectService.unlockedPackage = null;
    }

    private ServiceController<MProtectService> startService() {
        ServiceController<MProtectService> service = Robolectric.buildService(MProtectService.class).create();
        // The start command with flags 0 and start id 1 sets the service going; the idle lets its
        // first round of work run.
        service.startCommand(0, 1);
        idle();
        return service;
    }

    private void idle() {
        // Moves only the looper's clock by 600 ms, not System.currentTimeMillis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * System.currentTimeMillis is the real clock here (idleFor doesn't move it), and the service
     * reads the events of its last 5 s, so the event is stamped just before now.
     */
    private void foreground(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // MOVE_TO_FOREGROUND is the event type that marks the package as now in front.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * After checking the face intent it idles again and expects no second start, so one foreground
     * event brings exactly one face.
     */
    private Intent assertLockFace(String type, String packageName) {
        Intent intent = started();
        assertEquals(LockFaceActivity.class.getName(), intent.getComponent().getClassName());
        // Starting an activity from a service needs NEW_TASK, since there is no calling activity's
        // task to join.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(packageName, intent.getStringExtra("package"));
        idle();
        assertNull(started());
        return intent;
    }

    @Test
    public void lockedAppInForegroundGetsLockFaceUntilLeft() {
        LockPrefs.addToLockList(app, P);
        // The package installer is locked under its own type, INSTALL_UNINSTALL, rather than APP.
        LockPrefs.addToLockList(app, "com.android.packageinstaller");
        startService();
        foreground(P);
        assertLockFace("APP", P);
        // Passed on the lock face, which is this app in front: P stays open.
        MProtectService.unlockedPackage = P;
        // This app's own package coming to the front is the lock face itself, so it doesn't end
        // the unlock of P.
        foreground(app.getPackageName());
        foreground(P);
        assertNull(started());
        // Any other package coming to the front ends the unlock, so the next return to P brings
        // the face again.
        foreground("com.example.other");
        foreground(P);
        assertLockFace("APP", P);
        foreground("com.android.packageinstaller");
        assertLockFace("INSTALL_UNINSTALL", "com.android.packageinstaller");
    }

    @Test
    public void unlockedAppOrLockSwitchOffBringNothing() {
        LockPrefs.addToLockList(app, P);
        startService();
        // A package not on the lock list starts nothing.
        foreground("com.example.free");
        assertNull(started());
        // With the main lock switch off, even a listed package starts nothing.
        LockPrefs.setSwitchOpen(app, false);
        foreground(P);
        assertNull(started());
    }

    /**
     * Builds a face from the intent the service started and swipes the top row across its pattern
     * view.
     */
    private void unlock(Intent lockFace) {
        View view = Robolectric.buildActivity(LockFaceActivity.class, lockFace).setup().get()
                .findViewById(R.id.pattern_view);
        // The view is measured and laid out at a fixed 900 × 900 px, so the cell positions can be
        // worked out here.
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 900, 900);
        // y is the middle of the first of three rows inside the padding: with no padding, 900/6 =
        // 150.
        float y = view.getPaddingTop() + (900 - view.getPaddingTop() - view.getPaddingBottom()) / 6f;
        float cw = (900 - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events 0 to 3 go to columns 0, 1, 2, 2. With no padding, cw = 300 and x = 150, 450,
            // 750, 750, so the swipe goes down on (0,0), moves through (0,1) and (0,2), and lifts
            // on (0,2).
            float x = view.getPaddingLeft() + cw * (Math.min(i, 2) + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, y, 0));
        }
    }

    @Test
    public void lockedSwitchIsPutBackAndThePatternChangesIt() {
        LockPrefs.setPassword(app, PatternCodec.hashPattern(Arrays.asList(PatternView.PatternCell.of(0, 0),
                PatternView.PatternCell.of(0, 1), PatternView.PatternCell.of(0, 2))));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The sync calls save Wi-Fi on and Bluetooth off as the known states, and only the Wi-Fi
        // switch is locked when the service starts.
        wifi.setWifiEnabled(true);
        shadowOf(bluetooth).setEnabled(false);
        LockPrefs.addToLockList(app, "mifly.switch.wifi");
        ConnectionToggles.syncWifiState(app);
        ConnectionToggles.syncBluetoothState(app);
        startService();
        // Bluetooth isn't locked yet: left alone.
        shadowOf(bluetooth).setEnabled(true);
        // Turning locked Wi-Fi off is undone by the service, which also starts the MFAST_WIFI
        // face.
        wifi.setWifiEnabled(false);
        idle();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // The right pattern on that face carries the change through: Wi-Fi goes off, and off
        // becomes the saved state.
        unlock(assertLockFace("MFAST_WIFI", "mifly.switch.wifi"));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ConnectionToggles.getSavedWifiState(app));

        LockPrefs.addToLockList(app, "mifly.switch.bluetooth");
        // Bluetooth is saved as on when it is locked, so turning it off is undone and brings the
        // MFAST_BLUETOOTH face.
        ConnectionToggles.syncBluetoothState(app);
        bluetooth.disable();
        idle();
        assertTrue(bluetooth.isEnabled());
        unlock(assertLockFace("MFAST_BLUETOOTH", "mifly.switch.bluetooth"));
        assertFalse(bluetooth.isEnabled());
        assertFalse(ConnectionToggles.getSavedBluetoothState(app));
        // Once the change is allowed, the service starts no further face for it.
        idle();
        assertNull(started());
    }

    private void packageAdded(boolean replacing) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp"));
        // EXTRA_REPLACING marks an update of a package that was already installed rather than a
        // new install.
        app.sendBroadcast(added.putExtra(Intent.EXTRA_REPLACING, replacing));
        idle();
    }

    @Test
    public void newInstallAsksToLockIt() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.newapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "New App";
        shadowOf(app.getPackageManager()).installPackage(info);
        startService();
        // With the new-install option off, this broadcast must start nothing; the null check below
        // covers it and the replacing broadcast together.
        packageAdded(false);
        LockPrefs.setNewInstallLock(app, true);
        // Even with the option on, an update asks nothing.
        packageAdded(true);
        assertNull(started());
        // A fresh install with the option on starts AskNewAddActivity for the package.
        packageAdded(false);
        Intent ask = started();
        assertEquals(AskNewAddActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("com.example.newapp", ask.getStringExtra("package"));
        AskNewAddActivity activity = Robolectric.buildActivity(AskNewAddActivity.class, ask).setup().get();
        // The message carries the label read from the package manager.
        assertTrue(((TextView) activity.findViewById(R.id.message)).getText().toString().contains("New App"));
        // Cancel finishes without locking; a second dialog built from the same intent locks the
        // package on accept.
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(LockPrefs.isLocked(app, "com.example.newapp"));
        activity = Robolectric.buildActivity(AskNewAddActivity.class, ask).setup().get();
        activity.findViewById(R.id.button_accept).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(LockPrefs.isLocked(app, "com.example.newapp"));
    }

    private void ring() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then idle, each followed by an idle, so the service sees both changes.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
    }

    @Test
    public void ringingCallBringsLockFaceForLockedPhone() {
        LockPrefs.addToLockList(app, "com.android.phone");
        ServiceController<MProtectService> service = startService();
        ring();
        // Without READ_PHONE_STATE, a ringing call brings nothing.
        assertNull(started());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the permission is granted, a second start command lets the service follow call
        // state, so the next ring brings the APP face for the phone package.
        service.startCommand(0, 2);
        ring();
        assertLockFace("APP", "com.android.phone");
        // With the switch off, a ring starts nothing; that ring and the one after the phone leaves
        // the list are both covered by the single null check at the end.
        LockPrefs.setSwitchOpen(app, false);
        ring();
        LockPrefs.setSwitchOpen(app, true);
        LockPrefs.removeFromLockList(app, "com.android.phone");
        ring();
        assertNull(started());
    }
}
