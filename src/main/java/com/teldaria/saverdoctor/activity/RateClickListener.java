/*
 * Popup action for rating. It logs the event and opens this app's store page by its own package
 * name through the market scheme. It dismisses the popup whatever the outcome.
 */
package com.teldaria.saverdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;

class RateClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;
    RateClickListener(BatteryStatusActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("ui_action", "btn_press", "rate", null);
        String id = activity.getPackageName();
        try {
            // The market scheme needs an installed store app; with none, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead, and with no browser either, the toast.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            } catch (ActivityNotFoundException noBrowser) {
                Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        activity.popupWindow.dismiss();
    }
}
