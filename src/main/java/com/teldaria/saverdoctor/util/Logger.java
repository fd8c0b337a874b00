/*
 * Sends debug and error messages to the Android log.
 */
package com.teldaria.saverdoctor.util;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf makes a null msg print as the word null rather than passing null on to
        // Log.
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Writes only when enabled is true.
     */
    public static void log(boolean enabled, String tag, String msg) {
        if (enabled) {
            log(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
