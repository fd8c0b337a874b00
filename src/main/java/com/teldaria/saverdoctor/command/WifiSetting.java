package com.teldaria.saverdoctor.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Singleton command for the Wi-Fi switch.
 */
public class WifiSetting extends Command {
  private static WifiSetting instance;

  private WifiManager wifiManager;

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      refresh();
    }
  };

  public synchronized static WifiSetting getInstance(Context ctx) {
    if (instance == null) {
      instance = new WifiSetting(ctx);
    }
    return instance;
  }

  protected WifiSetting(Context ctx) {
    super(ctx);
    wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }

  @Override
  public boolean isEnabled() {
    // True only once Wi-Fi is fully on; enabling and disabling read as off.
    enabled = wifiManager.isWifiEnabled();
    value = enabled ? 1 : 0;
    return enabled;
  }

  @Override
  public boolean setEnabled(boolean enabled) {
    // The switch completes later; listeners hear of it through WIFI_STATE_CHANGED.
    return wifiManager.setWifiEnabled(enabled);
  }

  @Override
  void startWatching() {
    context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
  }

  @Override
  void stopWatching() {
    context.unregisterReceiver(receiver);
  }
}
