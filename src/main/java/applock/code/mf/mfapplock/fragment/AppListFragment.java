/*
 * Builds the flat row list for the app-lock screen. The list has up to four sections: recommended,
 * advanced, switch and general. Each section opens with a TITLE marker row, and the last three are
 * also preceded by a SPLITER row. onCreate fills the package sets and runs refreshList once, and
 * onCreateView wraps that same displayItems list in an AppListAdapter. setFilter later rebuilds
 * the list in place and notifies the adapter. On each refresh the locked set comes from LockPrefs,
 * and each section builder checks its entries against that set and against the lowercased
 * filterText before the results are copied into displayItems.
 */
package applock.code.mf.mfapplock.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import applock.code.mf.mfapplock.adapter.AppListAdapter;
import applock.code.mf.mfapplock.model.AppInfo;
import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import tool.applock.R;

public class AppListFragment extends Fragment {

    /**
     * addPreinstalledApps adds these three packages to the advanced section. initPackageSets
     * copies them into excludedPackages so the installed-app scan does not list them a second time
     * under general.
     */
    private final String[] hiddenPackages = {
            "com.android.phone",
            "com.android.vending",
            "com.android.settings"
    };
    /**
     * Replaced on every refresh by the set that LockPrefs returns. It holds the real package names
     * and mifly.switch.* keys whose rows start enabled.
     */
    private HashSet<String> lockedPackages = new HashSet<String>();
    private HashSet<String> recommendedPackages = new HashSet<String>();
    private HashSet<String> excludedPackages = new HashSet<String>();
    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never reassigned.
     * Reassigning it would leave the adapter showing the old rows.
     */
    private ArrayList<AppInfo> displayItems = new ArrayList<AppInfo>();
    /**
     * These are per-section working lists. Each builder clears and fills its own list, and
     * refreshList empties them again after copying into displayItems.
     */
    private ArrayList<AppInfo> recommendedItems = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> advancedItems = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> switchItems = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> generalItems = new ArrayList<AppInfo>();
    private AppListAdapter adapter;
    /**
     * setFilter always stores this lowercased. The empty string means no filtering. Any other
     * value keeps only rows whose lowercased label contains it.
     */
    private String filterText = "";

    /**
     * lockedPackages must be loaded before the three builders run, because each builder sets a
     * row's enabled flag from it. A section with no rows is skipped entirely, heading included.
     * Example: if the filter leaves only the Wi-Fi switch row, the result is SPLITER,
     * TITLE(switch), Wi-Fi, so the list starts with a separator.
     */
    private void refreshList() {
        lockedPackages = LockPrefs.getLockSet(getContext());
        addPreinstalledApps();
        addSwitchItems();
        loadInstalledApps();
        displayItems.clear();
        if (recommendedItems.size() > 0) {
            // This is a marker row rather than an app. The TITLE package name flags a heading
            // whose text is the section's string resource.
            displayItems.add(new AppInfo("TITLE", getString(R.string.list_recommend), "", -1, false));
            displayItems.addAll(recommendedItems);
            recommendedItems.clear();
        }
        if (advancedItems.size() > 0) {
            displayItems.add(new AppInfo("SPLITER", "", "", -1, false));
            displayItems.add(new AppInfo("TITLE", getString(R.string.list_advance), "", -1, false));
            displayItems.addAll(advancedItems);
            advancedItems.clear();
        }
        if (switchItems.size() > 0) {
            displayItems.add(new AppInfo("SPLITER", "", "", -1, false));
            displayItems.add(new AppInfo("TITLE", getString(R.string.list_switch), "", -1, false));
            displayItems.addAll(switchItems);
            switchItems.clear();
        }
        if (generalItems.size() > 0) {
            displayItems.add(new AppInfo("SPLITER", "", "", -1, false));
            displayItems.add(new AppInfo("TITLE", getString(R.string.list_general), "", -1, false));
            displayItems.addAll(generalItems);
            generalItems.clear();
        }
        lockedPackages.clear();
    }

    /**
     * Must run before the first refreshList. It rebuilds both lookup sets from scratch:
     * recommended from AppPrefs.recommendedPackages, and excluded from hiddenPackages plus this
     * app's own package, so the lock app never lists itself.
     */
    private void initPackageSets() {
        recommendedPackages.clear();
        for (int i = 0; i < AppPrefs.recommendedPackages.length; i++) {
            recommendedPackages.add(AppPrefs.recommendedPackages[i]);
        }
        excludedPackages.clear();
        for (int i = 0; i < hiddenPackages.length; i++) {
            excludedPackages.add(hiddenPackages[i]);
        }
        excludedPackages.add(getActivity().getPackageName());
    }

    /**
     * Builds the advanced section in a fixed order: Play Store, incoming call, install/uninstall,
     * then Settings. Each real package is looked up first. getApplicationInfo throws
     * NameNotFoundException when the package is absent; the exception is caught, appInfo stays
     * null and the row is skipped.
     */
    private void addPreinstalledApps() {
        PackageManager pkgManager = getActivity().getPackageManager();
        ApplicationInfo appInfo;

        advancedItems.clear();
        // add Google Play Store
        appInfo = null;
        try {
            appInfo = pkgManager.getApplicationInfo("com.android.vending", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            if (filterText.equals("") || (appInfo.loadLabel(pkgManager) + "").toLowerCase().contains(filterText)) {
                advancedItems.add(new AppInfo(appInfo.packageName, appInfo.loadLabel(pkgManager) + "",
                        getString(R.string.type_install), -1, lockedPackages.contains(appInfo.packageName)));
            }
        }

        // add incoming call
        appInfo = null;
        try {
            appInfo = pkgManager.getApplicationInfo("com.android.phone", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            // This row is filtered and shown under the R.string.income_call text rather than the
            // phone app's own label, but its lock key is still the com.android.phone package name.
            if (filterText.equals("") || getString(R.string.income_call).toLowerCase().contains(filterText)) {
                advancedItems.add(new AppInfo(appInfo.packageName, getString(R.string.income_call),
                        getString(R.string.type_call), -1, lockedPackages.contains(appInfo.packageName)));
            }
        }

        // add install/uninstall
        if (filterText.equals("") || getString(R.string.install_uninstall).toLowerCase().contains(filterText)) {
            // This row gets no lookup. Its lock key is the fixed name com.android.packageinstaller
            // whether or not that package is on the device, and it uses a bundled mipmap icon
            // instead of -1.
            advancedItems.add(new AppInfo("com.android.packageinstaller", getString(R.string.install_uninstall),
                    getString(R.string.type_install), R.mipmap.install_uninstall, lockedPackages.contains("com.android.packageinstaller")));
        }

        // add Settings
        appInfo = null;
        try {
            appInfo = pkgManager.getApplicationInfo("com.android.settings", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            if (filterText.equals("") || (appInfo.loadLabel(pkgManager) + "").toLowerCase().contains(filterText)) {
                advancedItems.add(new AppInfo(appInfo.packageName, appInfo.loadLabel(pkgManager) + "",
                        getString(R.string.type_setting), -1, lockedPackages.contains(appInfo.packageName)));
            }
        }
    }

    /**
     * Switch rows are not apps. Their keys (mifly.switch.wifi, .bluetooth and .network) share the
     * locked set with real package names, and each row carries its own mipmap icon.
     */
    private void addSwitchItems() {
        switchItems.clear();

        if (filterText.equals("") || getString(R.string.wifi).toLowerCase().contains(filterText)) {
            switchItems.add(new AppInfo("mifly.switch.wifi", getString(R.string.wifi),
                    getString(R.string.type_switch), R.mipmap.wifi, lockedPackages.contains("mifly.switch.wifi")));
        }
        if (filterText.equals("") || getString(R.string.bluetooth).toLowerCase().contains(filterText)) {
            switchItems.add(new AppInfo("mifly.switch.bluetooth", getString(R.string.bluetooth),
                    getString(R.string.type_switch), R.mipmap.bluetooth, lockedPackages.contains("mifly.switch.bluetooth")));
        }
        if (filterText.equals("") || getString(R.string.mobile_network).toLowerCase().contains(filterText)) {
            switchItems.add(new AppInfo("mifly.switch.network", getString(R.string.mobile_network),
                    getString(R.string.type_switch), R.mipmap.network, lockedPackages.contains("mifly.switch.network")));
        }
    }

    /**
     * Scans installed packages and skips any with no icon resource (icon 0), any in
     * excludedPackages and any with a null label, then applies the filter. Locked and unlocked
     * rows are collected apart, each group is sorted by name, and the unlocked group is appended,
     * so locked apps lead each section. Example: locked {Maps} and unlocked {Chrome, Zoom} give
     * Maps, Chrome, Zoom.
     */
    private void loadInstalledApps() {
        PackageManager pkgManager = getActivity().getPackageManager();

        recommendedItems.clear();
        generalItems.clear();

        ArrayList<AppInfo> unlockedRecommended = new ArrayList<AppInfo>();
        ArrayList<AppInfo> unlockedGeneral = new ArrayList<AppInfo>();

        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled with their data
        // kept.
        List<ApplicationInfo> apps = pkgManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo appInfo = apps.get(i);

            if (appInfo.icon == 0) {
                continue;
            }
            if (excludedPackages.contains(appInfo.packageName)) {
                continue;
            }

            String appName = (String) appInfo.loadLabel(pkgManager);
            if (appName == null) {
                continue;
            }
            if (filterText.equals("") || appName.toLowerCase().contains(filterText)) {
                AppInfo itemInfo = new AppInfo();
                itemInfo.setName(appName);
                itemInfo.setIconRes(-1);
                itemInfo.setPackageName(appInfo.packageName);

                // Description "1" marks apps without FLAG_SYSTEM, and "0" those with it.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    itemInfo.setDescription("1");
                } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    itemInfo.setDescription("0");
                } else {
                    itemInfo.setDescription("1");
                }

                // Packages listed in AppPrefs.recommendedPackages go to recommended and all others
                // to general. Locked ones go straight to the section list, unlocked ones to a
                // temporary list.
                if (recommendedPackages.contains(appInfo.packageName)) {
                    if (lockedPackages.contains(appInfo.packageName)) {
                        itemInfo.setEnabled(true);
                        recommendedItems.add(itemInfo);
                    } else {
                        itemInfo.setEnabled(false);
                        unlockedRecommended.add(itemInfo);
                    }
                } else {
                    if (lockedPackages.contains(appInfo.packageName)) {
                        itemInfo.setEnabled(true);
                        generalItems.add(itemInfo);
                    } else {
                        itemInfo.setEnabled(false);
                        unlockedGeneral.add(itemInfo);
                    }
                }
            }
        }
        Collections.sort(recommendedItems, new AppNameComparator());
        Collections.sort(unlockedRecommended, new AppNameComparator());
        Collections.sort(generalItems, new AppNameComparator());
        Collections.sort(unlockedGeneral, new AppNameComparator());

        // Appending after the separate sorts keeps the locked-first order. Sorting the merged list
        // would interleave locked and unlocked rows.
        recommendedItems.addAll(unlockedRecommended);
        generalItems.addAll(unlockedGeneral);
    }

    /**
     * Needs onCreateView to have run, since adapter is only created there. The filter is
     * lowercased once here so every builder can compare it against lowercased labels.
     */
    public void setFilter(String filter) {
        filterText = filter.toLowerCase();
        refreshList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPackageSets has to run first because loadInstalledApps reads the recommended and
        // excluded sets.
        initPackageSets();
        // Fills displayItems before any view exists, and onCreateView later hands the
        // already-filled list to the adapter.
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applock,
                null);
        // The adapter receives displayItems itself, which is why refreshList mutates that list in
        // place.
        adapter = new AppListAdapter(getActivity(), displayItems);
        ListView listView = (ListView) view.findViewById(R.id.all_list);
        listView.setAdapter(adapter);
        // A clickable root consumes touch events so they do not fall through to views underneath.
        view.setClickable(true);
        return view;
    }

    /**
     * Orders by getName(), ignoring case.
     */
    public class AppNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments are cast to AppInfo, so this comparator only suits lists of AppInfo.
            return ((AppInfo) o1).getName().compareToIgnoreCase(((AppInfo) o2).getName());
        }
    }
}
