package com.teldaria.saverdoctor.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the ringer mode command's listeners when the ringer or vibrate setting changes.
 */
class RingerModeReceiver extends BroadcastReceiver {
  private final Command command;

  RingerModeReceiver(Command command) {
    this.command = command;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    command.refresh();
  }
}
