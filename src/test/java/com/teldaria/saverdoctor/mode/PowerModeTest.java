/*
 * Robolectric tests that drive the power-mode screens the way a user would and then read the
 * device state back. setUp clears the static instance field of each command class by reflection
 * and then seeds ModeStore. Each test sets the starting device state with device(), builds
 * PowerModeActivity, and clicks through to a dialog or, by way of open(), to the detail or editor
 * screen. It then checks system settings, Wi-Fi, sync, ringer and the store's current mode. The
 * reset runs before the store is seeded, so no command object from an earlier test is in place
 * when a screen first runs.
 */
package com.teldaria.saverdoctor.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ztui.ZTCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The mode store, PowerModeActivity and the detail and editor screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PowerModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Each name must be a class in the command package with a static field called instance.
        // Setting that field to null leaves no object from an earlier test in it. If a class or
        // field is missing, this throws and every test fails in setUp.
        for (String name : "WifiSetting ConnectivityCmd BrightnessSetting SyncSetting GpsSetting ScreenStateMonitor AirplaneModeCmd RingerModeCmd".split(" ")) {
            Field f = Class.forName("com.teldaria.saverdoctor.command." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Seeds the store after the reset. The tests below rely on it holding four modes with mode
        // 4 current.
        ModeStore.init(app); // as SplashActivity does
    }

    private static PowerModeActivity powerModes() {
        // setup() runs create, start and resume, so the views are laid out and take clicks.
        return Robolectric.buildActivity(PowerModeActivity.class).setup().get();
    }

    /**
     * Clicks a view, takes the intent that PowerModeActivity started and checks it targets the
     * expected screen. It then builds that screen from the same intent so its extras arrive. If
     * nothing was started, next is null and the call throws instead of returning.
     */
    private static <T extends Activity> T open(PowerModeActivity modes, int viewId, Class<T> screen) {
        modes.findViewById(viewId).performClick();
        Intent next = shadowOf(modes).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity a, int id) {
        View view = a.findViewById(id);
        // Some ids point straight at a TextView. Others point at a composite row whose text sits
        // in a child with id R.id.value, so the instanceof check picks which view to read.
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.value))).getText().toString();
    }

    private int system(String name) {
        // Returns -99 when the setting was never written. No assertion expects that value, so a
        // missing write fails the check.
        return Settings.System.getInt(resolver, name, -99);
    }

    /**
     * Sets brightness, auto mode (1 auto, 0 manual) and timeout, and sets both Wi-Fi and master
     * sync to the same on flag. Tests start from values opposite to the mode they apply, so a
     * passing check shows the mode wrote them.
     */
    private void device(int brightness, boolean auto, int timeout, boolean on) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, auto ? 1 : 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        wifi.setWifiEnabled(on);
        ContentResolver.setMasterSyncAutomatically(on);
    }

    /**
     * Opens the editor's brightness dialog, turns automatic off and moves the bar, leaving the
     * choice of button to the caller. The editor test passes 200 - 28 and expects a 200/255
     * preview, so the bar sits 28 below the brightness it gives.
     */
    private static Dialog brightnessDialog(Activity editor, int progress) {
        editor.findViewById(R.id.spinner_brightness).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.auto_brightness)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(progress);
        return dialog;
    }

    @Test
    public void storeHoldsTheFourModesInOrderWithYourModeCurrent() {
        // With these arguments the query is expected to return every mode. Ids run 1 to 4 in the
        // order of the names array.
        ArrayList<ModeBase> modes = ModeStore.queryModes(resolver, 3, -1);
        String[] names = {"Performance", "Power saving", "App sleep", "Your mode"};
        assertEquals(4, modes.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, modes.get(i).getModeId());
            assertEquals(names[i], modes.get(i).getName());
        }
        assertEquals(4, ModeStore.getCurrentMode(0, resolver));
    }

    @Test
    public void confirmingAnotherModeAppliesItToTheDeviceAndMakesItCurrent() {
        // Start opposite to Performance: brightness 10 against 255, auto against manual, 15000
        // against 120000, and Wi-Fi and sync off against on.
        device(10, true, 15000, false);
        PowerModeActivity activity = powerModes();
        activity.findViewById(R.id.tv_outer_sum).performClick(); // performance
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Performance", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm click posted to the main looper before any state is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, ModeStore.getCurrentMode(0, resolver));
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(wifi.isWifiEnabled() && ContentResolver.getMasterSyncAutomatically());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        assertNotEquals(0, Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE, 0));
        assertEquals(R.drawable.ic_lock_your_mode_on,
                shadowOf(activity.findViewById(R.id.iv_your_mode).getBackground()).getCreatedFromResId());
    }

    @Test
    public void currentModeOpensItsDetailsWhoseOkAppliesIt() {
        // Start away from Your mode's stored values, which the checks below show are automatic
        // brightness, a 60000 ms timeout and Wi-Fi on.
        device(200, false, 30000, false);
        PowerModeDetailActivity detail = open(powerModes(), R.id.iv_your_mode, PowerModeDetailActivity.class);
        assertEquals("Your mode", text(detail, R.id.set_power_mode_title));
        // 60000 ms is shown as "1 minute".
        assertEquals("1 minute", text(detail, R.id.screen_timeout_value));

        // OK applies the mode even though it is already current; the current id stays 4 and the
        // screen finishes.
        detail.findViewById(R.id.positive_btn).performClick();
        assertEquals(1, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(4, ModeStore.getCurrentMode(0, resolver));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void editorSavesYourModeAndAppliesItWhileCurrent() {
        // Clicking the Wi-Fi box turns Wi-Fi off. Sleep entry 4 is saved as 600000 ms, as the
        // later check shows.
        device(128, true, 60000, true);
        SetPowerModeActivity editor = open(powerModes(), R.id.iv_edit, SetPowerModeActivity.class);
        editor.findViewById(R.id.wifiCheckBox).performClick();
        editor.findViewById(R.id.silentCheckBox).performClick(); // silent, vibration stays on
        editor.findViewById(R.id.spinner_sleep).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 4, 4);

        assertEquals("Auto", text(editor, R.id.spinner_brightness));
        ZTCheckBox autoBox = editor.findViewById(R.id.brightnessCheckBox);
        assertTrue(autoBox.isChecked());
        // Progress 172 previews 200/255 ≈ 0.784 on the editor's own window before anything is
        // saved.
        Dialog dialog = brightnessDialog(editor, 200 - 28);
        assertEquals(200 / 255f, editor.getWindow().getAttributes().screenBrightness, 0.001f); // preview
        // Accepting with button3 sets the label to 200/255 = 78.4%, shown as "78%", and clears the
        // auto box.
        dialog.findViewById(android.R.id.button3).performClick();
        assertEquals("78%", text(editor, R.id.spinner_brightness));
        assertFalse(autoBox.isChecked());  // follows the dialog at once

        // Mode 4 is still current, so saving also writes the values to the device: brightness 200,
        // manual mode, 600000 ms, Wi-Fi off, and ringer set to vibrate.
        editor.findViewById(R.id.positive_btn).performClick();
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(600000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // Reloading by id 4 from the resolver shows the options were stored, not just applied.
        ModeSession stored = ModeSession.load(new ModeBase(4, "", "", -1), resolver);
        assertFalse(stored.getOption(ModeStore.WIFI).getBoolValue());
        assertEquals(200, stored.getOption(ModeStore.BRIGHTNESS).getIntValue());
    }

    @Test
    public void rules() {
        // Cancel leaves the device and the current mode.
        device(10, false, 15000, true);
        PowerModeActivity modes = powerModes();
        modes.findViewById(R.id.tv_sleep_mode).performClick(); // app sleep
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Negative dismisses with no change: the current mode stays 4 and brightness, timeout and
        // Wi-Fi keep the values set just above.
        ShadowLooper.idleMainLooper();
        assertEquals(4, ModeStore.getCurrentMode(0, resolver));
        assertEquals(10, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(wifi.isWifiEnabled());

        // Rows the device does not match are highlighted, matching rows are not.
        device(128, true, 60000, false);
        // Device brightness, mode and timeout match Your mode, but Wi-Fi is off, so only the Wi-Fi
        // row should turn cyan.
        PowerModeDetailActivity detail = open(modes, R.id.iv_your_mode, PowerModeDetailActivity.class);
        int cyan = app.getResources().getColor(R.color.Cyan);
        assertEquals(cyan, ((TextView) detail.findViewById(R.id.wifi_value)).getCurrentTextColor());
        assertNotEquals(cyan, ((TextView) detail.findViewById(R.id.screen_timeout_value)).getCurrentTextColor());
        assertNotEquals(cyan, ((TextView) detail.findViewById(R.id.screen_brightness_value)).getCurrentTextColor());

        // A stored timeout that no entry has shows entry 1; cancelling the brightness dialog of an
        // automatic mode leaves the window with no override.
        ModeSession yours = ModeSession.load(new ModeBase(4, "", "", -1), resolver);
        // 45000 ms matches no sleep entry. The session is marked modified and saved, so the editor
        // opened next reads it from the store.
        yours.getOption(ModeStore.SCREEN_TIMEOUT).setValue(45000);
        yours.setModified(true);
        yours.save(resolver);
        SetPowerModeActivity editor = open(modes, R.id.iv_edit, SetPowerModeActivity.class);
        assertEquals("30 seconds", text(editor, R.id.spinner_sleep));
        // Zero progress is pressed through button1. The window goes back to
        // BRIGHTNESS_OVERRIDE_NONE and the label stays "Auto".
        brightnessDialog(editor, 0).findViewById(android.R.id.button1).performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, editor.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("Auto", text(editor, R.id.spinner_brightness));

        // Cancel and close buttons finish the screens.
        editor.findViewById(R.id.cancel_btn).performClick();
        // The title action closes PowerModeActivity itself.
        modes.findViewById(R.id.title_action_button).performClick();
        assertTrue(editor.isFinishing() && modes.isFinishing());
    }
}
