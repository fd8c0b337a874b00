/*
 * Background clean step for MemoryBoostActivity. It asks for root when the activity deems it due,
 * snapshots processes under activity.lock, lets the cleaner kill from that copy, and posts message
 * 2 so the handler shows the result on the main thread.
 */
package com.teldaria.saverdoctor.activity;

import com.teldaria.saverdoctor.model.ProcessItem;

import java.util.ArrayList;

/**
 * Kills the selected apps' background processes, then has the handler report the result.
 */
class CleanThread extends Thread {

    private final MemoryBoostActivity activity;

    CleanThread(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestRootIfDue();
        ArrayList<ProcessItem> items;
        synchronized (activity.lock) {
            // Copied under the lock, so a concurrent rescan cannot change the list while
            // killProcesses walks it.
            items = new ArrayList<ProcessItem>(activity.processes);
        }
        activity.cleaner.killProcesses(items);
        activity.handler.sendEmptyMessage(2);
    }
}
