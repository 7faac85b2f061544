/*
 * Every accessor opens the default SharedPreferences afresh and reads or writes a single key.
 * Every write uses commit(), so the value is stored when the call returns. The lock list is a
 * string set that is changed by reading a copy, editing it and writing it back. getLockSet is its
 * only read path, so isLocked copies the whole set on each call.
 */
package applock.code.mf.mfapplock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;

/**
 * The lock's state in the default SharedPreferences: the locked packages (and mifly.switch.*
 * rows), the encoded pattern, the lock and new-install switches and the chameleon type.
 */
public class LockPrefs {

    private static final String LOCK_LIST = "lock_list";
    private static final String PASSWORD = "password";
    private static final String SWITCH_OPEN = "switch_open";
    private static final String NEW_INSTALL_LOCK = "new_install_lock";
    private static final String CHAMELEON_TYPE = "chameleon_type";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A new set on each call, so callers may change it freely.
     */
    public static HashSet<String> getLockSet(Context context) {
        return new HashSet<String>(prefs(context).getStringSet(LOCK_LIST, new HashSet<String>()));
    }

    public static void addToLockList(Context context, String packageName) {
        // Adding a package already present, or removing one that is absent, leaves the set
        // unchanged but still writes it back.
        HashSet<String> lockSet = getLockSet(context);
        lockSet.add(packageName);
        prefs(context).edit().putStringSet(LOCK_LIST, lockSet).commit();
    }

    public static void removeFromLockList(Context context, String packageName) {
        HashSet<String> lockSet = getLockSet(context);
        lockSet.remove(packageName);
        prefs(context).edit().putStringSet(LOCK_LIST, lockSet).commit();
    }

    public static boolean isLocked(Context context, String packageName) {
        return getLockSet(context).contains(packageName);
    }

    public static void setPassword(Context context, String encoded) {
        prefs(context).edit().putString(PASSWORD, encoded).commit();
    }

    public static boolean hasPassword(Context context) {
        // An empty string, which is also the default when the key is missing, counts as no pattern
        // set.
        String password = prefs(context).getString(PASSWORD, "");
        return password != null && password.length() > 0;
    }

    public static boolean checkPassword(Context context, String encoded) {
        // Returns false whenever no pattern is stored, so an empty encoded value never matches;
        // otherwise it is an exact comparison of the encoded strings.
        return hasPassword(context) && prefs(context).getString(PASSWORD, "").equals(encoded);
    }

    public static boolean isSwitchOpen(Context context) {
        // Defaults to true, so the lock is on before the switch has ever been set.
        return prefs(context).getBoolean(SWITCH_OPEN, true);
    }

    public static void setSwitchOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean(SWITCH_OPEN, open).commit();
    }

    public static boolean isNewInstallLock(Context context) {
        // Defaults to false, so new installs are only asked about after the option has been turned
        // on.
        return prefs(context).getBoolean(NEW_INSTALL_LOCK, false);
    }

    public static void setNewInstallLock(Context context, boolean lock) {
        prefs(context).edit().putBoolean(NEW_INSTALL_LOCK, lock).commit();
    }

    /**
     * 6001 none, 6002 the force-stop dialog, 6003 the fingerprint view.
     */
    public static int getChameleonType(Context context) {
        return prefs(context).getInt(CHAMELEON_TYPE, 6001);
    }

    public static void setChameleonType(Context context, int type) {
        prefs(context).edit().putInt(CHAMELEON_TYPE, type).commit();
    }
}
