/*
 * Robolectric tests of MainActivity and the screens it hosts. They cover the sectioned app list
 * with its lock icons, search and recycled rows; the navigation drawer; the chameleon chooser with
 * ChameleonActivity's step taps; the settings switches; and the start-up prompts for usage access
 * and permissions. Packages are installed into the shadow package manager before the activity is
 * built, so its list includes them. The helpers reach the list through the fragment tagged applock
 * and flatten each AppInfo into package/name/description/enabled, so whole lists are compared as
 * one string.
 */
package applock.code.mf.mfapplock;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import applock.code.mf.mfapplock.activity.ChameleonActivity;
import applock.code.mf.mfapplock.activity.CustomDialog;
import applock.code.mf.mfapplock.activity.MainActivity;
import applock.code.mf.mfapplock.activity.SetPatternActivity;
import applock.code.mf.mfapplock.fragment.AppListFragment;
import applock.code.mf.mfapplock.fragment.ChameleonFragment;
import applock.code.mf.mfapplock.fragment.SettingFragment;
import applock.code.mf.mfapplock.model.AppInfo;
import applock.code.mf.mfapplock.service.MProtectService;
import applock.code.mf.mfapplock.util.ConnectionToggles;
import applock.code.mf.mfapplock.util.LockPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import tool.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // suppressFinish is static and outlives the activity, so it is reset for the next test.
        MainActivity.suppressFinish = false;
    }

    // Job 5: the sections; a lock icon locks and unlocks (saved), a switch row records its state,
    // the phone row asks for the phone permission.
    @Test
    public void lockIconsLockRowsSwitchesAndThePhoneRow() {
        // Wi-Fi is also turned off before the activity is built, so locking the Wi-Fi row records
        // off as its saved state.
        install("com.whatsapp", "WhatsApp", 0);
        install("com.example.notes", "Notes", 0);
        install("com.android.phone", "Phone", 0);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        MainActivity activity = main();
        // Header rows carry TITLE as their package, so this checks the section order.
        assertTrue(rows(activity).matches(
                "TITLE/Recommended.*TITLE/Advanced.*TITLE/Switches.*TITLE/General.*"));

        tapLock(activity, "com.whatsapp");
        assertTrue(LockPrefs.isLocked(app, "com.whatsapp"));
        // A new activity reads the lock back from LockPrefs; the last field is true for a locked
        // row.
        assertTrue(rows(main()).contains("com.whatsapp/WhatsApp/1/true"));
        tapLock(activity, "com.whatsapp");
        assertFalse(LockPrefs.isLocked(app, "com.whatsapp"));

        // Locking a switch row also saves the switch's current state, here off.
        tapLock(activity, "mifly.switch.wifi");
        assertTrue(LockPrefs.isLocked(app, "mifly.switch.wifi"));
        assertFalse(ConnectionToggles.getSavedWifiState(app));

        // The phone row first asks for READ_PHONE_STATE.
        tapLock(activity, "com.android.phone");
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    // A recycled row whose app icon was still loading keeps the switch icon it was bound to.
    @Test
    public void recycledRowKeepsTheSwitchIconOverAPendingLoad() throws InterruptedException {
        // Binds an app row, then reuses the same view for the Wi-Fi switch row while the app's
        // icon may still be loading.
        install("com.example.notes", "Notes", 0);
        ListView list = list(main());
        View row = list.getAdapter().getView(position(list, "com.example.notes"), null, list);
        list.getAdapter().getView(position(list, "mifly.switch.wifi"), row, list);
        // Sleeping in real time and draining the main looper 50 times over about a second gives a
        // background icon load time to finish and post its result.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
        // The row keeps the Wi-Fi resource it was last bound to, not the app icon that arrived
        // late.
        assertEquals(R.mipmap.wifi, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // The list's rules: locked apps lead their section, system apps are marked, the phone row
    // goes by its own title, hidden packages and apps without an icon are left out.
    @Test
    public void listOrdersLockedFirstAndLeavesOutHiddenApps() {
        // Beta has the system flag and is the only locked app.
        install("com.example.a", "Alpha", 0);
        install("com.example.b", "Beta", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.vending", "Play Store", 0);
        install("com.android.phone", "Phone", 0);
        install("com.android.settings", "Settings", 0);
        // A package with no applicationInfo has no icon and must be left out.
        PackageInfo noIcon = new PackageInfo();
        noIcon.packageName = "com.example.noicon";
        shadowOf(app.getPackageManager()).installPackage(noIcon);
        LockPrefs.addToLockList(app, "com.example.b");
        // With no recommended package installed, the Recommended section is absent. Advanced holds
        // vending, phone (under the title Incoming calls), the package installer (listed though
        // not installed) and settings. Switches holds the three switches. General puts the locked
        // Beta before Alpha; its description is 0 for the system app and 1 for the other. SPLITER
        // rows divide the sections, and noicon is missing.
        assertEquals("SPLITER///false;TITLE/Advanced//false;"
                + "com.android.vending/Play Store/Stops apps being installed or uninstalled/false;"
                + "com.android.phone/Incoming calls/Locks incoming calls/false;"
                + "com.android.packageinstaller/Install/Uninstall/"
                + "Stops apps being installed or uninstalled/false;"
                + "com.android.settings/Settings/Stops changes to the system settings/false;"
                + "SPLITER///false;TITLE/Switches//false;"
                + "mifly.switch.wifi/Wi-Fi/Locks turning it on or off/false;"
                + "mifly.switch.bluetooth/Bluetooth/Locks turning it on or off/false;"
                + "mifly.switch.network/Mobile data/Locks turning it on or off/false;"
                + "SPLITER///false;TITLE/General//false;"
                + "com.example.b/Beta/0/true;com.example.a/Alpha/1/false;", rows(main()));
    }

    // Job 6: the toolbar's search filters the list; closing it brings the whole list back.
    @Test
    public void searchFiltersTheListUntilClosed() {
        MainActivity activity = main();
        String all = rows(activity);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("WI-F", false);
        // The query matches regardless of case: WI-F keeps only Wi-Fi, with its section's
        // separator and title.
        assertEquals("SPLITER///false;TITLE/Switches//false;"
                + "mifly.switch.wifi/Wi-Fi/Locks turning it on or off/false;", rows(activity));
        // Collapsing the search clears the filter and gives back exactly the earlier list.
        search.collapseActionView();
        assertEquals(all, rows(activity));
    }

    // Job 7: the drawer's header status, its three screens, rate and share.
    @Test
    public void drawerShowsStatusScreensRateAndShare() {
        MainActivity activity = main();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The header reflects the saved lock switch, which is on by default.
        assertEquals("Lock enabled", status(activity));
        nav(activity, R.id.nav_chameleon);
        assertTrue(screen(activity) instanceof ChameleonFragment);
        assertEquals("Chameleon", toolbar.getTitle());
        // The search item is hidden on the other screens and shown again on the app list.
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        nav(activity, R.id.nav_setting);
        assertTrue(screen(activity) instanceof SettingFragment);
        assertEquals("Settings", toolbar.getTitle());
        nav(activity, R.id.nav_lock);
        assertTrue(screen(activity) instanceof AppListFragment);
        assertEquals("App Lock", toolbar.getTitle());
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());

        nav(activity, R.id.nav_rate);
        // Rate opens an alert dialog; share starts a chooser intent.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        nav(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    // Job 8: none is saved at once; fingerprint and force stop are saved after the three taps in
    // order; the check mark follows the saved type on resume.
    @Test
    public void chameleonChoiceIsSaved() {
        // Starting from 6002, so the force-stop check mark is the one shown at first.
        LockPrefs.setChameleonType(app, 6002);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        nav(activity, R.id.nav_chameleon);
        View view = screen(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.checkbox_stop).getVisibility());
        view.findViewById(R.id.chameleon_none).performClick();
        // Choosing none saves 6001 at once, with no steps to tap.
        assertEquals(6001, LockPrefs.getChameleonType(app));
        view.findViewById(R.id.chameleon_stop).performClick();
        // Force stop and fingerprint are saved only after ChameleonActivity's taps, as 6002 and
        // 6003.
        tapSteps(activity);
        assertEquals(6002, LockPrefs.getChameleonType(app));
        view.findViewById(R.id.chameleon_finger).performClick();
        tapSteps(activity);
        assertEquals(6003, LockPrefs.getChameleonType(app));

        // Pause and resume don't finish the screen, and on resume the check marks follow the saved
        // 6003: fingerprint shown, none hidden.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, view.findViewById(R.id.checkbox_finger).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.checkbox_none).getVisibility());
    }

    // Job 10: the two switches are saved and read back, the header follows the lock switch, and
    // change password opens SetPatternActivity in change mode.
    @Test
    public void settingsSwitchesAreSavedAndChangePasswordOpens() {
        MainActivity activity = main();
        nav(activity, R.id.nav_setting);
        View view = screen(activity).getView();
        // A click toggles the switch and the fragment saves the new state; the drawer header
        // follows at once.
        view.findViewById(R.id.switch_lock).performClick();
        assertFalse(LockPrefs.isSwitchOpen(app));
        assertEquals("Lock disabled", status(activity));
        view.findViewById(R.id.switch_new).performClick();
        assertTrue(LockPrefs.isNewInstallLock(app));

        // Opening settings again builds the fragment anew, which reads both switches back from
        // LockPrefs.
        nav(activity, R.id.nav_setting);
        view = screen(activity).getView();
        assertFalse(((CompoundButton) view.findViewById(R.id.switch_lock)).isChecked());
        assertTrue(((CompoundButton) view.findViewById(R.id.switch_new)).isChecked());
        view.findViewById(R.id.change_password).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPatternActivity.class.getName(), intent.getComponent().getClassName());
        // The change extra opens SetPatternActivity in change mode.
        assertTrue(intent.getBooleanExtra("change", false));
    }

    // Job 11: the usage-access dialog while access is missing, the storage and phone prompts and
    // their denial toasts.
    @Test
    public void startAsksForUsageAccessAndPermissions() {
        // MODE_DEFAULT counts as usage access missing, so the dialog appears.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        MainActivity activity = main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button dismisses the dialog and opens the usage-access settings screen.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        activity = main();
        dialog = ShadowDialog.getLatestDialog();
        // The negative button only dismisses.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        activity = main();
        // With access allowed, no new dialog is made, so the latest is still the earlier one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Storage is asked first. Request code 123 is storage and 124 is phone, and each denial
        // has its own toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        deny(activity, 123);
        assertEquals("Write/Read SdCard Denied", ShadowToast.getTextOfLatestToast());
        // The phone permission is asked for only once the phone row is locked.
        LockPrefs.addToLockList(app, "com.android.phone");
        activity = main();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        deny(activity, 124);
        assertEquals("Functions about phone calls are denied", ShadowToast.getTextOfLatestToast());

        // Builds a CustomDialog to check that the builder's button labels reach its buttons.
        CustomDialog custom = new CustomDialog.DialogBuilder(activity).setTitle("Title")
                .setPositiveButton("Yes", null).setNegativeButton("No", null).create();
        assertEquals("Yes No", ((TextView) custom.findViewById(R.id.positiveButton)).getText() + " "
                + ((TextView) custom.findViewById(R.id.negativeButton)).getText());
    }

    // A granted permission is not asked for, so Home after the usage-access dialog's cancel
    // finishes the screen, and after its settings button doesn't; a granted permission starts the
    // service again; an interrupted request (no results) counts as a denial.
    @Test
    public void permissionResultsAndGrantedPermissions() {
        // Storage is already granted, so no permission request is made and the usage-access dialog
        // is the only prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        usageAccess(AppOpsManager.MODE_DEFAULT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // After the settings button, a pause leaves the activity running.
        assertFalse(controller.pause().get().isFinishing());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // After cancel, the same pause finishes it.
        assertTrue(controller.pause().get().isFinishing());
        // Clears earlier service starts, so the next one read comes from the grant result.
        shadowOf(app).clearStartedServices();
        // A granted phone result starts MProtectService again.
        activity.onRequestPermissionsResult(124, new String[0],
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MProtectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An empty result array, as from an interrupted request, is treated as a storage denial.
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertEquals("Write/Read SdCard Denied", ShadowToast.getTextOfLatestToast());
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = R.mipmap.icon;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The app list fragment has the tag applock, and its ListView is all_list.
     */
    private ListView list(MainActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("applock")
                .getView().findViewById(R.id.all_list);
    }

    /**
     * Each row becomes package/name/description/enabled; separator and title rows come out with
     * SPLITER or TITLE as their package.
     */
    private String rows(MainActivity activity) {
        StringBuilder rows = new StringBuilder();
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            AppInfo info = (AppInfo) list.getItemAtPosition(i);
            rows.append(info.getPackageName()).append('/').append(info.getName()).append('/')
                    .append(info.getDescription()).append('/').append(info.isEnabled()).append(';');
        }
        return rows.toString();
    }

    private int position(ListView list, String label) {
        int position = 0;
        // Walks the list from the top until a row's package equals the argument.
        while (!((AppInfo) list.getItemAtPosition(position)).getPackageName().equals(label)) {
            position++;
        }
        return position;
    }

    // Taps the row's lock icon and lets the icon's animation run to its end.
    private void tapLock(MainActivity activity, String label) {
        ListView list = list(activity);
        int position = position(list, label);
        // Only rows on screen have child views. Scrolling to the row and idling lays it out; the
        // child index is then the position minus the first visible one, e.g. position 12 with 10
        // first visible is child 2.
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.app_lock)
                .performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void nav(MainActivity activity, int id) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly rather than opening the drawer; idling runs the
        // fragment transaction it commits.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    private Fragment screen(MainActivity activity) {
        // The current screen is whichever fragment sits in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String status(MainActivity activity) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // The status text is in the drawer's first header view.
        return ((TextView) navigation.getHeaderView(0).findViewById(R.id.lock_status_tip))
                .getText().toString();
    }

    // Opens the ChameleonActivity the fragment started; taps out of order must not finish it.
    private void tapSteps(MainActivity activity) {
        // The chameleon fragment started ChameleonActivity; the same intent is used to build it
        // here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChameleonActivity.class.getName(), intent.getComponent().getClassName());
        int before = LockPrefs.getChameleonType(app);
        // Its step pulse repeats forever: frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        ChameleonActivity steps = Robolectric.buildActivity(ChameleonActivity.class, intent)
                .setup().get();
        // Stray taps are passed over rather than starting the order again: step1 counts, the
        // second step3 is ignored and step2 counts, so nothing is saved yet, and the final step3
        // completes 1, 2, 3.
        int[] taps = {R.id.step3, R.id.step2, R.id.step1, R.id.step3, R.id.step2};
        for (int tap : taps) {
            steps.findViewById(tap).performClick();
        }
        assertEquals(before, LockPrefs.getChameleonType(app));
        steps.findViewById(R.id.step3).performClick();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's uid and package, which decides whether
        // MainActivity shows the usage-access dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), mode);
    }

    private void deny(MainActivity activity, int request) {
        // Delivers one denied result straight to the callback with the given request code and no
        // permission names.
        activity.onRequestPermissionsResult(request, new String[0],
                new int[]{PackageManager.PERMISSION_DENIED});
    }
}
