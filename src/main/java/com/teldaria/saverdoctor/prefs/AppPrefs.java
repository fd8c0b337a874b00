package com.teldaria.saverdoctor.prefs;

import android.content.Context;

/**
 * Battery state and notice settings (lower-case keys), kept in the "app_prefs" preferences file.
 */
public class AppPrefs extends PrefsFile {

    private static AppPrefs instance;

    private AppPrefs(Context context) {
        super(context, "app_prefs");
    }

    public static synchronized AppPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppPrefs(app);
        }
        return instance;
    }
}
