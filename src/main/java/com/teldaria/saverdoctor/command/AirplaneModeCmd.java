package com.teldaria.saverdoctor.command;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.Logger;

/**
 * Singleton command that mirrors the airplane mode system setting and reports its changes to
 * listeners.
 */
public class  AirplaneModeCmd extends Command {
  private static AirplaneModeCmd instance;

  private ContentResolver resolver;

  private BroadcastReceiver receiver = new AirplaneModeReceiver(this);

  /**
   * Retrieve singleton instance
   */
  public synchronized static AirplaneModeCmd getInstance(Context ctx) {
   // The first caller's context is kept for the life of the instance.
   if (instance == null) {
     instance = new AirplaneModeCmd(ctx);
   }
   return instance;
  }
  /**
   * Retrieve instance of this command.
   *
   * @param context Context of the command.
   */
  protected AirplaneModeCmd(Context context) {
    super(context);
    resolver = context.getContentResolver();
  }

  /**
   * Returns true if the switch is on, false otherwise.
   *
   * @return true if the switch is on, false otherwise.
   */
  @Override
  public boolean isEnabled() {
    int state = 0;
    try {
      // A missing setting leaves state at 0, so it reads as disabled.
      state = Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON);
    } catch (Settings.SettingNotFoundException e) {
      // A missing setting is treated as disabled.
      Logger.log("AirplaneModeCmd", e.getMessage());
    }

    // Only the value 1 counts as on; enabled and value are updated together.
    enabled = state == 1;
    value = state == 1 ? 1 : 0;
    return enabled;
  }

  /**
   * Set the state for this command.
   *
   * @param enabled true to enabled command. false to disabled command.
   */
  @Override
  public boolean setEnabled(boolean enabled) {
    boolean status = true;
    // Only deal with the Airplane mode state if the platform is Jelly Bean or older.
    if (AppInfoUtils.getSdkVersion() <= Build.VERSION_CODES.JELLY_BEAN) {
      Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
      // And broadcast the change.
      Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
      i.putExtra("state", enabled);
      context.sendBroadcast(i);
    } else {
      // Inform the command failed.
      status = false;
    }
    return status;
  }

  /**
   * Apps may write the airplane mode setting only up to Jelly Bean.
   */
  @Override
  public boolean canToggle() {
    return AppInfoUtils.getSdkVersion() <= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Open the airplane mode setting page.
   */
  public void openSettings() {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    // NEW_TASK is needed because the stored context may not be an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Fall back to the main settings page.
      intent.setAction(Settings.ACTION_SETTINGS);
      try {
        context.startActivity(intent);
      } catch (Exception e2) {
      }
    }
  }

  /**
   * Register an observer to the airplane mode state.
   *
   * @param listener Receives the airplane mode state.
   */
  @Override
  public void register(CommandListener listener) {
    super.register(listener);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

    // The receiver stays registered until the last listener unregisters.
    context.registerReceiver(receiver, intentFilter);
  }

  /**
   * Unregister an observer from the airplane mode state. This call will remove the internal receiver if this is the last observer.
   *
   * @param listener Already registered listener.
   */
  @Override
  public void unregister(CommandListener listener) {
    super.unregister(listener);

    if (listeners.size() == 0) {
      // When there is no more listeners, we unregister the receiver
      try {
        // Unregistering a receiver that is not registered throws, so the error is ignored.
        context.unregisterReceiver(receiver);
      } catch (Exception e) {
      }
    }
  }
}
