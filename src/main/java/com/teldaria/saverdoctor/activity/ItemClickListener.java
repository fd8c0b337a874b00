/*
 * Main-thread tap handler for the memory boost list. It flips the tapped ProcessItem's selected
 * flag, moves killableCount by one in the same direction, and redraws the list.
 */
package com.teldaria.saverdoctor.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.teldaria.saverdoctor.model.ProcessItem;

/**
 * A row tap toggles that app's selection and the activity's killableCount.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MemoryBoostActivity activity;

    ItemClickListener(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's snapshot, which shares its ProcessItem objects with
        // activity.processes, so the flag change is seen by both.
        ProcessItem item = (ProcessItem) parent.getItemAtPosition(position);
        item.selected = !item.selected;
        // Example: selecting an unselected item adds 1 and tapping it again subtracts 1, so a
        // double tap leaves the count unchanged.
        activity.killableCount += item.selected ? 1 : -1;
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
