package com.teldaria.saverdoctor.ztui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Redraws MemoryBoostView. Message 1 redraws once; message 2 grows the ring by ringSpeed each
 * step until it reaches endProgress.
 */
class ProgressHandler extends Handler {
    static final int MSG_STEP = 2;
    private final MemoryBoostView view;

    ProgressHandler(MemoryBoostView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_STEP && !view.finished) {
            view.progress += view.ringSpeed;
            if (view.progress >= view.endProgress) {
                view.progress = view.endProgress;
                view.finished = true;
            } else {
                sendEmptyMessageDelayed(MSG_STEP, 10);
            }
        }
        view.invalidate();
    }
}
