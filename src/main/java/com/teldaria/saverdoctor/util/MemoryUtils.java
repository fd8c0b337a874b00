/*
 * Turns the system's memory figures into a used-memory percentage.
 */
package com.teldaria.saverdoctor.util;

import android.app.ActivityManager;

public class MemoryUtils {

    /**
     * Used memory as a percentage (0..100) of the total.
     */
    public static int getMemoryPercent(ActivityManager activityManager) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision in long arithmetic: total 4000 with 1000
        // available gives 3000*100/4000 = 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
