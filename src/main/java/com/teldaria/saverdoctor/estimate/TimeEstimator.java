/*
 * Estimates remaining battery time in minutes from a capacity-based base time plus a penalty built
 * from current device settings. updateBaseTime must run first to set the static baseMinutes, which
 * otherwise stays 0; getAvailableTime then adds computeUsagePenalty, scales by the stored battery
 * level and saves the result under battery_available_time, where NotificationHelper reads it for
 * the discharge display. refresh recomputes that value and then reposts the status notification.
 */
package com.teldaria.saverdoctor.estimate;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.command.ConnectivityCmd;
import com.teldaria.saverdoctor.notify.NotificationHelper;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.util.ChargeConfig;

public class TimeEstimator {

  private static float baseMinutes = 0;

  public static void updateBaseTime(Context ctx)
  {
    // A capacity of zero or less falls back to the configured default.
    float charge = BatteryUtils.getBatteryCapacity(ctx);
    if (charge<=0)
      charge = ChargeConfig.defaultCapacity;
    // Example: capacity 3000 with discharge rate 250 gives 3000 / 250 * 60 = 720.
    baseMinutes = charge / ChargeConfig.dischargeRate*60;
    // On first run the base is scaled by 16 / usageFactor squared: 4 leaves it unchanged, 2
    // multiplies it by 4, 8 divides it by 4.
    if (ZTSaverDoctor.isFirstRun)
      baseMinutes = 16f / ((float) AppInfoUtils.usageFactor * AppInfoUtils.usageFactor) * baseMinutes;
  }

  public static float getAvailableTime(Context ctx){
    AppPrefs appPrefs = AppPrefs.getInstance(ctx);

    // calculate available time
    final float result = baseMinutes + computeUsagePenalty(ctx);
    // With no stored level, 50 percent is assumed.
    int battery = appPrefs.getInt("battery_level", 50);
    // Example: base plus penalty of 600 at level 40 gives 240.
    float time = result * battery / 100;
    // The estimate is capped at 5760 before it is saved.
    if (time > 5760) time = 5760;
    appPrefs.putFloat("battery_available_time", time);

    return time;
  }

  private static float computeUsagePenalty(Context ctx)
  {
    // Positive amounts add time and negative ones remove it.
    float penalty = 0;
    final AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    final ContentResolver contentResolver = ctx.getContentResolver();

    // Bonus when the power-saving setting is on
    if (BatteryUtils.isPowerSavingOn(contentResolver))
      penalty += 300;

    // The higher the brightness, the faster the battery drains
    int brightness = BatteryUtils.getScreenBrightness(contentResolver);
    // Manual brightness removes up to 150 in proportion to the 0 to 255 level, so 255 removes 150
    // and 51 removes 30; automatic brightness always removes the full 150.
    if (!BatteryUtils.isAutoBrightnessOn(contentResolver))
      penalty -= 150 * brightness / 255f;
    else
      penalty -= 150;

    // Screen off time plays some part
    int screenoffTimeout = BatteryUtils.getScreenOffTimeout(contentResolver,30000);
    // A timeout of 30000 or less adds 150.
    if (screenoffTimeout <= 30000)
      penalty += 150;

    // Each connection that is switched off adds some time
    if (!ConnectivityCmd.getInstance(ctx).isEnabled())
      penalty += 300;

    if (!BatteryUtils.isMobileDataOn(ctx))
      penalty += 300;


    // Higher volume means more battery drain.
    int volume = 0;
    int maxVolume = 1;
    if(BatteryUtils.isHoneycombOrLater())
    {
      // When notification volume is not linked to ring volume (setting 0), the setting is written
      // as 1 for the read and then set back to 0; both branches read the notification stream.
      if( Settings.System.getInt(
              contentResolver,"notifications_use_ring_volume", 0) == 0 )
      {
        //not synchronize
        Settings.System.putInt( contentResolver,"notifications_use_ring_volume", 1);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        Settings.System.putInt( contentResolver,"notifications_use_ring_volume", 0);
      }else{
        //linked
        volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
      }
    }else{
      volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
      maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }
    // Up to 50 is removed by the volume fraction: 7 of 15 removes about 23.3.
    penalty -= (float)volume / maxVolume * 50f;

    if(!BatteryUtils.hasBluetooth() || !BatteryUtils.isBluetoothOn())
      penalty += 150;

    if(!BatteryUtils.isAutoSyncOn(contentResolver))
      penalty += 150;

    if(BatteryUtils.getVibrateMode(audioManager) == 0)
      penalty += 50;

    if ( !BatteryUtils.isHapticFeedbackOn(ctx.getContentResolver()) )
      penalty += 50;

    // First run scales the penalty by 4 / usageFactor: 2 doubles it, 4 leaves it unchanged.
    if (ZTSaverDoctor.isFirstRun)
      penalty = penalty * (4f / AppInfoUtils.usageFactor);

    return penalty;
  }

  /**
   * Refresh
   */
  public static void refresh(Context ctx)
  {
    // Computing first matters because the status notification reads the battery_available_time
    // value stored here.
    getAvailableTime(ctx);
    NotificationHelper.showChargeCompleteAlert(ctx);
  }
}
