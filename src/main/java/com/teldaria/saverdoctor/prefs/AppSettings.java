package com.teldaria.saverdoctor.prefs;

import android.content.Context;

/**
 * User settings and app flags (upper-case keys), kept in the "app_settings" preferences file.
 */
public class AppSettings extends PrefsFile {

    private static AppSettings instance;

    private AppSettings(Context context) {
        super(context, "app_settings");
    }

    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }
}
