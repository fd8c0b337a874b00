package com.teldaria.saverdoctor.ztui;

/**
 * Told when a preference row that forwards its click is tapped.
 */
public interface ItemClickListener {
    void onItemAction(PreferenceItemView item);
}
