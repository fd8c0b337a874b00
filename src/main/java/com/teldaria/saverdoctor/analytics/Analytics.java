/*
 * Lazily created singleton whose methods turn events and activity resume and pause calls into log
 * lines through Logger.
 */
package com.teldaria.saverdoctor.analytics;

import android.app.Activity;
import android.content.Context;

import com.teldaria.saverdoctor.util.Logger;

/**
 * The app's own event log: every event is written through Logger under the tag "Analytics".
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics instance;

    /**
     * The context is neither kept nor used; the first call creates the instance.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackEvent(String category, String action, String label, Long value) {
        // Example: ("ui_action", "btn_press", "rate", null) logs "event ui_action/btn_press/rate",
        // and a value of 5 would append "/5".
        Logger.log(TAG, "event " + category + "/" + action + "/" + label
                + (value != null ? "/" + value : ""));
    }

    public void trackResume(Activity activity) {
        Logger.log(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public void trackPause(Activity activity) {
        Logger.log(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
