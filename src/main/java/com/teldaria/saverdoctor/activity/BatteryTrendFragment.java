/*
 * Builds a plain ListView page. On each resume it reads every charge record from the
 * ChargeRecordDb singleton and formats one text line per record into an ArrayAdapter. The view is
 * made in onCreateView and filled only in onResume, which relies on listView having been set by
 * then.
 */
package com.teldaria.saverdoctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.db.ChargeRecord;
import com.teldaria.saverdoctor.db.ChargeRecordDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Trend page: one line per charge record (date, time, plugged or not, level at start).
 */
public class BatteryTrendFragment extends Fragment {
    public static BatteryTrendFragment newInstance() {
        return new BatteryTrendFragment();
    }

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made in code with no layout, and left empty until onResume.
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so records written by the receiver meanwhile show up.
        List<ChargeRecord> records = ChargeRecordDb.getInstance(getActivity().getApplicationContext()).getAll();
        List<String> lines = new ArrayList<String>();
        // Example: month 0 and day 5 print as -01-05, followed by the time in 24-hour form.
        // plugged nonzero picks the in-charging text and zero the unplugged text, and a startLevel
        // of 80 prints as 80 followed by the level unit string.
        for (ChargeRecord r : records) {
            // month is stored zero-based (Calendar.MONTH).
            lines.add(String.format("%d-%02d-%02d %s  %s  %d%s", r.year, r.month + 1, r.day,
                    DateFormat.format("kk:mm", r.timestamp),
                    getString(r.plugged != 0 ? R.string.battery_in_charging : R.string.battery_unplugged),
                    r.startLevel, getString(R.string.battery_level_unit)));
        }
        // A new adapter each resume replaces the old rows rather than updating them.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
    }
}
