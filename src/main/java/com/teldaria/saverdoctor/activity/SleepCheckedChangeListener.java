package com.teldaria.saverdoctor.activity;

import android.widget.CompoundButton;

import com.teldaria.saverdoctor.ZTSaverDoctor;

class SleepCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MonitorSleeptActivity activity;
    SleepCheckedChangeListener(MonitorSleeptActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // "Do not show again": checked switches the sleep monitor off, unchecked back on.
        activity.settings.putBoolean("SLEEP_MONITOR_SHOW", !isChecked);
        ZTSaverDoctor.sleepMonitorShow = !isChecked;
    }
}
