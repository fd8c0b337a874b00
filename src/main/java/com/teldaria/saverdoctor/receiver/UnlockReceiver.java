package com.teldaria.saverdoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.service.ZTSaverDoctorService;

/**
 * At boot (declared in the manifest) starts the service when AUTO_STARTUP is on. Registered by
 * the service, brings the battery state and estimates up to date when the user unlocks.
 */
public class UnlockReceiver extends BroadcastReceiver {

    public void register(Context ctx) {
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (AppSettings.getInstance(ctx).getBoolean("AUTO_STARTUP", true)) {
                ctx.startService(new Intent(ctx, ZTSaverDoctorService.class));
            }
            return;
        }
        // The last battery broadcast is sticky: handle it again with the present settings.
        Intent battery = ctx.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            BatteryReceiverManager.getInstance(ctx).onReceive(ctx, battery);
        }
    }
}
