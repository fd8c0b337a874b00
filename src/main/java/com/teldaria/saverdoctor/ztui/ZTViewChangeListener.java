package com.teldaria.saverdoctor.ztui;

/**
 * Told when a preference row's value changes: a Boolean for checkboxes, the chosen Integer
 * position for spinners, with the checked items of a multi-choice dialog in checkedItems.
 */
public interface ZTViewChangeListener {
    void onViewChanged(PreferenceItemView view, Object data, boolean[] checkedItems);
}
