/*
 * Reloads the memory boost list. Before starting it hides the empty state. In the background it
 * clears and refills activity.processes under activity.lock, records the scan's killable count and
 * adds the memory figures. Back on the main thread it shows the empty state if nothing was found.
 */
package com.teldaria.saverdoctor.activity;

import android.os.AsyncTask;

/**
 * Rescans the running apps and their memory in the background, then shows the list or the empty
 * state.
 */
class LoadProcessesTask extends AsyncTask<Void, Void, Void> {

    private final MemoryBoostActivity activity;

    LoadProcessesTask(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.hideEmptyState();
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized (activity.lock) {
            activity.processes.clear();
            activity.killableCount = MemoryBoostActivity.scanProcesses(activity, activity.processes);
            // Runs inside the same lock, so readers never see the list between the scan and the
            // memory update.
            MemoryBoostActivity.updateProcessMemory(activity.activityManager, activity.processes);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.hideEmptyState();
        // Read without the lock, since the background step has already returned by this point.
        if (activity.processes.isEmpty()) {
            activity.showEmptyState();
        }
    }
}
