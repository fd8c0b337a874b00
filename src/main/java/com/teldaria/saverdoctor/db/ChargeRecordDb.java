package com.teldaria.saverdoctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The charge records (plug and unplug events) in SQLite.
 */
public class ChargeRecordDb {

    private static ChargeRecordDb instance;

    private final Context context;
    private final SQLite helper;

    private ChargeRecordDb(Context context) {
        this.context = context;
        this.helper = new SQLite(context);
    }

    public static synchronized ChargeRecordDb getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChargeRecordDb(app);
        }
        return instance;
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), SQLite.TABLE_CHARGE);
    }

    /** Deletes every record and returns how many there were. */
    public int deleteAll() {
        return helper.getWritableDatabase().delete(SQLite.TABLE_CHARGE, "1", null);
    }

    public long insert(ChargeRecord record) {
        ContentValues values = new ContentValues();
        values.put("year", record.year);
        values.put("month", record.month);
        values.put("day", record.day);
        values.put("plugged", record.plugged);
        values.put("start_level", record.startLevel);
        values.put("type", record.type);
        values.put("timestamp", record.timestamp);
        values.put("count", record.count);
        return helper.getWritableDatabase().insert(SQLite.TABLE_CHARGE, null, values);
    }

    /** All records, oldest first. */
    public List<ChargeRecord> getAll() {
        List<ChargeRecord> list = new ArrayList<ChargeRecord>();
        Cursor c = helper.getReadableDatabase().query(SQLite.TABLE_CHARGE, new String[] { "year",
                "month", "day", "plugged", "start_level", "type", "timestamp", "count" }, null, null,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                ChargeRecord r = new ChargeRecord();
                r.year = c.getInt(0);
                r.month = c.getInt(1);
                r.day = c.getInt(2);
                r.plugged = c.getInt(3);
                r.startLevel = c.getInt(4);
                r.type = c.getInt(5);
                r.timestamp = c.getLong(6);
                r.count = c.getInt(7);
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
