/*
 * Robolectric tests for SmartSaverActivity, LowPowerNotifyActivity and the mode button on the
 * battery tab. Each setting is checked twice: in its store (AppSettings or AppPrefs) and in the
 * matching static field on ZTSaverDoctor. Sleep-monitor choices are checked after the saver is
 * paused. Low-power choices are checked after a back key or the title's back button.
 */
package com.teldaria.saverdoctor.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.activity.BatteryTabActivity;
import com.teldaria.saverdoctor.activity.IgnoreListActivity;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppCleanUtils;
import com.teldaria.saverdoctor.ztui.ZTTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The smart saver, low-power settings and the main screen's mode button. */
@RunWith(RobolectricTestRunner.class)
public class SmartSaverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity a, int rowId, int viewId) {
        // Reads one child of a composite row, such as its value or its summary line.
        return ((TextView) a.findViewById(rowId).findViewById(viewId)).getText().toString();
    }

    /**
     * Clicks an entry in the list of the newest dialog, passing the position as the item id as
     * well.
     */
    private static void choose(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, position, position);
    }

    private static String started(Activity a) {
        // Robolectric removes the intent it returns, so each call sees the next start. If nothing
        // was started it throws instead of returning.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void smartSaverSavesItsSwitchesAndOpensItsRows() {
        // Two ignored apps give the ignore-list row the summary "2 apps ignored".
        AppCleanUtils.getInstance(app).saveIgnoredApps(Arrays.asList("com.example.a", "com.example.b"));
        ActivityController<SmartSaverActivity> controller = Robolectric.buildActivity(SmartSaverActivity.class).setup();
        SmartSaverActivity saver = controller.get();
        AppSettings settings = AppSettings.getInstance(app);

        saver.findViewById(R.id.autoCleanCheckBox).performClick();
        // Auto clean starts off, so a single click stores true.
        assertTrue(settings.getBoolean("AUTO_CLEAN", false));

        // The low-power switch is on by default, so this row reads "On".
        assertEquals("On", text(saver, R.id.spinner_low_power, R.id.value));
        saver.findViewById(R.id.spinner_low_power).performClick();
        assertEquals(LowPowerNotifyActivity.class.getName(), started(saver));
        assertEquals("2 apps ignored", text(saver, R.id.spinner_ignore_list, R.id.summary));
        saver.findViewById(R.id.spinner_ignore_list).performClick();
        assertEquals(IgnoreListActivity.class.getName(), started(saver));

        saver.findViewById(R.id.sleepMonitorCheckBox).performClick();
        saver.findViewById(R.id.spinner_sleep_monitor_value).performClick();
        choose(2); // 5 minutes
        // Sleep-monitor choices are checked only after pause. Entry 2 gives 300000 ms (5 minutes)
        // in both the store and the static field.
        controller.pause();
        assertTrue(settings.getBoolean("SLEEP_MONITOR_SHOW", false) && ZTSaverDoctor.sleepMonitorShow);
        assertEquals(300000, settings.getInt("SLEEP_MONITOR_VALUE", 0));
        assertEquals(300000, ZTSaverDoctor.sleepMonitorValue);

        saver.findViewById(R.id.app_close).performClick();
        assertTrue(saver.isFinishing());
    }

    @Test
    public void lowPowerSettingsAreSavedOnBackAndMirrored() {
        LowPowerNotifyActivity notify = Robolectric.buildActivity(LowPowerNotifyActivity.class).setup().get();
        // The default threshold shows as "20%".
        assertEquals("20%", text(notify, R.id.low_power_notify_threashold, R.id.value));
        notify.findViewById(R.id.low_power_notify_threashold).performClick();
        choose(3); // 30%
        notify.findViewById(R.id.low_power_notify_switch).performClick();
        // Back saves the values. The threshold is stored as the string "30", without the percent
        // sign, and mirrored as the int 30.
        notify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AppPrefs prefs = AppPrefs.getInstance(app);
        assertFalse(prefs.getBoolean("show_low_power_notification", true) || ZTSaverDoctor.showLowPowerNotification);
        assertEquals("30", prefs.getString("low_power_notification", ""));
        assertEquals(30, ZTSaverDoctor.lowPowerThreshold);
        assertTrue(notify.isFinishing());
    }

    @Test
    public void mainScreenModeButtonShowsTheCurrentMode() {
        ModeStore.init(app);
        // Mode 2 is the one named "Power saving".
        ModeStore.setCurrentMode(2, app.getContentResolver());
        BatteryTabActivity tabs = Robolectric.buildActivity(BatteryTabActivity.class).setup().get();
        // The button sits in the child activity that the tab host registers as "tab_battery_info".
        // Index 1 of its compound drawables is the top one.
        TextView button = tabs.getLocalActivityManager().getActivity("tab_battery_info").findViewById(R.id.battery_mode_power);
        assertEquals("Power saving", button.getText().toString());
        assertEquals(R.drawable.power_selector, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void rules() {
        // The title's back button saves too and mirrors the threshold; the smart saver row follows the switch.
        LowPowerNotifyActivity notify = Robolectric.buildActivity(LowPowerNotifyActivity.class).setup().get();
        notify.findViewById(R.id.low_power_notify_threashold).performClick();
        choose(0); // 10%
        notify.findViewById(R.id.low_power_notify_switch).performClick();
        ((ZTTitle) notify.findViewById(R.id.low_power_notify_select_title)).getBackButton().performClick();
        assertEquals("10", AppPrefs.getInstance(app).getString("low_power_notification", ""));
        assertEquals(10, ZTSaverDoctor.lowPowerThreshold);
        assertTrue(notify.isFinishing());

        // The stored sleep value picks its entry.
        AppSettings.getInstance(app).putInt("SLEEP_MONITOR_VALUE", 600000);
        // The switch was turned off just above, so the saver's low-power row reads "Off". The
        // stored 600000 ms matches the "10 minutes" entry.
        SmartSaverActivity saver = Robolectric.buildActivity(SmartSaverActivity.class).setup().get();
        assertEquals("Off", text(saver, R.id.spinner_low_power, R.id.value));
        assertEquals("10 minutes", text(saver, R.id.spinner_sleep_monitor_value, R.id.value));
    }
}
