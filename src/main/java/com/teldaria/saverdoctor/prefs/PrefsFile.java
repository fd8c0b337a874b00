/*
 * Wraps one private SharedPreferences file opened by name. Each getter passes its default through
 * for a missing key. Each put or remove opens its own editor and commits it, so consecutive writes
 * are separate, synchronous commits.
 */
package com.teldaria.saverdoctor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file read and written by key; AppPrefs and AppSettings are two such files.
 */
abstract class PrefsFile {

    /**
     * Package-visible so that the subclasses' getInstance can compare it with the current
     * application context and rebuild the singleton when it differs.
     */
    final Context context;
    private final SharedPreferences prefs;

    PrefsFile(Context context, String name) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning def.
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes to storage before returning, and its success flag is dropped here.
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        // After removal, the getters return the caller's default for this key.
        prefs.edit().remove(key).commit();
    }
}
