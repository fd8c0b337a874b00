/*
 * Popup action that logs the opinion event, passes the activity to FeedbackUtils.sendFeedback and
 * then dismisses the popup.
 */
package com.teldaria.saverdoctor.activity;

import android.view.View;

import com.teldaria.saverdoctor.util.FeedbackUtils;

class OpinionClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;
    OpinionClickListener(BatteryStatusActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("ui_action", "btn_press", "opinion", null);
        FeedbackUtils.sendFeedback(activity);
        activity.popupWindow.dismiss();
    }
}
