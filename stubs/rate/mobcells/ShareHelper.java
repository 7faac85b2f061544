// Stand-in for the Mobcells share helper: shares the app's name and store link as plain text
// through the system chooser.
package rate.mobcells;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {
    private ShareHelper() {
    }

    public static void share(Activity activity) {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, appName + "\n" + link);
        activity.startActivity(Intent.createChooser(send, "Share " + appName));
    }
}
