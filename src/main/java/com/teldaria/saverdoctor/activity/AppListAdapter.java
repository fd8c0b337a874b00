/*
 * Binds IgnoreListActivity.appList to list rows, reusing ProcessAdapter.Row with its memory line
 * hidden and its check showing whether the package is in ignoredApps. The activity's list and set
 * are read live at each call, so a tap that edits ignoredApps shows once notifyDataSetChanged is
 * called.
 */
package com.teldaria.saverdoctor.activity;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of the ignore list: the installed app's icon and label, checked when it is ignored.
 */
class AppListAdapter extends BaseAdapter {

    private final IgnoreListActivity activity;

    AppListAdapter(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.appList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views were returned by this method, so they are Rows.
        ProcessAdapter.Row row = convertView == null ? new ProcessAdapter.Row(activity)
                : (ProcessAdapter.Row) convertView;
        ApplicationInfo info = (ApplicationInfo) getItem(position);
        row.icon.setImageDrawable(info.loadIcon(activity.packageManager));
        row.label.setText(info.loadLabel(activity.packageManager));
        // GONE rather than INVISIBLE, so the empty line takes no space.
        row.memory.setVisibility(View.GONE);
        row.check.setChecked(activity.ignoredApps.contains(info.packageName));
        return row;
    }
}
