/*
 * Popup action that logs an analytics event, then starts an ACTION_SEND intent typed
 * message/rfc822 so email clients can take the share text. It closes the popup whether or not an
 * app was found. shareText is also used by the Twitter and Weibo listeners, so changing it changes
 * what each of them sends.
 */
package com.teldaria.saverdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;

class EmailShareClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;
    EmailShareClickListener(BatteryStatusActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("ui_action", "btn_press", "share_email", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, shareText(activity));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
        activity.popupWindow.dismiss();
    }

    /** The text the popup's shares send. */
    static String shareText(Context c) {
        // The alert text and a comma come first, then the share string with the link filled in as
        // its format argument.
        return c.getString(R.string.alert_text) + ","
                + c.getString(R.string.wechat_share_content, "http://share.example/app");
    }
}
