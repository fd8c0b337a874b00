package com.teldaria.saverdoctor.activity;

import android.widget.TabHost;

class TabChangeHandler implements TabHost.OnTabChangeListener {
    final BatteryTabActivity activity;
    TabChangeHandler(BatteryTabActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Keeps the radio buttons in step when the tab changes from elsewhere (the low-power intent).
        activity.analytics.trackEvent("ui_action", "tab_change", tabId, null);
        if ("tab_battery_info".equals(tabId)) {
            activity.defaultRadio.setChecked(true);
        } else if ("tab_battery_kill".equals(tabId)) {
            activity.otherRadio.setChecked(true);
        }
    }
}
