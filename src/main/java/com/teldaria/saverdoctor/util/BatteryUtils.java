/*
 * Static helpers for the device state the app estimates from and switches: system settings,
 * radios, ringer and vibration, battery capacity, notification sounds, image files and installed
 * packages. Most take the context, resolver or AudioManager they need as an argument.
 * isPowerSavingOn, isAirplaneModeOn, isWifiAvailable and the SDK 26+ path of isDataEnabled instead
 * take their context from ModeManager through appContext. The class holds no state beyond its
 * constants.
 */
package com.teldaria.saverdoctor.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.prefs.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the device settings the app estimates from and switches.
 */
public class BatteryUtils {

    private static final String TAG = "BatteryUtils";
    private static final String LOCKER_PACKAGE = "com.teldaria.locker";

    /** Application context for the calls that take none. */
    private static Context appContext() {
        // The methods that use this depend on ModeManager already holding a context, not on any
        // argument.
        return ModeManager.getInstance().getContext();
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Automatic brightness exists from SDK 8. */
    public static boolean isBrightnessAdjustable() {
        // FROYO is SDK level 8.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Capacity in mAh from the platform's power profile, or ChargeConfig.defaultCapacity when it
     * cannot be read.
     */
    public static float getBatteryCapacity(Context ctx) {
        try {
            // Builds the platform's internal PowerProfile by reflection. A missing class,
            // constructor or method, or a failed cast, all land in the catch and return the
            // default.
            Object profile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(ctx);
            Object capacity = profile.getClass().getMethod("getAveragePower", String.class)
                    .invoke(profile, "battery.capacity");
            // getAveragePower returns a double, so the result is unboxed as Double. For example,
            // 3000.0 becomes 3000f.
            return ((Double) capacity).floatValue();
        } catch (Exception e) {
            Logger.error(TAG, "power profile: " + e);
            return ChargeConfig.defaultCapacity;
        }
    }

    /** Clears the battery state that the receiver stores. */
    public static void resetBatteryStats(Context ctx) {
        // With these keys gone, BatteryReceiverManager reads plugged_status as -1. Its next
        // broadcast then records no plug or unplug, and registerListener replays nothing until
        // that broadcast arrives.
        AppPrefs prefs = AppPrefs.getInstance(ctx);
        prefs.remove("battery_level");
        prefs.remove("plugged_status");
        prefs.remove("battery_status");
        prefs.remove("battery_remain_time");
        prefs.remove("battery_available_time");
    }

    public static boolean isPowerSavingOn(ContentResolver resolver) {
        // Below Lollipop this returns false without asking PowerManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && ((PowerManager) appContext().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    public static int getScreenBrightness(ContentResolver resolver) {
        // Returns 128 when the setting has no stored value.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static boolean isAutoBrightnessOn(ContentResolver resolver) {
        // A missing mode counts as manual, so the result is false.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static int getScreenOffTimeout(ContentResolver resolver, int def) {
        // The timeout is in milliseconds; def is returned when it is unset.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, def);
    }

    public static void setSleepTime(ContentResolver resolver, int timeoutMs) {
        // Writing Settings.System requires this app to hold permission to modify system settings;
        // otherwise the platform throws SecurityException.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeoutMs);
    }

    public static boolean isHapticFeedbackOn(ContentResolver resolver) {
        // Only a stored 1 counts as on; a missing value reads as 0.
        return Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    public static boolean isAutoSyncOn(ContentResolver resolver) {
        // Reads the global master auto-sync switch that covers all accounts.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean isAirplaneModeOn() {
        // Only a stored 1 counts as on; a missing value reads as off.
        return Settings.System.getInt(appContext().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    public static boolean isWifiAvailable() {
        // Checks only that a Wi-Fi service exists, not whether Wi-Fi is switched on.
        return appContext().getSystemService(Context.WIFI_SERVICE) != null;
    }

    public static boolean isWifiEnabled(Context ctx) {
        return ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .isWifiEnabled();
    }

    public static boolean isMobileDataOn(Context ctx) {
        // From SDK 26 this asks TelephonyManager; earlier versions go through the
        // ConnectivityManager path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        }
        return isDataEnabled((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Mobile data switch; before SDK 26 through the hidden getMobileDataEnabled. */
    public static boolean isDataEnabled(ConnectivityManager manager) {
        // From SDK 26 this hands off to isMobileDataOn, which on those versions asks
        // TelephonyManager directly, so the two methods do not call each other again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isMobileDataOn(appContext());
        }
        try {
            // A reflection failure of any kind returns false, so false can mean either off or
            // unknown.
            return (Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled").invoke(manager);
        } catch (Exception e) {
            Logger.error(TAG, "getMobileDataEnabled: " + e);
            return false;
        }
    }

    public static boolean hasBluetooth() {
        // A null default adapter means the device has no Bluetooth hardware.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothOn() {
        // getDefaultAdapter() returns null on devices without Bluetooth, so this relies on
        // hasBluetooth() being true.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /** The ringer's vibrate setting: 0 off, 1 on, 2 only when silent. */
    public static int getVibrateMode(AudioManager audioManager) {
        return audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    }

    public static boolean isVibrateOn(AudioManager audioManager) {
        // True in vibrate mode, or in normal mode with ringer vibration set to ON. Normal mode
        // with ONLY_SILENT gives false, and silent mode gives false.
        int ringer = audioManager.getRingerMode();
        return ringer == AudioManager.RINGER_MODE_VIBRATE || (ringer == AudioManager.RINGER_MODE_NORMAL
                && getVibrateMode(audioManager) == AudioManager.VIBRATE_SETTING_ON);
    }

    public static boolean isRingerSilent(AudioManager audioManager) {
        // Vibrate mode also counts as silent here, because anything other than normal returns
        // true.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * mode 0 silence, 1 vibrate, 2 sound, 3 sound and vibrate (as RingerModeCmd reads them).
     */
    public static void setSoundMode(AudioManager audioManager, int mode) {
        // Vibration mapping: mode 0 gives OFF, mode 2 gives ONLY_SILENT (no vibration while the
        // ringer sounds), modes 1 and 3 give ON. Mode 3 therefore becomes ON with a normal ringer,
        // meaning sound plus vibration.
        int vibrate = mode == 0 ? AudioManager.VIBRATE_SETTING_OFF
                : mode == 2 ? AudioManager.VIBRATE_SETTING_ONLY_SILENT : AudioManager.VIBRATE_SETTING_ON;
        // Ringer and notification vibration are both set to the same value.
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrate);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, vibrate);
        // Ringer mapping: 0 gives silent, 1 gives vibrate, 2 and 3 give normal.
        audioManager.setRingerMode(mode == 0 ? AudioManager.RINGER_MODE_SILENT
                : mode == 1 ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Fills map with the notification sounds: title to media id (content://media/internal/audio/media/id).
     */
    public static void loadSoundValues(Context ctx, Map<String, Integer> map) {
        // The id stored for each title is the one that BatteryReceiverManager.playChargingSound
        // appends to the internal audio media path.
        RingtoneManager manager = new RingtoneManager(ctx);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        // With no cursor the map is left as it was.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            // Titles are the keys, so when two sounds share a title the later row's id wins.
            map.put(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                    cursor.getInt(RingtoneManager.ID_COLUMN_INDEX));
        }
        cursor.close();
    }

    /**
     * Directory for the share image, ending in a separator; null without external storage.
     */
    public static String getImageDirectory() {
        // Callers must handle null, which is returned when external storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "SaverDoctor");
        // mkdirs has no effect when the directory already exists, and its result is not checked.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.error(TAG, "saveBitmap: " + e);
        }
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // The package counts as installed if the package manager can resolve its info.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context ctx, String packageName) {
        try {
            // Returns 0 when the package is absent, so 0 also means not installed.
            return ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static List<ResolveInfo> queryActivities(PackageManager pm, Intent intent) {
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * Opens the locker's store page, in the market app when one is installed, else on the web; with
     * neither, a toast says so.
     */
    public static void downloadLocker(Activity activity) {
        // Tries the market scheme first. If no activity resolves it, the data is switched to the
        // web store page. If starting still fails, the toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LOCKER_PACKAGE));
        if (queryActivities(activity.getPackageManager(), intent).isEmpty()) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + LOCKER_PACKAGE));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the app's process once its main screen has finished.
     */
    public static void finishCleanup(Context ctx) {
        Logger.log(TAG, "finish " + ctx.getPackageName());
        // Killing this app's own pid ends the whole process at once; the context is only used for
        // the log line.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
