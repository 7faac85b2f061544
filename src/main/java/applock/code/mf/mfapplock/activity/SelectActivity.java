/*
 * Lets the user pick which installed apps to lock. loadApps builds the list with recommended
 * packages first and already selected. initViews shows the list and keeps selectedPackages and
 * each row's enabled flag in step with taps. The protect button writes every selected package to
 * the lock list, marks the recommendation step done and moves on to MainActivity. loadApps must
 * run before initViews so the button count includes the preselected apps.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import applock.code.mf.mfapplock.adapter.ProtectListAdapter;
import applock.code.mf.mfapplock.model.AppInfo;
import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import tool.applock.R;

public class SelectActivity extends Activity {

    TextView protectButton;
    ListView appListView;
    private ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Keyed by package name.
     */
    private HashSet<String> selectedPackages = new HashSet<>();

    private void initViews() {
        appListView = (ListView) findViewById(R.id.all_list);
        protectButton = (TextView) findViewById(R.id.protect_btn);
        View header = getLayoutInflater().inflate(R.layout.header_textview, null);
        appListView.addHeaderView(header);
        appListView.setAdapter(new ProtectListAdapter(this, appList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read from the tag on the clicked view and indexes appList
                // directly.
                int position = (int) v.getTag();
                AppInfo appInfo = appList.get(position);
                String packageName = appInfo.getPackageName();
                if (selectedPackages.contains(packageName)) {
                    selectedPackages.remove(packageName);
                    appInfo.setEnabled(false);
                    ((ImageView) v).setImageResource(R.mipmap.box_unselected);
                } else {
                    selectedPackages.add(packageName);
                    appInfo.setEnabled(true);
                    ((ImageView) v).setImageResource(R.mipmap.box_selected);
                }
                // Toggling flips set membership, the enabled flag and the checkbox image together,
                // and then refreshes the count.
                updateProtectButton();
            }
        }));
        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String packageName : selectedPackages) {
                    LockPrefs.addToLockList(SelectActivity.this, packageName);
                }
                // has_recommend tells SetPatternActivity to skip this screen next time and go
                // straight to MainActivity.
                AppPrefs.putBooleanPref(SelectActivity.this, "has_recommend", true);
                startActivity(new Intent(SelectActivity.this, MainActivity.class));
                finish();
            }
        });
        updateProtectButton();
    }

    private void updateProtectButton() {
        protectButton.setText("PROTECT (" + selectedPackages.size() + ")");
    }

    /**
     * Skips apps with no icon and this app itself. The recommended and other groups are sorted
     * separately by name, ignoring case, and then joined: recommended B and a with others D and c
     * gives a, B, c, D.
     */
    private void loadApps() {
        PackageManager packageManager = getPackageManager();
        appList.clear();
        final HashSet<String> recommend = new HashSet<>();
        for (int i = 0; i < AppPrefs.recommendedPackages.length; i++) {
            recommend.add(AppPrefs.recommendedPackages[i]);
        }
        ArrayList<AppInfo> notRecommend = new ArrayList<>();
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < applicationInfos.size(); i++) {
            ApplicationInfo applicationInfo = applicationInfos.get(i);
            if (applicationInfo.icon == 0 || getPackageName().equals(applicationInfo.packageName)) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName((String) applicationInfo.loadLabel(packageManager));
            appInfo.setIconRes(-1);
            appInfo.setPackageName(applicationInfo.packageName);
            if (recommend.contains(applicationInfo.packageName)) {
                appInfo.setEnabled(true);
                appList.add(appInfo);
                selectedPackages.add(applicationInfo.packageName);
            } else {
                appInfo.setEnabled(false);
                notRecommend.add(appInfo);
            }
        }
        Collections.sort(notRecommend, new AppNameComparator());
        Collections.sort(appList, new AppNameComparator());
        appList.addAll(notRecommend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        loadApps();
        initViews();
    }

    public class AppNameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Compares display names.
            return ((AppInfo) lhs).getName().compareToIgnoreCase(((AppInfo) rhs).getName());
        }
    }
}
