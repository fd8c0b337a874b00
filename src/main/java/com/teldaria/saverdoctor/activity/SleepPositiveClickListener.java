package com.teldaria.saverdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SleepPositiveClickListener implements DialogInterface.OnClickListener {
    final MonitorSleeptActivity activity;
    SleepPositiveClickListener(MonitorSleeptActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button is "go to settings": opens the display settings, then closes.
        activity.startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
        activity.finish();
    }
}
