package com.teldaria.saverdoctor.command;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.Logger;

/**
 * Singleton command for GPS: the location mode from SDK 19, the allowed location providers before.
 */
public class GpsSetting extends Command {
  private static GpsSetting instance;

  private ContentResolver resolver;

  public synchronized static GpsSetting getInstance(Context ctx) {
    if (instance == null) {
      instance = new GpsSetting(ctx);
    }
    return instance;
  }

  protected GpsSetting(Context ctx) {
    super(ctx);
    resolver = ctx.getContentResolver();
  }

  /**
   * Reads the present state, so the toggle that follows flips from it.
   */
  public void prepare() {
    isEnabled();
  }

  @Override
  public boolean isEnabled() {
    if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
      enabled = Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE,
          Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    } else {
      enabled = Settings.Secure.isLocationProviderEnabled(resolver, LocationManager.GPS_PROVIDER);
    }
    value = enabled ? 1 : 0;
    return enabled;
  }

  /**
   * Writing the secure setting needs WRITE_SECURE_SETTINGS; without it the location settings
   * page opens and false is returned.
   */
  @Override
  public boolean setEnabled(boolean enabled) {
    try {
      if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, enabled
            ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
      } else {
        Settings.Secure.setLocationProviderEnabled(resolver, LocationManager.GPS_PROVIDER, enabled);
      }
      return true;
    } catch (SecurityException e) {
      Logger.log("GpsSetting", e.getMessage());
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return false;
    }
  }

  @Override
  void startWatching() {
    observe(Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE),
        Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
  }
}
