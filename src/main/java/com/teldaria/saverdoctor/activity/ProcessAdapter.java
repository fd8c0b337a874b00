/*
 * Binds the memory boost list and supplies the Row layout shared with the ignore list's adapter.
 * Every read goes through the items copy that notifyDataSetChanged replaces. getView reuses a Row,
 * reloads an icon whose soft reference was cleared, and caches that icon back on the item.
 */
package com.teldaria.saverdoctor.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaria.saverdoctor.model.ProcessItem;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Rows of the memory boost list: icon, label, memory and the check. Shows a copy of the
 * activity's processes taken at each notifyDataSetChanged, so a scan in progress does not change
 * what the list shows.
 */
class ProcessAdapter extends BaseAdapter {

    private final MemoryBoostActivity activity;
    /**
     * Starts empty, so the list shows nothing until the first notifyDataSetChanged.
     */
    private ArrayList<ProcessItem> items = new ArrayList<ProcessItem>();

    ProcessAdapter(MemoryBoostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyDataSetChanged() {
        synchronized (activity.lock) {
            // The copy is shallow: the ProcessItem objects are shared, so a selected flag flipped
            // on one list is seen in both.
            items = new ArrayList<ProcessItem>(activity.processes);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = convertView == null ? new Row(activity) : (Row) convertView;
        ProcessItem item = items.get(position);
        // getIcon may return null or a cleared reference, and both cases fall through to the
        // reload below.
        Drawable icon = item.getIcon() == null ? null : item.getIcon().get();
        if (icon == null) {
            // The soft reference was cleared: load the icon again.
            try {
                // If this throws, for instance because the package is no longer installed, the
                // icon stays null and the row shows none.
                icon = activity.packageManager.getApplicationIcon(item.getPackageName());
                item.setIcon(new SoftReference<Drawable>(icon));
            } catch (Exception e) {
            }
        }
        row.icon.setImageDrawable(icon);
        row.label.setText(item.getLabel());
        // formatFileSize treats getMemory as a byte count and renders a readable size.
        row.memory.setText(Formatter.formatFileSize(activity, item.getMemory()));
        row.check.setChecked(item.selected);
        return row;
    }

    /** A row built in code; the ignore list uses it too, without the memory line. */
    static class Row extends LinearLayout {
        final ImageView icon;
        final TextView label;
        final TextView memory;
        final CheckBox check;

        Row(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            // 8 dp converted to pixels for this screen. Example: at density 2.0 it is 16 px,
            // giving an 80 px icon square.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            icon = new ImageView(context);
            // The icon is five paddings square, which is 40 dp.
            addView(icon, new LayoutParams(pad * 5, pad * 5));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            label = new TextView(context);
            memory = new TextView(context);
            texts.addView(label);
            texts.addView(memory);
            // Width 0 with weight 1 lets the text column take whatever space the icon and the
            // check leave.
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            check = new CheckBox(context);
            // The row handles the tap (ItemClickListener).
            check.setFocusable(false);
            check.setClickable(false);
            addView(check);
        }
    }
}
