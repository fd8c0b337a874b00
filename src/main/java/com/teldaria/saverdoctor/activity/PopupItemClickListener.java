/*
 * Routes a popup item by its view id to the settings or help screen, and any other id to About.
 * The popup is dismissed first, then the screen is started.
 */
package com.teldaria.saverdoctor.activity;

import android.content.Intent;
import android.view.View;

import com.teldaria.saverdoctor.R;

/**
 * Items of the memory boost popup menu: About, Settings, Help.
 */
class PopupItemClickListener implements View.OnClickListener {

    private final MemoryBoostActivity activity;

    PopupItemClickListener(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        Class<?> target;
        switch (v.getId()) {
        case R.id.btn_settings:
            target = SettingsActivity.class;
            break;
        case R.id.btn_help:
            target = HelpActivity.class;
            break;
        // Every id not matched above, including the About button, opens AboutActivity.
        default:
            target = AboutActivity.class;
            break;
        }
        activity.startActivity(new Intent(activity, target));
    }
}
