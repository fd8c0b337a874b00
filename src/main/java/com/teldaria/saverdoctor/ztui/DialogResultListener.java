package com.teldaria.saverdoctor.ztui;

/**
 * AlertChoiceDialog's result: ok with the chosen position, or not ok with the closing code.
 * checked holds the multi-choice states, or null.
 */
public interface DialogResultListener {
    void onResult(boolean ok, int code, boolean[] checked);
}
