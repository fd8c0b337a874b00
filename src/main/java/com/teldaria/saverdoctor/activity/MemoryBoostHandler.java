/*
 * Runs on the main looper so each message may touch the views. CleanThread posts 2 when killing
 * ends.
 */
package com.teldaria.saverdoctor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages of the memory boost screen: 1 clean started, 2 clean finished, 3 reset the clean
 * button, 4 reload.
 */
class MemoryBoostHandler extends Handler {

    private final MemoryBoostActivity activity;

    MemoryBoostHandler(MemoryBoostActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // cleaning marks a clean in progress until message 2 clears it.
            activity.cleaning = true;
            break;
        case 2:
            activity.cleaning = false;
            activity.showCleanResult();
            // Example: once a clean finishes, this handler sends itself message 3, which resets
            // the clean button two seconds later.
            sendEmptyMessageDelayed(3, 2000);
            break;
        case 3:
            activity.resetCleanButton();
            break;
        case 4:
            activity.refresh();
            break;
        }
    }
}
