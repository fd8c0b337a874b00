/*
 * Posts and cancels the app's status-bar notifications: an ongoing charging or discharging status,
 * charge-complete and charge-finished alerts, a generic one and a test one. Each kind uses its own
 * fixed id (1 status, 2 complete, 3 finish, 4 generic, 10 test), and the cancel methods rely on
 * the same ids. The status notification reuses one shared Notification and reads battery_level,
 * plugged_status, battery_remain_time and battery_available_time from AppPrefs. Below Jelly Bean
 * MR2 it goes through NotificationManager; on later versions it becomes the foreground
 * notification of the service from ZTSaverDoctor.getService(), and stopForegroundNotification
 * undoes whichever path applies.
 */
package com.teldaria.saverdoctor.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.activity.BatteryTabActivity;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppInfoUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class NotificationHelper {

  /**
   * Shared by every showChargingStatus call, which overwrites its fields and reposts it under id
   * 1, so the status updates in place.
   */
  private static Notification cachedNotification = new Notification();

  public static void showChargingStatus(Context ctx) {
    int level, status, remainTime;
    String message;
    AppPrefs appPrefs = AppPrefs.getInstance(ctx);

    level = appPrefs.getInt("battery_level", 50);
    status = appPrefs.getInt("plugged_status", 1);
    remainTime = (int) appPrefs.getFloat("battery_remain_time", 0f);

    // When unplugged (status 0) or with no stored remaining charge time, the discharge message and
    // the available time are shown instead; plugged_status 2 with remain 0 still shows discharge.
    if (status == 0 || remainTime == 0)
    {
      message = ctx.getString(R.string.message_discharge);
      remainTime = (int) appPrefs.getFloat("battery_available_time", 0f);
    } else {
      message = ctx.getString(R.string.message_charging);
    }

    // Out-of-range levels leave the icon and level from the previous call.
    if (level >= 0 && level <= 100) {
      cachedNotification.icon = R.drawable.notification_charging_icon;
      cachedNotification.iconLevel = level;
    }

    // Ongoing plus no-clear keeps the user from dismissing it.
    cachedNotification.flags = Notification.FLAG_ONGOING_EVENT
        | Notification.FLAG_NO_CLEAR;

    Intent chargingStatusIntent = new Intent();

    RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.view_notification_charging);

    chargingStatusIntent.setClass(ctx, BatteryTabActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
        chargingStatusIntent, 0);
    rv.setTextViewText(R.id.txtMessage, message);
    // Minutes are split for display: 135 shows hours 2 and minutes 15.
    rv.setTextViewText(R.id.txtHours, "" + (remainTime / 60));
    rv.setTextViewText(R.id.txtMinutes, "" + (remainTime % 60));
    rv.setTextViewText(R.id.txtPercentage, ctx.getString(
        R.string.percents_text, level));
    cachedNotification.contentView = rv;
    cachedNotification.contentIntent = pendingIntent;
    if (AppInfoUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
          .notify(1, cachedNotification);
    } else {
      startForegroundCompat(1, cachedNotification);
    }
  }

  /**
   * Only refreshes the status notification, and only when SHOW_NOTITY_ICON is true (default true).
   */
  public static void showChargeCompleteAlert(Context ctx) {
    AppSettings appSettings = AppSettings.getInstance(ctx);
    if (appSettings.getBoolean("SHOW_NOTITY_ICON", true))
    {
      showChargingStatus(ctx);
    }
  }

  public static void showChargeCompleteNotification(Context ctx) {
    NotificationManager notificationManager = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
    AppSettings appSettings = AppSettings.getInstance(ctx.getApplicationContext());

    Intent nintent = new Intent(ctx, BatteryTabActivity.class);
    nintent.setAction("allcharge_done_notifi");
    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, nintent, 0);

    CharSequence contentText = ctx.getString(R.string.bcb_icbtn_message);
    Notification notification = new Notification(R.drawable.ic_stat_complete,
        contentText, System.currentTimeMillis());

    // Plain assignment replaces any flags the constructor set before auto-cancel is added.
    notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;

    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    // Sound plays only when enabled and the hour is 8 through 22 inclusive, so 22:45 still plays
    // and 23:00 is silent.
    if (AppSettings.getInstance(ctx).getBoolean("SHOW_COMPLETE_CHARGING_SOUND", true)) {
      Calendar c = Calendar.getInstance();
      int time = c.get(Calendar.HOUR_OF_DAY);
      // Sound only from 8 to 22 o'clock, none at night
      if (time >= 8 && time <= 22) {
        int defaultId = appSettings.getInt("DEFAULT_SOUND_VALUE", ZTSaverDoctor.defaultSoundValue);
        // A positive id selects that internal media row as the sound; otherwise, or if parsing
        // throws, the default sound is used.
        if (defaultId > 0) {
          try {
            notification.sound = Uri
                .parse("content://media/internal/audio/media/" + defaultId);
          } catch (Exception e) {
            notification.defaults |= Notification.DEFAULT_SOUND;
          }
        } else {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }

      }
    }
    String title = ctx.getString(R.string.app_name);
    notification.setLatestEventInfo(ctx, title, contentText, contentIntent);

    // Id 2 pairs with cancelChargeNotification.
    notificationManager.notify(2, notification);
  }

  public static void showChargeFinishNotification(Context ctx) {
    NotificationManager notificationManager = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
    AppSettings appSettings = AppSettings.getInstance(ctx.getApplicationContext());

    Intent nintent = new Intent(ctx, BatteryTabActivity.class);
    nintent.setAction("allcharge_done_notifi");
    // Same activity, action and request code as the charge-complete intent, so the platform hands
    // back the same PendingIntent for both.
    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, nintent, 0);

    CharSequence contentText = ctx.getString(R.string.bcb_icbtn_message2);
    Notification notification = new Notification(R.drawable.ic_stat_complete,
        contentText, System.currentTimeMillis());
    notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    if (AppSettings.getInstance(ctx).getBoolean("SHOW_COMPLETE_CHARGING_SOUND", true)) {
      Calendar c = Calendar.getInstance();
      int time = c.get(Calendar.HOUR_OF_DAY);
      if (time >= 8 && time <= 22) {
        int defaultId = appSettings.getInt("DEFAULT_SOUND_VALUE", ZTSaverDoctor.defaultSoundValue);
        if (defaultId > 0) {
          try {
            notification.sound = Uri
                .parse("content://media/internal/audio/media/" + defaultId);
          } catch (Exception e) {
            notification.defaults |= Notification.DEFAULT_SOUND;
          }
        } else {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }

      }
    }
    String title = ctx.getString(R.string.app_name);
    notification.setLatestEventInfo(ctx, title, contentText, contentIntent);

    // Id 3 pairs with cancelFullChargeNotification.
    notificationManager.notify(3,
        notification);
  }

  public static void showNotification(Context ctx, String header, String msg) {
    NotificationManager notificationManager = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);

    Intent nintent = new Intent(ctx, BatteryTabActivity.class);
    nintent.setAction("com.teldaria.saverdoctor.ACTION_LOW_POWER_SEND");
    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, nintent, 0);

    Notification notification = new Notification(R.drawable.ic_stat_complete,
        header, System.currentTimeMillis());
    // Lights, auto-cancel and alert-once are combined with default sound and lights; the header
    // serves as ticker and title.
    notification.flags = Notification.FLAG_SHOW_LIGHTS;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    notification.defaults |= Notification.DEFAULT_SOUND;
    notification.defaults |= Notification.DEFAULT_LIGHTS;

    notification.setLatestEventInfo(ctx, header, msg, contentIntent);

    notificationManager.notify(4, notification);
  }

  /**
   * startForeground is found on the service's runtime class; with no service, no such method or a
   * failed call, nothing is posted and no error reaches the caller.
   */
  private static void startForegroundCompat(int id, Notification notification) {
    // startForeground() is looked up by reflection
    Service service = ZTSaverDoctor.getService();
    if (service != null) {
      Class<?>[] startForegroundSignature = new Class[]{int.class,
          Notification.class};
      Method startForeground = null;
      try {
        startForeground = service.getClass().getMethod("startForeground",
            startForegroundSignature);
      } catch (NoSuchMethodException e) {
        return;
      }

      Object[] startForegroundArgs = new Object[2];
      startForegroundArgs[0] = Integer.valueOf(id);
      startForegroundArgs[1] = notification;
      try {
        startForeground.invoke(service, startForegroundArgs);
      } catch (InvocationTargetException e) {
      } catch (IllegalAccessException e) {
      }
    }
  }

  /**
   * Mirrors the version check in showChargingStatus: older platforms cancel id 1, newer ones call
   * stopForeground(true), which also removes the notification.
   */
  public static void stopForegroundNotification(Context ctx) {
    if (AppInfoUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
          .cancel(1);
    } else {
      Service service = ZTSaverDoctor.getService();
      if (service != null) {
        service.stopForeground(true);
      }
    }
  }

  public static void cancelChargeNotification(Context ctx) {
    NotificationManager notificationManager = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(2);

  }

  public static void cancelFullChargeNotification(Context ctx) {
    NotificationManager notificationManager = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(3);

  }

  /**
   * Test
   */
  public static void showTestNotification(Context ctx) {
    // Posts a notification with only the default sound under id 10; any exception is ignored.
    try {
      NotificationManager manager = (NotificationManager) ctx
          .getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification = new Notification();
      notification.defaults |= Notification.DEFAULT_SOUND;

      manager.notify(10, notification);
    } catch (Exception e) {
    }
  }

}
