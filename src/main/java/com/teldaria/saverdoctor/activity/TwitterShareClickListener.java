/*
 * Popup action that logs the event and builds a tweet-intent URL carrying the share text. It opens
 * that URL with ACTION_VIEW, toasting when nothing can open it, then dismisses the popup.
 */
package com.teldaria.saverdoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;

class TwitterShareClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;
    TwitterShareClickListener(BatteryStatusActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("ui_action", "btn_press", "share_twitter", null);
        // This is the same text as the email share. Uri.encode escapes spaces, commas and other
        // reserved characters so the text travels as a single query value.
        String text = EmailShareClickListener.shareText(activity);
        // Opens the Twitter app when installed, otherwise the browser.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
        activity.popupWindow.dismiss();
    }
}
