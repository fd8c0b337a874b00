package com.teldaria.saverdoctor.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the airplane mode command's listeners when the system reports a change.
 */
class AirplaneModeReceiver extends BroadcastReceiver {
  private final Command command;

  AirplaneModeReceiver(Command command) {
    this.command = command;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    command.refresh();
  }
}
