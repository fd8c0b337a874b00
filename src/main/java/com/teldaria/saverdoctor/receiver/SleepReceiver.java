package com.teldaria.saverdoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teldaria.saverdoctor.command.ScreenStateMonitor;

/**
 * When the screen goes to sleep, has ScreenStateMonitor report the sleep time to its listeners
 * (the service's sleep monitor).
 */
public class SleepReceiver extends BroadcastReceiver {

    public void register(Context ctx) {
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ScreenStateMonitor.getInstance(ctx).onScreenOff();
    }
}
