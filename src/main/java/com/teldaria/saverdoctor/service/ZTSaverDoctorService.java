/*
 * Long-running background service that keeps battery, sleep and unlock receivers registered and
 * subscribes itself as a CommandListener to ScreenStateMonitor, whose onSettingChanged callback
 * brings in new screen-off latencies. onCreate registers every listener and reads the current
 * system screen-off timeout. onDestroy unregisters them and immediately asks the system to start
 * the service again, and onStartCommand returns START_STICKY. When ZTSaverDoctor.sleepMonitorShow
 * is on and a new latency exceeds ZTSaverDoctor.sleepMonitorValue, the service opens
 * MonitorSleeptActivity at most once per calendar day and records the time it did so in
 * AppSettings.
 */
package com.teldaria.saverdoctor.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.activity.MonitorSleeptActivity;
import com.teldaria.saverdoctor.command.Command;
import com.teldaria.saverdoctor.command.CommandListener;
import com.teldaria.saverdoctor.command.ScreenStateMonitor;
import com.teldaria.saverdoctor.receiver.BatteryReceiverManager;
import com.teldaria.saverdoctor.receiver.SleepReceiver;
import com.teldaria.saverdoctor.receiver.UnlockReceiver;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppInfoUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public final class ZTSaverDoctorService extends Service implements CommandListener {
    /**
     * Loaded in onCreate before anything is registered, because onSettingChanged reads and writes
     * the last-shown timestamp through it.
     */
    private AppSettings appSettings = null;
    /**
     * Singleton from BatteryReceiverManager. Unlike the other three listeners, releaseReceivers
     * unregisters it without a null check and does not clear it afterwards.
     */
    private BatteryReceiverManager batteryReceiver;
    private SleepReceiver screenReceiver;
    private UnlockReceiver unlockReceiver;
    private ScreenStateMonitor screenMonitor;
    /**
     * Last known screen-off timeout in milliseconds. It starts from the system setting in onCreate
     * and is then overwritten by each onSettingChanged call, so the activity always receives the
     * value from before the newest change.
     */
    private int screenTimeout;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ZTSaverDoctor.setService runs only on API 18 and above. Below 18 the service goes foreground
        // at the end of onCreate instead.
        if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ZTSaverDoctor.setService(this);
        }
        
        appSettings = AppSettings.getInstance(getApplicationContext());

        batteryReceiver = BatteryReceiverManager.getInstance(getApplicationContext());
        batteryReceiver.register();
        screenReceiver = new SleepReceiver();
        screenReceiver.register(getApplicationContext());
        unlockReceiver = new UnlockReceiver();
        unlockReceiver.register(getApplicationContext());
        screenMonitor = ScreenStateMonitor.getInstance(getApplicationContext());
        // From this call on, ScreenStateMonitor may call onSettingChanged on this service.
        screenMonitor.register(this);
        try {
            // If the setting is missing, the 30 s default is used. If the read throws, the field
            // stays 0.
            screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppInfoUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 65536 is the notification id handed through to startForeground.
            startForegroundCompat(65536);
        }
    }

    /**
     * Looks up startForeground(int, Notification) by reflection on the runtime class and calls it
     * with the id and a new empty Notification. If the method is not found, nothing happens, and
     * invocation failures are swallowed.
     */
    private void startForegroundCompat(int id) {
        // Use reflection to support different api levels.
        Method startForeground;
        Object[] startForegroundArgs = new Object[2];

        try {
            startForeground = getClass().getMethod("startForeground", new Class[]{int.class, Notification.class});

        } catch (NoSuchMethodException e) {
            startForeground = null;
        }

        if (startForeground != null) {
            startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = new Notification();
            try {
                startForeground.invoke(this, startForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
            } catch (IllegalAccessException e) {
                // Should not happen.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // start intent is not used here anyway.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Everything registered in onCreate is released before the restart request, so the next
        // instance's onCreate registers fresh ones.
        releaseReceivers();
        Intent intent = new Intent(this, ZTSaverDoctorService.class);
        startService(intent);
    }

    /**
     * After the first call, screenReceiver, unlockReceiver and screenMonitor are null and later
     * calls skip them, while batteryReceiver is unregistered on every call.
     */
    private void releaseReceivers() {
        batteryReceiver.unregister();
        if (screenReceiver != null) {
            screenReceiver.unregister(getApplicationContext());
            screenReceiver = null;
        }
        if (unlockReceiver != null) {
            unlockReceiver.unregister(getApplicationContext());
            unlockReceiver = null;
        }

        if (screenMonitor != null) {
            screenMonitor.unregister(this);
            screenMonitor = null;
        }
    }

    /**
     * command and asleep are not used. Example: with sleepMonitorValue 60000, a last show
     * yesterday and latencyMillis 120000, the activity opens with the old timeout, the current
     * time is stored, and screenTimeout becomes 120000. A second change to 300000 on the same day
     * only updates screenTimeout.
     */
    @Override
    public void onSettingChanged(Command command, boolean asleep, int latencyMillis) {
        // if screen latency time > sleepMonitorValue, show monitor sleep time activity
        if (ZTSaverDoctor.sleepMonitorShow) {// open this monitor
            // The default 0 means never shown; it lands in a 1969 or 1970 date, so its year
            // differs from the current one and the day check passes.
            long monitorShowTime = appSettings.getLong("SLEEP_MONITOR_SHOW_TODAY", 0L);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(monitorShowTime);
            int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            int todayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

            // Day and year are compared, so the monitor appears at most once per calendar day.
            if (latencyMillis > ZTSaverDoctor.sleepMonitorValue && (dayOfYear != todayOfYear
                    || cal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR))) {
                Intent intent = new Intent(getApplicationContext(), MonitorSleeptActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_SLEEP_TIME", screenTimeout);
                startActivity(intent);
                // remember that the monitor was shown today
                appSettings.putLong("SLEEP_MONITOR_SHOW_TODAY", System.currentTimeMillis());
            }
        }
        // Runs on every callback, whether or not the monitor is enabled or shown.
        screenTimeout = latencyMillis;
    }
}
