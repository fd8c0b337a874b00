package com.teldaria.saverdoctor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SplashHandler extends Handler {
    final SplashActivity activity;
    SplashHandler(SplashActivity activity){
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The splash may have been left with back before the delay ran out.
        if (activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, BatteryTabActivity.class));
        activity.finish();
    }
}
