/*
 * OK handler of the sleep dialog in MonitorSleeptActivity: it writes the activity's sleepTimeMs
 * through BatteryUtils.setSleepTime with the activity's content resolver, then finishes the
 * activity.
 */
package com.teldaria.saverdoctor.activity;

import android.content.DialogInterface;

import com.teldaria.saverdoctor.util.BatteryUtils;

class SleepNeutralClickListener implements DialogInterface.OnClickListener {
    final MonitorSleeptActivity activity;
    SleepNeutralClickListener(MonitorSleeptActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BatteryUtils.setSleepTime(activity.getContentResolver(), activity.sleepTimeMs);
        activity.finish();
    }
}
