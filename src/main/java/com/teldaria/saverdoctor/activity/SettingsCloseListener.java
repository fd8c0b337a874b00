/*
 * Click listener that finishes the SettingsActivity it was built with; it is used for that
 * screen's top button.
 */
package com.teldaria.saverdoctor.activity;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {
    final SettingsActivity activity;
    SettingsCloseListener(SettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
