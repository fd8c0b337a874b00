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
        ArrayList<ProcessItem> selected = new ArrayList<ProcessItem>();
        synchronized (activity.lock) {
            for (Object o : activity.processes) {
                if (((ProcessItem) o).selected) {
                    selected.add((ProcessItem) o);
                }
            }
        }
        activity.cleaner.killProcesses(selected);
        activity.handler.sendEmptyMessage(2);
    }
}
