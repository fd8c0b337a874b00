package com.teldaria.saverdoctor.ztui;

/**
 * BrightnessDialog's result: ok with the brightness (28 to 255, -1 = automatic).
 */
public interface ItemActionListener {
    void onItemAction(boolean ok, int brightness);
}
