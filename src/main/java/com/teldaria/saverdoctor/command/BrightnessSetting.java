/*
 * Reads and writes the system brightness through Settings.System. getLevel folds the auto mode and
 * the level into one number. setLevel writes the mode, then the level, then calls refresh so
 * listeners hear the change. startWatching observes both keys, so outside changes reach the same
 * refresh path.
 */
package com.teldaria.saverdoctor.command;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.teldaria.saverdoctor.util.BatteryUtils;

/**
 * Singleton command for the screen brightness: value is the level 0..255, or -1 for automatic.
 */
public class BrightnessSetting extends Command {
  private static BrightnessSetting instance;

  private ContentResolver resolver;

  public synchronized static BrightnessSetting getInstance(Context ctx) {
    if (instance == null) {
      instance = new BrightnessSetting(ctx);
    }
    return instance;
  }

  protected BrightnessSetting(Context ctx) {
    super(ctx);
    resolver = ctx.getContentResolver();
  }

  /**
   * True when the brightness is automatic.
   */
  @Override
  public boolean isEnabled() {
    // isEnabled also stores value, so refresh can compare both fields against their old values.
    value = getLevel();
    enabled = value == -1;
    return enabled;
  }

  public int getLevel() {
    if (BatteryUtils.isAutoBrightnessOn(resolver)) {
      return -1;
    }
    // Reached only in manual mode.
    return BatteryUtils.getScreenBrightness(resolver);
  }

  /**
   * @param level 0..255, or -1 to switch to automatic brightness
   */
  public void setLevel(int level) {
    if (level == -1) {
      // Switching to automatic leaves the stored level untouched.
      Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    } else {
      Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
      // The level is written unchecked, so callers must keep it in 0..255.
      Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, level);
    }
    // Listeners are told at once, without waiting for the observer. Because refresh notifies only
    // on an actual change, the observer's later callback finds nothing new and does not notify
    // again.
    refresh();
  }

  @Override
  void startWatching() {
    observe(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
        Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE));
  }
}
