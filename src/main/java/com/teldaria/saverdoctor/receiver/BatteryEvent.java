package com.teldaria.saverdoctor.receiver;

/**
 * One battery broadcast as the screens read it.
 */
public class BatteryEvent {
    /** 0 while plugged in (charging), 1 on battery. */
    public final int status;
    /** Charge level in percent. */
    public final int level;

    public BatteryEvent(int status, int level) {
        this.status = status;
        this.level = level;
    }
}
