package com.teldaria.saverdoctor.db;

/**
 * One plug or unplug event. month is zero-based (Calendar.MONTH).
 */
public class ChargeRecord {
    public int year;
    public int month;
    public int day;
    public int plugged;
    public int startLevel;
    public int type;
    public long timestamp;
    public int count;
}
