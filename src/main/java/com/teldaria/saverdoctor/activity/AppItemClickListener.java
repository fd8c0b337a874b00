package com.teldaria.saverdoctor.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row tap adds the app to the ignore list or takes it out; the tip counts as seen.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {

    private final IgnoreListActivity activity;

    AppItemClickListener(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = activity.appList.get(position).packageName;
        if (!activity.ignoredApps.remove(packageName)) {
            activity.ignoredApps.add(packageName);
        }
        activity.adapter.notifyDataSetChanged();
        activity.preferences.putBoolean("HAS_SHOWN_IGNORE_TIPS", true);
    }
}
