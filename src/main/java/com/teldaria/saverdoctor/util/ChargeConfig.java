package com.teldaria.saverdoctor.util;

/**
 * Battery figures the estimates are built on, in mAh and mA.
 */
public class ChargeConfig {

    /** Reference capacity the battery page's base estimates are given for. */
    public static final float batteryCapacity = 2000f;

    /** Used when the device reports no capacity. */
    public static final float defaultCapacity = 2000f;

    /** Average discharge current: capacity / dischargeRate gives hours. */
    public static final float dischargeRate = 100f;
}
