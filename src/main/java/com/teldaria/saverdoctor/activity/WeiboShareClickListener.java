/*
 * Popup action that logs the event and sends the share text as text/plain straight to the named
 * Weibo edit activity by component, so no chooser appears. It dismisses the popup afterwards.
 */
package com.teldaria.saverdoctor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;

class WeiboShareClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;
    WeiboShareClickListener(BatteryStatusActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("ui_action", "btn_press", "share_weibo", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, EmailShareClickListener.shareText(activity));
        // With an explicit component only that activity can receive the intent. Any start failure
        // is caught below, a broader catch than the ActivityNotFoundException the other shares
        // catch.
        intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Weibo not installed, as AboutActivity.shareTo reports it.
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
        activity.popupWindow.dismiss();
    }
}
