package com.teldaria.saverdoctor.util;

import android.content.Context;

/**
 * Holds the application context for code that reads device state without a context of its own.
 */
public class ModeManager {

    private static ModeManager instance;
    private Context context;

    public static synchronized ModeManager getInstance() {
        if (instance == null) {
            instance = new ModeManager();
        }
        return instance;
    }

    public void init(Context app) {
        context = app.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
