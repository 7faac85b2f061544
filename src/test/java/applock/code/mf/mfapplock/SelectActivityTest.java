/*
 * Robolectric test of the app-picking screen. Packages are installed in the shadow package
 * manager, then the test checks the list order, the ticks behind the PROTECT count, and what the
 * button saves and starts.
 */
package applock.code.mf.mfapplock;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import applock.code.mf.mfapplock.activity.MainActivity;
import applock.code.mf.mfapplock.activity.SelectActivity;
import applock.code.mf.mfapplock.model.AppInfo;
import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tool.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    // Job 3: recommended apps first and ticked; ticking changes the count; PROTECT locks the
    // ticked ones and opens MainActivity.
    @Test
    public void protectLocksTheTickedApps() {
        // The icon-less package must be left out of the list, and com.whatsapp is the one shown as
        // recommended and ticked.
        install("com.example.notes", "A notes", R.mipmap.icon);
        install("com.example.hidden", "B hidden", 0);
        install("com.whatsapp", "WhatsApp", R.mipmap.icon);
        Activity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.all_list);
        TextView protect = (TextView) activity.findViewById(R.id.protect_btn);
        // The header, then the recommended app ahead of the ordinary one; no icon-less app, nor
        // this app itself.
        assertEquals(3, list.getCount());
        // Position 0 is the header, so the apps start at 1.
        assertEquals("WhatsApp", ((AppInfo) list.getItemAtPosition(1)).getName());
        assertEquals("A notes", ((AppInfo) list.getItemAtPosition(2)).getName());
        // The count starts at 1 for the pre-ticked recommended app.
        assertEquals("PROTECT (1)", protect.getText().toString());

        // getChildAt counts the header too, so child 2 is A notes and child 1 is WhatsApp: ticking
        // the first raises the count to 2 and unticking the second lowers it back to 1.
        list.getChildAt(2).findViewById(R.id.select_box).performClick();
        assertEquals("PROTECT (2)", protect.getText().toString());
        list.getChildAt(1).findViewById(R.id.select_box).performClick();
        assertEquals("PROTECT (1)", protect.getText().toString());

        // Only ticked apps are locked, so the unticked WhatsApp stays unlocked; the has_recommend
        // flag is set as well.
        protect.performClick();
        assertTrue(LockPrefs.isLocked(activity, "com.example.notes"));
        assertFalse(LockPrefs.isLocked(activity, "com.whatsapp"));
        assertTrue(AppPrefs.getBooleanPref(activity, "has_recommend", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void install(String packageName, String label, int icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label without string resources, and an icon of 0 means none.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = icon;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
