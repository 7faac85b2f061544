/*
 * Hosts the app-lock main screen: a toolbar, a navigation drawer whose header shows whether
 * locking is on, and a fragment container. The container starts with the app list and can stack
 * the chameleon or settings page on top. On creation the activity starts MProtectService and,
 * where needed, asks for usage access, storage and phone-state permissions. It finishes itself
 * whenever it is paused, unless launchingActivity or suppressFinish was set just before. onResume
 * reopens LockFaceActivity when a pref left by SetPatternActivity asks for it.
 */
package applock.code.mf.mfapplock.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import applock.code.mf.mfapplock.fragment.AppListFragment;
import applock.code.mf.mfapplock.fragment.ChameleonFragment;
import applock.code.mf.mfapplock.fragment.SettingFragment;
import applock.code.mf.mfapplock.service.MProtectService;
import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;

import tool.applock.R;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so other code can keep this activity alive across a pause. onResume clears it again.
     */
    public static boolean suppressFinish = false;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private AppListFragment lockFragment;
    private TextView lockStatusText;
    /**
     * Request codes matched in onRequestPermissionsResult. They are final ints with constant
     * values, so the switch can use them as case labels.
     */
    private final int storagePermissionRequest = 123;
    private final int phonePermissionRequest = 124;
    /**
     * Fragment tags; showFragment also uses them to choose the toolbar title.
     */
    private final String lockFragmentTag = "applock";
    private final String settingFragmentTag = "setting";
    private final String chameleonFragmentTag = "chameleon";
    /**
     * Set just before this activity opens something of its own (a permission prompt, the
     * usage-access settings, or the lock screen). That way the pause it causes does not finish the
     * activity. Cleared on every pause.
     */
    private boolean launchingActivity = false;

    /**
     * Without the back stack, the fragment replaces the container content. With it, the fragment
     * is added on top and recorded under its tag, so the back key removes it and shows the list
     * beneath. The toolbar shows the app name for any tag other than the chameleon and setting
     * tags.
     */
    private void showFragment(Fragment fragment, String tag, boolean keepInBackStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (keepInBackStack) {
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        }
        if (tag.equals(chameleonFragmentTag)) {
            toolbar.setTitle(R.string.chameleon);
        } else if (tag.equals(settingFragmentTag)) {
            toolbar.setTitle(R.string.setting);
        } else {
            toolbar.setTitle(R.string.app_name);
        }
        fragmentTransaction.commit();
    }

    /**
     * Does nothing before ensureLockFragment has created the list fragment.
     */
    private void applySearchFilter(String filter) {
        if (lockFragment != null) {
            lockFragment.setFilter(filter);
        }
    }

    // Returns true when usage access has not been granted yet.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isUsageAccessMissing(Context context) {
        // Starts at true, so below Lollipop the method reports access as missing. Callers only use
        // it on Lollipop and later.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager
                        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                info.uid, info.packageName);
                // Any mode but MODE_ALLOWED, such as MODE_DEFAULT or MODE_IGNORED, counts as
                // missing.
                result = mode != AppOpsManager.MODE_ALLOWED;
            } catch (PackageManager.NameNotFoundException e) {
                result = true;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Creates the list fragment only once, so repeated calls keep the same instance, and refreshes
     * the drawer header on every call.
     */
    private void ensureLockFragment() {
        if (lockFragment == null) {
            lockFragment = new AppListFragment();
            showFragment(lockFragment, lockFragmentTag, false);
        }
        updateLockStatus();
    }

    private void requestStoragePermission() {
        // Sets launchingActivity only when the system prompt will actually appear, since only then
        // does the prompt pause this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            launchingActivity = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
        }
    }

    /**
     * Offers the usage-access settings when access is missing. Cancel only dismisses the dialog,
     * so the check runs again on the next onCreate.
     */
    private void showUsageAccessDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isUsageAccessMissing(this)) {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(MainActivity.this);
            builder.setTitle(getString(R.string.app_authorization));
            builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog itself causes no pause; only opening the settings does.
                    launchingActivity = true;
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Needs lockStatusText, which onCreate looks up before it calls ensureLockFragment.
     */
    public void updateLockStatus() {
        if (LockPrefs.isSwitchOpen(this)) {
            lockStatusText.setText(R.string.navigation_lock_enabled);
        } else {
            lockStatusText.setText(R.string.navigation_lock_disabled);
        }
    }

    public void requestPhonePermission() {
        // Phone-state permission is requested only while the phone package is on the lock list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LockPrefs.isLocked(this, "com.android.phone")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                launchingActivity = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, phonePermissionRequest);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With at most one back-stack entry, going back lands on the app list, or leaves the
            // activity when no entry is left. The app title and the search item are restored first
            // for that reason.
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                toolbar.setTitle(R.string.app_name);
                toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When started with isSelf, the lock screen opens on top at once with isSelfBack. The flag
        // keeps the resulting pause from finishing this activity.
        boolean isSelf = getIntent().getBooleanExtra("isSelf", false);
        if (isSelf) {
            launchingActivity = true;
            Intent intent = new Intent(MainActivity.this, LockFaceActivity.class);
            intent.putExtra("isSelfBack", true);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        lockStatusText = (TextView) headerView.findViewById(R.id.lock_status_tip);
        fragmentManager = getSupportFragmentManager();
        // Must come after the header lookup, since it writes to lockStatusText.
        ensureLockFragment();
        // The service is started on every create, and again after a permission is granted.
        startService(new Intent(this, MProtectService.class));

        // Order of the three checks: usage-access dialog, storage permission, phone permission.
        // Each prompt sets launchingActivity only if it actually shows; the dialog sets it only
        // when it opens the settings.
        showUsageAccessDialog();
        requestStoragePermission();
        requestPhonePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            // Each change of the search text filters the list; returning false leaves the default
            // handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    applySearchFilter(s);
                    return false;
                }
            });
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    applySearchFilter("");
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each page choice first pops one back-stack entry, so moving between chameleon and
        // settings swaps the stacked page instead of piling pages up. Choosing the lock page only
        // reveals the list beneath.
        if (id == R.id.nav_lock) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            toolbar.setTitle(R.string.app_name);
            toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
        } else if (id == R.id.nav_chameleon) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            showFragment(new ChameleonFragment(), chameleonFragmentTag, true);
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        } else if (id == R.id.nav_setting) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            showFragment(new SettingFragment(), settingFragmentTag, true);
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        } else if (id == R.id.nav_rate) {
            // Rate and share leave the fragments as they are; the drawer closes for every choice.
            rate.mobcells.RateDialog.show(this);
        } else if (id == R.id.nav_share) {
            rate.mobcells.ShareHelper.share(this);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause not announced by launchingActivity or suppressFinish finishes the activity.
        // The flag is reset on every pause, so one setting covers exactly one pause.
        if(!launchingActivity && !suppressFinish){
            finish();
        }
        launchingActivity = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequest: {
                // An empty grantResults, as when the prompt is cancelled, is handled as a denial.
                // On a grant, MProtectService is started again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, MProtectService.class));
                } else {
                    Toast.makeText(this, "Write/Read SdCard Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case phonePermissionRequest: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, MProtectService.class));
                } else {
                    Toast.makeText(this, "Functions about phone calls are denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SetPatternActivity sets MFAST_MAIN when a password change is left unfinished. It is
        // cleared here before the lock screen opens, so it triggers only once.
        boolean relockMain = AppPrefs.getBooleanPref(this, "MFAST_MAIN", false);

        if (relockMain) {
            launchingActivity = true;
            AppPrefs.putBooleanPref(this, "MFAST_MAIN", false);
            Intent intent = new Intent(MainActivity.this, LockFaceActivity.class);
            intent.putExtra("isSelfBack", true);
            startActivity(intent);
        } else {
            // Without the relock, these three prefs are set back to zero, empty and false on every
            // resume.
            AppPrefs.putLongPref(this, "AD_INTERVAL", 0L);
            AppPrefs.putStringPref(this, "PRE_PACKAGE_NAME", "");
            AppPrefs.putBooleanPref(this, "AD_CLICKED", false);
        }
        // Cleared after each resume, so a suppressFinish set elsewhere spares only the pause that
        // came before it.
        suppressFinish = false;
    }
}
