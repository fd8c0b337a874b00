/*
 * Static helpers about this app's own package and platform. Version code and name come from
 * package info loaded lazily and cached in a static field. The usage factor is a shared static
 * setting.
 */
package com.teldaria.saverdoctor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfoUtils {

    /** First-run usage scaling for TimeEstimator; 4 leaves the estimate unchanged. */
    public static int usageFactor = 4;

    /**
     * Null until the first successful lookup; it stays null if the package manager cannot find
     * this package.
     */
    private static PackageInfo packageInfo;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reloads this app's package info.
     */
    public static void refreshInfo(Context ctx) {
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppInfoUtils", e.getMessage());
        }
    }

    public static int getVersionCode(Context ctx) {
        // Loads on first use. If the lookup fails, this returns 0 and the next call retries.
        if (packageInfo == null) refreshInfo(ctx);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getVersionName(Context ctx) {
        if (packageInfo == null) refreshInfo(ctx);
        // Returns an empty string when the package info could not be loaded.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * Whether this application is enabled in the package manager.
     */
    public static boolean isEnabled(Context ctx) {
        // Reads the enabled flag from this app's ApplicationInfo.
        return ctx.getApplicationInfo().enabled;
    }
}
