/*
 * Popup action that logs the Facebook share event, hands off to AboutActivity.openFacebook and
 * then dismisses the activity's popup.
 */
package com.teldaria.saverdoctor.activity;

import android.view.View;

class FacebookShareClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;
    FacebookShareClickListener(BatteryStatusActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("ui_action", "btn_press", "share_facebook", null);
        AboutActivity.openFacebook(activity);
        activity.popupWindow.dismiss();
    }
}
