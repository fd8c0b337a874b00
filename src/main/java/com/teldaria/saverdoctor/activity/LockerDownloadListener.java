/*
 * Click listener for the locker download button on RecommendActivity: it logs a "download_locker"
 * button press to analytics, then hands the activity to BatteryUtils.downloadLocker.
 */
package com.teldaria.saverdoctor.activity;

import android.view.View;

import com.teldaria.saverdoctor.analytics.Analytics;
import com.teldaria.saverdoctor.util.BatteryUtils;

class LockerDownloadListener implements View.OnClickListener{

    final RecommendActivity activity;
    LockerDownloadListener(RecommendActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Analytics.getInstance(activity.getApplicationContext()).trackEvent("ui_action", "btn_press", "download_locker", null);
        BatteryUtils.downloadLocker(activity);
    }

}
