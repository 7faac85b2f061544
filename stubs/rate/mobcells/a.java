// Stand-in for the Mobcells rating helper a: sends the user to this app's store page and keeps
// in the default SharedPreferences whether that happened.
package rate.mobcells;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class a {
    private static final String KEY_RATE_DONE = "rate_done";

    private a() {
    }

    /** The default SharedPreferences file (what PreferenceManager.getDefaultSharedPreferences opens). */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static Intent storeIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** Whether rating can be offered: an installed app opens the store page. */
    public static boolean b(Context context) {
        return !context.getPackageManager().queryIntentActivities(storeIntent(context), 0).isEmpty();
    }

    /** Whether the user already went to rate. */
    public static boolean c(Context context) {
        return prefs(context).getBoolean(KEY_RATE_DONE, false);
    }

    /** Opens the store page and records it; does nothing if no app can open it. */
    public static void a(Activity activity) {
        try {
            activity.startActivity(storeIntent(activity));
        } catch (ActivityNotFoundException e) {
            return;
        }
        prefs(activity).edit()
                .putBoolean(KEY_RATE_DONE, true).apply();
    }
}
