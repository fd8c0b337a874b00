package com.teldaria.saverdoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.db.ChargeRecord;
import com.teldaria.saverdoctor.db.ChargeRecordDb;
import com.teldaria.saverdoctor.estimate.TimeEstimator;
import com.teldaria.saverdoctor.notify.NotificationHelper;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.ChargeConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives ACTION_BATTERY_CHANGED while the service has it registered: stores the battery state
 * the screens and notices read, records plug and unplug, posts the charge and low-power notices
 * and hands a BatteryEvent to the registered listeners.
 */
public class BatteryReceiverManager extends BroadcastReceiver {

    private static BatteryReceiverManager instance;

    private final Context context;
    private final List<BatteryEventListener> listeners = new ArrayList<BatteryEventListener>();
    private boolean registered;
    // Set when the low-power notice was posted; cleared when the charger is plugged in.
    private boolean lowPowerShown;

    private BatteryReceiverManager(Context context) {
        this.context = context;
    }

    public static synchronized BatteryReceiverManager getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BatteryReceiverManager(app);
        }
        return instance;
    }

    /** Starts receiving battery broadcasts. */
    public void register() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
    }

    /** Stops receiving battery broadcasts. */
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public void registerListener(BatteryEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A new listener starts from the stored state; the next broadcast may be minutes away.
        AppPrefs prefs = AppPrefs.getInstance(context);
        int plugged = prefs.getInt("plugged_status", -1);
        if (plugged >= 0) {
            listener.onBatteryEvent(new BatteryEvent(plugged != 0 ? 0 : 1, prefs.getInt("battery_level", 0)));
        }
    }

    public void unregisterListener(BatteryEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppSettings settings = AppSettings.getInstance(context);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // plugged_status keeps the platform's value: 0 on battery, else the charger type.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        int lastPlugged = prefs.getInt("plugged_status", -1);
        int lastStage = prefs.getInt("battery_status", 0);
        int stage = getStage(plugged, status, level);

        prefs.putInt("battery_level", level);
        prefs.putInt("plugged_status", plugged);
        prefs.putInt("battery_status", stage);
        // While charging the time to full; 0 on battery, where the notice and screen show
        // battery_available_time instead.
        prefs.putFloat("battery_remain_time", plugged != 0 ? getMinutesToFull(level, plugged) : 0);
        // Stores battery_available_time, then refreshes the ongoing notice while SHOW_NOTITY_ICON is on.
        TimeEstimator.refresh(context);

        if (lastPlugged == 0 && plugged != 0) {
            lowPowerShown = false;
            addRecord(plugged, level);
            if (settings.getBoolean("SHOW_CHARGING_SOUND", true)) {
                playChargingSound(settings);
            }
        } else if (lastPlugged > 0 && plugged == 0) {
            addRecord(0, level);
            NotificationHelper.cancelChargeNotification(context);
            NotificationHelper.cancelFullChargeNotification(context);
        }

        if (stage == 3 && lastStage != 3) {
            NotificationHelper.showChargeCompleteNotification(context);
        } else if (stage == 6 && lastStage != 6) {
            NotificationHelper.showChargeFinishNotification(context);
        }

        if (plugged == 0 && !lowPowerShown && ZTSaverDoctor.showLowPowerNotification
                && level <= ZTSaverDoctor.lowPowerThreshold) {
            lowPowerShown = true;
            NotificationHelper.showNotification(context, context.getString(R.string.app_name),
                    context.getString(R.string.percents_text, level));
        }

        BatteryEvent event = new BatteryEvent(plugged != 0 ? 0 : 1, level);
        for (BatteryEventListener listener : new ArrayList<BatteryEventListener>(listeners)) {
            listener.onBatteryEvent(event);
        }
    }

    /**
     * The charging stage that BatteryStatusActivity shows: 1 on battery, 2 charging, 3 full
     * (level 100, still charging), 6 finished (the charger reports full), 10 plugged but not
     * charging.
     */
    private static int getStage(int plugged, int status, int level) {
        if (plugged == 0) {
            return 1;
        }
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            return 6;
        }
        if (level >= 100) {
            return 3;
        }
        return status == BatteryManager.BATTERY_STATUS_CHARGING ? 2 : 10;
    }

    /**
     * The battery's missing charge at about 1000 mA from a charger, 500 mA from USB.
     */
    private static float getMinutesToFull(int level, int plugged) {
        float capacity = ZTSaverDoctor.batteryCapacity > 0 ? ZTSaverDoctor.batteryCapacity
                : ChargeConfig.defaultCapacity;
        float current = plugged == BatteryManager.BATTERY_PLUGGED_USB ? 500f : 1000f;
        return capacity * (100 - level) / 100f / current * 60f;
    }

    /**
     * A charge record: plugged 1 with the charger type when plugged in, plugged 0 when unplugged.
     */
    private void addRecord(int plugged, int level) {
        ChargeRecordDb db = ChargeRecordDb.getInstance(context);
        ChargeRecord record = new ChargeRecord();
        Calendar c = Calendar.getInstance();
        record.year = c.get(Calendar.YEAR);
        record.month = c.get(Calendar.MONTH);
        record.day = c.get(Calendar.DAY_OF_MONTH);
        record.plugged = plugged != 0 ? 1 : 0;
        record.startLevel = level;
        record.type = plugged;
        record.timestamp = System.currentTimeMillis();
        record.count = db.getCount();
        db.insert(record);
    }

    /** Plays the chosen notification sound (DEFAULT_SOUND_VALUE), else the default one. */
    private void playChargingSound(AppSettings settings) {
        int id = settings.getInt("DEFAULT_SOUND_VALUE", ZTSaverDoctor.defaultSoundValue);
        Uri uri = id > 0 ? Uri.parse("content://media/internal/audio/media/" + id)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
