/*
 * Runs as a started service that onStartCommand sets up once: a self-reposting Runnable on a
 * Handler, a package-added receiver and, when phone-state permission is held, a call-state
 * listener; onDestroy undoes each only if it was set up. On every tick, when the lock switch is
 * on, checkForegroundApp reads recent usage events and checkSwitches compares the Wi-Fi, Bluetooth
 * and network states with their last and saved values. Both end in startLockFace, which opens
 * LockFaceActivity with a type and a package extra. foregroundPackage and the three last* fields
 * carry state from one tick to the next.
 */
package applock.code.mf.mfapplock.service;

import android.Manifest;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import applock.code.mf.mfapplock.activity.AskNewAddActivity;
import applock.code.mf.mfapplock.activity.LockFaceActivity;
import applock.code.mf.mfapplock.util.ConnectionToggles;
import applock.code.mf.mfapplock.util.LockPrefs;

/**
 * Guards the locked apps, switches and calls: a check every half second brings the lock face for
 * a locked app coming to the foreground and puts back a locked switch changed elsewhere; new
 * installs and ringing calls are watched through a receiver and a call state listener.
 */
public class MProtectService extends Service {

    /**
     * The package whose lock was just passed; it stays open until another app comes to the front.
     */
    public static String unlockedPackage;

    /**
     * Bound to the looper of the thread that builds the service, so checkTask and every check run
     * on that thread, one at a time.
     */
    private final Handler handler = new Handler();
    /**
     * True once the task is posted and the receiver registered; it keeps repeated start commands
     * from registering twice and tells onDestroy whether there is a receiver to unregister.
     */
    private boolean checking = false;
    private boolean listeningCalls = false;
    private String foregroundPackage;
    /**
     * Null until the first tick reads a state, which stops changedFromSaved from acting before
     * there is a baseline to compare with.
     */
    private Boolean lastWifi;
    private Boolean lastBluetooth;
    private Boolean lastNetwork;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (LockPrefs.isSwitchOpen(MProtectService.this)) {
                checkForegroundApp();
                checkSwitches();
            }
            // Reposted even while the switch is off, so turning the switch back on resumes
            // checking within half a second without restarting the service.
            handler.postDelayed(this, 500);
        }
    };

    private final BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_REPLACING is true for an update of an installed app, so only a first install
            // asks; the data URI has the form package: followed by the name, and its
            // scheme-specific part is that package name.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    && LockPrefs.isNewInstallLock(context)) {
                Intent ask = new Intent(context, AskNewAddActivity.class);
                ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ask.putExtra("package", intent.getData().getSchemeSpecificPart());
                startActivity(ask);
            }
        }
    };

    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING
                    && LockPrefs.isSwitchOpen(MProtectService.this)
                    && LockPrefs.isLocked(MProtectService.this, "com.android.phone")) {
                startLockFace("APP", "com.android.phone");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checking) {
            checking = true;
            handler.post(checkTask);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(packageAddedReceiver, filter);
        }
        // Checked on every start command, so permission granted after the first start takes effect
        // at the next start; listeningCalls keeps the listener from being registered twice.
        if (!listeningCalls && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            listeningCalls = true;
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // instance starts with both flags false and sets everything up again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending callback ends the loop, since the task only continues by reposting
        // itself.
        handler.removeCallbacks(checkTask);
        if (checking) {
            unregisterReceiver(packageAddedReceiver);
        }
        if (listeningCalls) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * The foreground app is the latest move-to-foreground event of the last few seconds. Only a
     * change to another package than this app's is acted on.
     */
    private void checkForegroundApp() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Events arrive in time order, so the last MOVE_TO_FOREGROUND in the five-second window is
        // the newest; with no such event latest stays null and the last known foreground app is
        // kept.
        UsageEvents events = usageStatsManager.queryEvents(now - 5000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String latest = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                latest = event.getPackageName();
            }
        }
        // Comparing with foregroundPackage gives one lock face per change of app, not one every
        // tick.
        if (latest == null || latest.equals(foregroundPackage)) {
            return;
        }
        foregroundPackage = latest;
        // This app's own package is skipped so that showing the lock face does not clear
        // unlockedPackage: after a correct pattern for app X, X returns to the front, differs from
        // foregroundPackage (this app) but equals unlockedPackage, so no second lock face opens.
        if (latest.equals(getPackageName()) || latest.equals(unlockedPackage)) {
            return;
        }
        // The unlocked app was left, so it asks again next time.
        unlockedPackage = null;
        if (LockPrefs.isLocked(this, latest)) {
            if ("com.android.packageinstaller".equals(latest)) {
                startLockFace("INSTALL_UNINSTALL", latest);
            } else {
                startLockFace("APP", latest);
            }
        }
    }

    /**
     * A locked switch whose live state changes away from the saved one is put back, once per
     * change, and the lock face asks for the pattern that makes the change.
     */
    private void checkSwitches() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            boolean wifi = wifiManager.isWifiEnabled();
            // Passing !wifi sets the switch back to the saved state, since changedFromSaved only
            // fires when live and saved differ.
            if (changedFromSaved("mifly.switch.wifi", lastWifi, wifi, ConnectionToggles.getSavedWifiState(this))) {
                ConnectionToggles.setWifiEnabled(this, !wifi);
                startLockFace("MFAST_WIFI", "mifly.switch.wifi");
            }
            // Stored after the put-back, so lastWifi keeps the changed value. Example: saved true,
            // last true, live false puts Wi-Fi back and opens the lock face; the next tick reads
            // true, last false, saved true, so nothing fires again.
            lastWifi = wifi;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            boolean bluetooth = bluetoothAdapter.isEnabled();
            if (changedFromSaved("mifly.switch.bluetooth", lastBluetooth, bluetooth, ConnectionToggles.getSavedBluetoothState(this))) {
                ConnectionToggles.setBluetoothEnabled(this, !bluetooth);
                startLockFace("MFAST_BLUETOOTH", "mifly.switch.bluetooth");
            }
            lastBluetooth = bluetooth;
        }
        boolean network = ConnectionToggles.isNetworkAvailable(this);
        if (changedFromSaved("mifly.switch.network", lastNetwork, network, ConnectionToggles.getSavedNetworkState(this))) {
            ConnectionToggles.setMobileDataEnabled(this, !network);
            startLockFace("MFAST_NETWORK", "mifly.switch.network");
        }
        lastNetwork = network;
    }

    /**
     * All four must hold: a baseline exists, the state moved since the last tick, it now differs
     * from the saved one and the switch key is in the lock list.
     */
    private boolean changedFromSaved(String key, Boolean last, boolean live, boolean saved) {
        return last != null && last != live && live != saved && LockPrefs.isLocked(this, key);
    }

    private void startLockFace(String type, String packageName) {
        Intent intent = new Intent(this, LockFaceActivity.class);
        // Needed because the activity is started from a service context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("package", packageName);
        startActivity(intent);
    }
}
