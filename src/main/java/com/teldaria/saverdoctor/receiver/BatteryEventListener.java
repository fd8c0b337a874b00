/*
 * Receives each BatteryEvent that BatteryReceiverManager dispatches.
 */
package com.teldaria.saverdoctor.receiver;

public interface BatteryEventListener {
    void onBatteryEvent(BatteryEvent event);
}
