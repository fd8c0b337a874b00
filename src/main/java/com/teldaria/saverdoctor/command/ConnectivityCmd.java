/*
 * Singleton wrapper for the mobile data switch. isEnabled reads the state through BatteryUtils and
 * mirrors it into value as 1 or 0. setEnabled picks the platform call by SDK level and reports
 * failure as false after logging it. setEnabled does not refresh; Command.toggle does that after
 * calling it.
 */
package com.teldaria.saverdoctor.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.util.Logger;

import java.lang.reflect.Method;

/**
 * Singleton command for the mobile data switch.
 */
public class ConnectivityCmd extends Command {
  private static ConnectivityCmd instance;

  /**
   * Synchronized, so two first calls cannot both create an instance.
   */
  public synchronized static ConnectivityCmd getInstance(Context ctx) {
    if (instance == null) {
      instance = new ConnectivityCmd(ctx);
    }
    return instance;
  }

  protected ConnectivityCmd(Context ctx) {
    super(ctx);
  }

  @Override
  public boolean isEnabled() {
    enabled = BatteryUtils.isMobileDataOn(context.getApplicationContext());
    value = enabled ? 1 : 0;
    return enabled;
  }

  /**
   * From SDK 26 through TelephonyManager.setDataEnabled, before through the hidden
   * ConnectivityManager.setMobileDataEnabled. False when the platform refuses.
   */
  @Override
  public boolean setEnabled(boolean enabled) {
    Context app = context.getApplicationContext();
    try {
      // Example: SDK 26 or higher takes the TelephonyManager branch, while SDK 25 falls through to
      // reflection.
      if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.O) {
        ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
      } else {
        // getDeclaredMethod finds the method even when it is not public, and setAccessible lifts
        // the access check before invoke.
        Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
        method.setAccessible(true);
        method.invoke(app.getSystemService(Context.CONNECTIVITY_SERVICE), enabled);
      }
      return true;
    } catch (Exception e) {
      // Any failure, whether a missing method, a refused permission or a reflection error, is
      // logged and reported as false.
      Logger.log("ConnectivityCmd", "setEnabled: " + e);
      return false;
    }
  }
}
