/*
 * Guesses whether the device is rooted by looking for an su binary at well-known paths, through
 * one lazily created shared instance.
 */
package com.teldaria.saverdoctor.util;

import java.io.File;

public class RootUtils {

    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su" };

    private static RootUtils instance;

    public static synchronized RootUtils getInstance() {
        if (instance == null) {
            instance = new RootUtils();
        }
        return instance;
    }

    /**
     * True when an su binary is present.
     */
    public boolean isRooted() {
        // Stops at the first path that exists; false only when none of the six exist.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
