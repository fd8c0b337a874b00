/*
 * Runs off the main thread. It reads the installed apps and keeps those without FLAG_SYSTEM,
 * skipping this app's own package. It sorts them by display label and posts the list as message
 * 0's obj to the handler, which fills the activity.
 */
package com.teldaria.saverdoctor.activity;

import android.content.pm.ApplicationInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the user-installed apps, sorted by label, and hands them to the handler.
 */
class AppLoadThread extends Thread {

    private final IgnoreListActivity activity;
    private final Handler handler;

    AppLoadThread(IgnoreListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : activity.packageManager.getInstalledApplications(0)) {
            // The bit test keeps an app only when its FLAG_SYSTEM bit is clear.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(activity.getPackageName())) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(activity.packageManager));
        // The list is handed over, not copied, and this thread does not touch it afterwards.
        handler.sendMessage(handler.obtainMessage(0, apps));
    }
}
