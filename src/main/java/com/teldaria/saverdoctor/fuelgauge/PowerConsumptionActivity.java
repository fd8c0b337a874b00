package com.teldaria.saverdoctor.fuelgauge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * What draws power now, as the platform tells an app: the battery's state, current and power,
 * and the screen's brightness and timeout.
 */
public class PowerConsumptionActivity extends Activity {

    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        text.setText(describe());
    }

    private String describe() {
        StringBuilder sb = new StringBuilder();
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltage = 0;
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            sb.append("Battery level: ").append(level * 100 / scale).append("%\n")
                    .append("Power source: ")
                    .append(plugged == BatteryManager.BATTERY_PLUGGED_AC ? "AC"
                            : plugged == BatteryManager.BATTERY_PLUGGED_USB ? "USB"
                            : plugged == 0 ? "Battery" : "Wireless")
                    .append("\nVoltage: ").append(voltage / 1000f).append(" V\n")
                    .append("Temperature: ")
                    .append(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f)
                    .append(" \u00b0C\n");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Microamperes; negative while discharging on most devices.
            int current = ((BatteryManager) getSystemService(BATTERY_SERVICE))
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            if (current != 0 && current != Integer.MIN_VALUE) {
                sb.append("Current: ").append(current / 1000).append(" mA\n");
                if (voltage > 0) {
                    sb.append("Power: ").append(Math.abs((long) current * voltage) / 1000000L)
                            .append(" mW\n");
                }
            }
        }
        ContentResolver resolver = getContentResolver();
        int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        boolean auto = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        sb.append("Screen brightness: ").append(brightness * 100 / 255).append('%')
                .append(auto ? " (auto)" : "").append('\n')
                .append("Screen timeout: ")
                .append(Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0) / 1000)
                .append(" s");
        return sb.toString();
    }
}
