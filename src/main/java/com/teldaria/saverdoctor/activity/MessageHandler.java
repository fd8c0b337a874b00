/*
 * Main-looper handler that receives AppLoadThread's list and appends it to activity.appList. It
 * then installs a fresh AppListAdapter, shows the empty view when no apps came back, and reveals
 * the bottom buttons.
 */
package com.teldaria.saverdoctor.activity;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.List;

/**
 * Fills the ignore list with the apps that AppLoadThread loaded.
 */
class MessageHandler extends Handler {

    private final IgnoreListActivity activity;

    MessageHandler(IgnoreListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The load can outlive the activity, and after destruction the views are not touched.
        if (activity.destroyed) {
            return;
        }
        // Appended rather than replaced, so any earlier entries stay in the list.
        activity.appList.addAll((List<ApplicationInfo>) msg.obj);
        activity.adapter = new AppListAdapter(activity);
        activity.listView.setAdapter(activity.adapter);
        activity.emptyView.setVisibility(activity.appList.isEmpty() ? View.VISIBLE : View.GONE);
        activity.bottomButtons.setVisibility(View.VISIBLE);
    }
}
