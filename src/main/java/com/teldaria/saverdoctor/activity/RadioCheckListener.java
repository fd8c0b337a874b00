/*
 * Drives BatteryTabActivity's tab host from its radio group. The default button selects the
 * battery info tab, the other button selects the kill tab, and any other id does nothing.
 */
package com.teldaria.saverdoctor.activity;

import android.widget.RadioGroup;

import com.teldaria.saverdoctor.R;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final BatteryTabActivity activity;
    RadioCheckListener(BatteryTabActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tags are the ones registered in BatteryTabActivity.setupTabs.
        if (checkedId == R.id.radio_button_default) {
            activity.getTabHost().setCurrentTabByTag("tab_battery_info");
        } else if (checkedId == R.id.radio_button_other) {
            activity.getTabHost().setCurrentTabByTag("tab_battery_kill");
        }
    }
}
