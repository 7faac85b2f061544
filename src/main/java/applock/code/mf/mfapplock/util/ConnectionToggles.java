/*
 * Turns Wi-Fi, Bluetooth and mobile data on or off, and mirrors each radio's state in the default
 * SharedPreferences under MFAST_WIFI, MFAST_BLUETOOTH and MFAST_NETWORK. The sync methods copy the
 * current radio state into those keys, and the set methods store the requested state and then
 * change the radio. The getSaved methods read the keys back, returning true when a key was never
 * written. Every write uses commit, which persists the value before returning.
 */
package applock.code.mf.mfapplock.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ConnectionToggles {

    /**
     * Returns false and stores nothing when the Wi-Fi service is unavailable; otherwise it returns
     * true whatever state is found. ENABLING counts as on, so a radio still starting up is saved
     * as true.
     */
    public static boolean syncWifiState(Context context) {
        boolean ret = false;
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            ret = true;
            int wifiStatus = wm.getWifiState();

            boolean isWifiOn = wifiStatus == WifiManager.WIFI_STATE_ENABLED
                    || wifiStatus == WifiManager.WIFI_STATE_ENABLING;

            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            sp.edit().putBoolean("MFAST_WIFI", isWifiOn).commit();
        }
        return ret;
    }

    /**
     * Stores the requested state before asking WifiManager to switch. A true result means only
     * that the Wi-Fi service was found.
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        boolean ret = false;
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            ret = true;
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            sp.edit().putBoolean("MFAST_WIFI", enabled).commit();
            wm.setWifiEnabled(enabled);
        }
        return ret;
    }

    public static boolean getSavedWifiState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("MFAST_WIFI", true);
    }
	/**
	 * BluetoothAdapter.getDefaultAdapter returns null on devices without Bluetooth. In that case
	 * nothing is stored or changed and false is returned.
	 */
	public static boolean setBluetoothEnabled(Context context, boolean enabled) {
		boolean ret = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.i("wxm", "bluetooth");
		if (mBluetoothAdapter != null) {
			ret = true;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putBoolean("MFAST_BLUETOOTH", enabled).commit();

			if (enabled) {
				mBluetoothAdapter.enable();
				Log.i("wxm", "enable");
			} else {
				mBluetoothAdapter.disable();
				Log.i("wxm", "disable");
			}
		}
		return ret;
	}

	/**
	 * Switches mobile data through reflection. It reads the ConnectivityManager's private mService
	 * field, then finds setMobileDataEnabled(boolean) on that object's class and invokes it. Any
	 * exception along the way is caught and printed. A failure before the method is found leaves
	 * MFAST_NETWORK unchanged.
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			
			Class<?> connectivityManagerClass =Class.forName(mgr.getClass().getName());
			Field iConnectivityManagerField = connectivityManagerClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(mgr);
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Method setDataEnabled = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setDataEnabled.setAccessible(true);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putBoolean("MFAST_NETWORK", enabled).commit();
			setDataEnabled.invoke(iConnectivityManager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean syncBluetoothState(Context context) {
		boolean ret = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			ret = true;
			boolean enabled = mBluetoothAdapter.isEnabled();

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putBoolean("MFAST_BLUETOOTH", enabled).commit();
		}
		return ret;
	}

	public static boolean getSavedBluetoothState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("MFAST_BLUETOOTH", true);
	}

	/**
	 * Returns true in every case. The stored value comes from isNetworkAvailable.
	 */
	public static boolean syncNetworkState(Context context) {
		boolean isOn = isNetworkAvailable(context);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("MFAST_NETWORK", isOn).commit();

		return true;
	}

	public static boolean getSavedNetworkState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("MFAST_NETWORK", true);
	}

	/**
	 * Reports the mobile network's isAvailable value, or false when the device has no mobile
	 * NetworkInfo.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (nwinfo != null)
			ret = nwinfo.isAvailable();
		return ret;
	}
}
