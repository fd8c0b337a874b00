/*
 * Robolectric tests that drive BatteryTabActivity through clicks on its drawer switches and tab
 * radios, then read back platform settings, the tv_status text and the switch icons. Each test
 * seeds system state first and only then calls open, because the screen reads that state when it
 * is set up. click and status idle the main looper before reading, so status text posted by
 * handlers or receivers is in place when it is read. resetCommands runs before every test and
 * clears the static singletons of the command classes, so no state from an earlier test carries
 * over. clickOnSdk fakes an older platform level for one click so the code's per-version branches
 * can be reached.
 */
package com.teldaria.saverdoctor.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.activity.BatteryTabActivity;
import com.teldaria.saverdoctor.activity.MemoryBoostActivity;
import com.teldaria.saverdoctor.command.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** The main tab screen: its tabs and the eight quick switches of its drawer. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTabActivityTest {
    /**
     * The action that asks the tab screen to show the memory tab, whether it arrives through
     * newIntent or as the launch intent.
     */
    private static final String LOW_POWER = "com.teldaria.saverdoctor.ACTION_LOW_POWER_SEND";
    private Application app;
    private ContentResolver resolver;
    private ActivityController<BatteryTabActivity> controller;
    private BatteryTabActivity screen;

    @Before
    public void resetCommands() throws Exception {
        // Each listed class keeps a static field named instance. Setting it to null means a later
        // lookup cannot reuse an object from an earlier test. getDeclaredField throws if a class
        // lacks that field, which fails setup rather than silently skipping the class.
        for (Class<?> c : new Class<?>[] {WifiSetting.class, ConnectivityCmd.class, BrightnessSetting.class,
                SyncSetting.class, RingerModeCmd.class, GpsSetting.class, ScreenStateMonitor.class, AirplaneModeCmd.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Robolectric creates a fresh Application for each test, so the application and resolver
        // are fetched again here.
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    private void open(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible. A null
        // intent is allowed and gives the default tab.
        controller = Robolectric.buildActivity(BatteryTabActivity.class, intent).setup();
        screen = controller.get();
    }

    private String click(int id) {
        screen.findViewById(id).performClick();
        return status();
    }

    private String status() {
        // Runs every task queued on the paused main looper. Without it, text posted by the screen
        // after a click would not yet appear.
        shadowOf(getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    private void clickOnSdk(int sdk, int id) {
        int real = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, changed through reflection so that version checks made
        // during this one click see the faked level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            click(id);
        } finally {
            // Restoring in finally keeps a failed assertion from leaving the faked level in place
            // for later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared directly with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void wifiBroadcast() {
        // A bare WIFI_STATE_CHANGED_ACTION with no extras; the screen has to read the current
        // Wi-Fi state itself. The idle delivers the broadcast.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void toggleSwitchesChangeTheirPlatformSettings() {
        // Every switch is seeded in the state opposite to the one its click should produce, so
        // each click can be seen to flip it.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi.setWifiEnabled(true);
        phone.setDataEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        open(null);

        assertEquals("Wi-Fi off", click(R.id.wifi_layout));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.switch_wifi_off, icon(R.id.wifi_iv));
        assertEquals("Mobile data on", click(R.id.mobile_layout));
        assertTrue(phone.isDataEnabled());
        assertEquals("Sync on", click(R.id.sync_layout));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        // Silent plus vibration is the vibrate ringer; the next click goes back to silent.
        assertEquals("Vibration on", click(R.id.vibration_layout));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Vibration off", click(R.id.vibration_layout));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // GPS has no status text: only the icon follows.
        assertEquals("Vibration off", click(R.id.gps_layout));
        assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY,
                Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE, -1));
        assertEquals(R.drawable.switch_gps_on, icon(R.id.gps_iv));
        // Before Honeycomb a normal ringer without ringer vibration rings: vibration on keeps it ringing.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Level 10 is below Honeycomb (API 11), which makes the click take the older ringer
        // branch.
        clickOnSdk(10, R.id.vibration_layout);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void airplaneSwitchTogglesWhereAppsMayWriteItElseOpensItsSettings() {
        open(null);
        click(R.id.flight_layout);
        // On the default test level the click writes nothing to Settings.Global. It sends the user
        // to the airplane-mode settings screen instead.
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0));
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        clickOnSdk(16, R.id.flight_layout);  // up to Jelly Bean
        // On level 16 the click writes Settings.System, changing the setting from 0 to 1.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0));
    }

    @Test
    public void radiosSwitchTabsAndLowPowerIntentOpensMemoryTab() {
        open(null);
        RadioButton battery = screen.findViewById(R.id.radio_button_default);
        RadioButton memory = screen.findViewById(R.id.radio_button_other);
        click(R.id.radio_button_other);
        assertEquals("tab_battery_kill", screen.getTabHost().getCurrentTabTag());
        assertTrue(screen.getLocalActivityManager().getActivity("tab_battery_kill") instanceof MemoryBoostActivity);
        click(R.id.radio_button_default);
        assertEquals("tab_battery_info", screen.getTabHost().getCurrentTabTag());
        assertTrue(battery.isChecked() && !memory.isChecked());

        // newIntent goes to the activity that is already running, so it must switch tabs and
        // radios without being recreated.
        controller.newIntent(new Intent(LOW_POWER));
        assertEquals("tab_battery_kill", screen.getTabHost().getCurrentTabTag());
        assertTrue(memory.isChecked() && !battery.isChecked());

        // A fresh activity launched with the same action must also start on the memory tab with
        // its radio checked.
        open(new Intent(LOW_POWER));
        assertEquals("tab_battery_kill", screen.getTabHost().getCurrentTabTag());
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_button_other)).isChecked());
    }

    @Test
    public void brightnessAndTimeoutCycle() {
        // Starting in automatic mode, each click moves to the next manual level and sets the mode
        // to manual. After 255 (100%) the next click returns to automatic.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Starting at 15 seconds, the timeout moves through six values and comes back to 15
        // seconds. The icon then matches the starting value again.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        open(null);
        int[] levels = {28, 51, 128, 255};
        String[] percents = {"10", "20", "50", "100"};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("Brightness: " + percents[i] + "%", click(R.id.bright_layout));
            assertEquals(levels[i], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                    Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        }
        assertEquals("Brightness: auto", click(R.id.bright_layout));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(R.drawable.switch_light_auto, icon(R.id.bright_iv));

        int[] timeouts = {30000, 60000, 120000, 600000, 1800000, 15000};
        String[] texts = {"30 seconds", "1 minute", "2 minutes", "10 minutes", "30 minutes", "15 seconds"};
        for (int i = 0; i < timeouts.length; i++) {
            assertEquals("Screen timeout: " + texts[i], click(R.id.timeout_layout));
            assertEquals(timeouts[i], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        }
        assertEquals(R.drawable.switch_time_15_sec, icon(R.id.timeout_iv));
    }

    @Test
    public void ownWifiCallbackSkippedOnceAndListenersLeaveOnPause() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        open(null);
        // Turns Wi-Fi from on to off. The screen expects exactly one Wi-Fi callback caused by its
        // own change.
        click(R.id.wifi_layout);
        assertEquals("Sync on", click(R.id.sync_layout));
        wifiBroadcast(); // the callback of the wifi click: skipped
        assertEquals("Sync on", status());
        wifi.setWifiEnabled(true); // a change from elsewhere is shown
        wifiBroadcast();
        assertEquals("Wi-Fi on", status());
        assertEquals(R.drawable.switch_wifi_on, icon(R.id.wifi_iv));

        controller.pause();
        // While paused the screen's listeners are unregistered, so a brightness change leaves the
        // status at Wi-Fi on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        assertEquals("Wi-Fi on", status());
        controller.resume();
        // After resume the brightness observer is registered again. A value of 51 out of 255 is
        // shown as 20%.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals("Brightness: 20%", status());
    }
}
