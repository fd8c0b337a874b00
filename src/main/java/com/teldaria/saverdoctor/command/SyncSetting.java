package com.teldaria.saverdoctor.command;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Singleton command for the master auto-sync switch.
 */
public class SyncSetting extends Command {
  private static SyncSetting instance;

  public synchronized static SyncSetting getInstance(Context ctx) {
    if (instance == null) {
      instance = new SyncSetting(ctx);
    }
    return instance;
  }

  protected SyncSetting(Context ctx) {
    super(ctx);
  }

  @Override
  public boolean isEnabled() {
    enabled = ContentResolver.getMasterSyncAutomatically();
    value = enabled ? 1 : 0;
    return enabled;
  }

  @Override
  public boolean setEnabled(boolean enabled) {
    ContentResolver.setMasterSyncAutomatically(enabled);
    return true;
  }
}
