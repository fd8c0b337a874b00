package com.teldaria.saverdoctor.command;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.teldaria.saverdoctor.util.BatteryUtils;

/**
 * Singleton command for the screen sleep time (screen-off timeout, in ms). Listeners hear the
 * timeout when it changes and, through onScreenOff, each time the screen goes to sleep.
 */
public class ScreenStateMonitor extends Command {
  private static ScreenStateMonitor instance;

  private ContentResolver resolver;

  public synchronized static ScreenStateMonitor getInstance(Context ctx) {
    if (instance == null) {
      instance = new ScreenStateMonitor(ctx);
    }
    return instance;
  }

  protected ScreenStateMonitor(Context ctx) {
    super(ctx);
    resolver = ctx.getContentResolver();
  }

  /**
   * value is the timeout; enabled is true while the screen sleeps after a timeout at all.
   */
  @Override
  public boolean isEnabled() {
    value = getTimeout();
    enabled = value > 0;
    return enabled;
  }

  public int getTimeout() {
    return BatteryUtils.getScreenOffTimeout(resolver, 30 * 1000);
  }

  public void setTimeout(int timeout) {
    BatteryUtils.setSleepTime(resolver, timeout);
    refresh();
  }

  /**
   * The screen went to sleep: reports the sleep time to the listeners.
   */
  public void onScreenOff() {
    isEnabled();
    notifyListeners();
  }

  @Override
  void startWatching() {
    observe(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT));
  }
}
