package com.teldaria.saverdoctor.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.teldaria.saverdoctor.activity.MemoryBoostActivity;
import com.teldaria.saverdoctor.model.ProcessItem;
import com.teldaria.saverdoctor.prefs.AppSettings;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Kills background apps, keeps the user's ignore list and runs the auto clean.
 */
public class AppCleanUtils {

    private static final String TAG = "AppCleanUtils";
    private static final String KEY_IGNORED_APPS = "IGNORED_APPS";
    /** Period of the auto clean while AUTO_CLEAN is on. */
    private static final long CLEAN_INTERVAL = 30 * 60 * 1000L;

    private static AppCleanUtils instance;
    /** Memory of the processes that the last clean killed, in bytes. */
    private static volatile long freedBytes;

    private final Context context;
    private final ActivityManager activityManager;
    private final AppSettings settings;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable autoClean = new Runnable() {
        @Override
        public void run() {
            if (settings.getBoolean("AUTO_CLEAN", false)) {
                Logger.log(TAG, "auto clean: " + cleanAll());
            }
            handler.postDelayed(this, CLEAN_INTERVAL);
        }
    };

    private AppCleanUtils(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.settings = AppSettings.getInstance(context);
    }

    public static synchronized AppCleanUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppCleanUtils(app);
        }
        return instance;
    }

    /**
     * Runs the auto clean every CLEAN_INTERVAL; each run cleans only while AUTO_CLEAN is on.
     */
    public void scheduleClean() {
        handler.removeCallbacks(autoClean);
        handler.postDelayed(autoClean, CLEAN_INTERVAL);
    }

    /**
     * Asks for root through su; without su this only logs.
     */
    public void requestRoot() {
        try {
            Process su = Runtime.getRuntime().exec("su");
            OutputStream os = su.getOutputStream();
            os.write("exit\n".getBytes());
            os.close();
            su.waitFor();
        } catch (Exception e) {
            Logger.log(TAG, "requestRoot: " + e);
        }
    }

    /**
     * Apps listed by the boost but not selected: the home screens and the input method.
     */
    public ArrayList<String> getWhitelist() {
        ArrayList<String> list = new ArrayList<String>();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(home, 0)) {
            list.add(ri.activityInfo.packageName);
        }
        String ime = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName imeName = ime == null ? null : ComponentName.unflattenFromString(ime);
        if (imeName != null) {
            list.add(imeName.getPackageName());
        }
        return list;
    }

    /**
     * Processes never listed nor killed: the user's ignored apps and this app.
     */
    public ArrayList<String> getIgnoredProcesses() {
        ArrayList<String> list = getIgnoredApps();
        list.add(context.getPackageName());
        return list;
    }

    /** Package names of the user's ignore list. */
    public ArrayList<String> getIgnoredApps() {
        String saved = settings.getString(KEY_IGNORED_APPS, "");
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(saved)) {
            list.addAll(Arrays.asList(saved.split(",")));
        }
        return list;
    }

    public void saveIgnoredApps(List<String> apps) {
        settings.putString(KEY_IGNORED_APPS, TextUtils.join(",", apps));
    }

    /**
     * Kills the background processes of the selected items and records their memory as freed.
     * Returns how many were killed.
     */
    public int killProcesses(List<ProcessItem> items) {
        long bytes = 0;
        int count = 0;
        for (ProcessItem item : items) {
            if (item.selected) {
                activityManager.killBackgroundProcesses(item.getPackageName());
                bytes += item.getMemory();
                count++;
            }
        }
        freedBytes = bytes;
        Logger.log(TAG, "killed " + count + ", freed " + bytes);
        return count;
    }

    /**
     * Cleans what the boost selects by default (its own scan). Returns how many apps were killed.
     */
    public int cleanAll() {
        ArrayList<ProcessItem> items = new ArrayList<ProcessItem>();
        MemoryBoostActivity.scanProcesses(context, items);
        MemoryBoostActivity.updateProcessMemory(activityManager, items);
        return killProcesses(items);
    }

    /** Memory freed by the last clean of count apps, for msg_clean_result. */
    public static String getFreedMemory(int count) {
        return String.format("%.1fMB", count > 0 ? freedBytes / 1048576f : 0f);
    }

    /** Number of apps cleaned, for msg_clean_result. */
    public static int getFreedCount(int count) {
        return count;
    }
}
