/*
 * Sets up, reads and applies power modes through ModeProvider's uris. On first install, init
 * writes four modes with their options and marks mode 4 current. Screens then list modes and load
 * a ModeSession, whose options get the device's live values from loadSystemState. saveSession
 * writes a session's edits and can push its options onto the device through command singletons,
 * AudioManager and the Bluetooth adapter. An option's defined flag decides whether applying
 * touches that setting at all, and undefined options leave the device as it is.
 */
package com.teldaria.saverdoctor.mode;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.command.AirplaneModeCmd;
import com.teldaria.saverdoctor.command.BrightnessSetting;
import com.teldaria.saverdoctor.command.Command;
import com.teldaria.saverdoctor.command.ConnectivityCmd;
import com.teldaria.saverdoctor.command.GpsSetting;
import com.teldaria.saverdoctor.command.RingerModeCmd;
import com.teldaria.saverdoctor.command.ScreenStateMonitor;
import com.teldaria.saverdoctor.command.SyncSetting;
import com.teldaria.saverdoctor.command.WifiSetting;
import com.teldaria.saverdoctor.util.BatteryUtils;

import java.util.ArrayList;

/**
 * The modes, their options and the current mode, kept by ModeProvider behind the resolver.
 */
public class ModeStore {
	// Option ids: brightness 0..255, automatic brightness (1 = on), screen timeout in ms, then switches.
	static final int BRIGHTNESS = 1, BRIGHTNESS_MODE = 2, SCREEN_TIMEOUT = 4, MOBILE_DATA = 8, WIFI = 16,
			BLUETOOTH = 32, SYNC = 64, VIBRATION = 128, AIRPLANE = 256, GPS = 512, SILENT = 1024;

	/**
	 * Column order of every DEFAULTS row: index i of a row is the value for OPTION_IDS[i].
	 */
	private static final int[] OPTION_IDS = {BRIGHTNESS, BRIGHTNESS_MODE, SCREEN_TIMEOUT, MOBILE_DATA,
			WIFI, BLUETOOTH, SYNC, VIBRATION, AIRPLANE, GPS, SILENT};

	// First-install values of modes 1..4 in OPTION_IDS order; -1 leaves the option undefined.
	private static final int[][] DEFAULTS = {
			{255, 0, 120000, 1, 1, 1, 1, 1, 0, 1, -1}, // performance
			{51, 0, 30000, 1, 0, 0, 0, 0, 0, 0, -1}, // power saving
			{28, 0, 15000, 0, 0, 0, 0, 0, 0, 0, -1}, // app sleep
			{128, 1, 60000, 1, 1, 0, 1, 1, 0, 0, -1}, // your mode
	};

	/**
	 * Name of the state-table row that holds the current mode id.
	 */
	private static final String CURRENT_MODE = "current_mode";

	/** Writes the four modes with their options, and mode 4 as the current mode. */
	public static void init(Context ctx) {
		ContentResolver resolver = ctx.getContentResolver();
		String[] names = {ctx.getString(R.string.mode_name_performance),
				ctx.getString(R.string.mode_name_power_saving), ctx.getString(R.string.mode_name_app_sleep),
				ctx.getString(R.string.mode_your_mode)};
		int[] icons = {R.drawable.performance_selector, R.drawable.power_selector,
				R.drawable.app_sleep_selector, R.drawable.screen_timeout_selector};
		// Mode ids are the row index plus one, so DEFAULTS row 0 becomes mode 1. names and icons
		// are indexed the same way and need as many entries as DEFAULTS has rows.
		for (int m = 0; m < DEFAULTS.length; m++) {
			ContentValues mode = new ContentValues();
			mode.put("_id", m + 1);
			mode.put("name", names[m]);
			mode.put("description", m == 3 ? ctx.getString(R.string.mode_your_mode_description) : "");
			mode.put("icon", icons[m]);
			// The provider inserts with replace, so calling init again resets every mode and
			// option to these defaults instead of failing on the existing keys.
			resolver.insert(ModeProvider.MODES_URI, mode);
			for (int i = 0; i < OPTION_IDS.length; i++) {
				ContentValues option = new ContentValues();
				option.put("mode_id", m + 1);
				option.put("option_id", OPTION_IDS[i]);
				// A default of -1 is stored as value 0 with defined 0. For example, SILENT is
				// undefined in all four modes, so applySettings falls through to the VIBRATION
				// branch for the ringer.
				option.put("value", Math.max(DEFAULTS[m][i], 0));
				option.put("defined", DEFAULTS[m][i] >= 0 ? 1 : 0);
				option.put("visible", 1);
				resolver.insert(ModeProvider.OPTIONS_URI, option);
			}
		}
		// The state row is keyed by name, so this overwrites any stored current mode.
		setCurrentMode(4, resolver);
	}

	/** The current mode id, or defaultMode when none is stored. */
	public static int getCurrentMode(int defaultMode, ContentResolver resolver) {
		Cursor c = resolver.query(ModeProvider.STATE_URI, new String[] {"value"}, "name=?",
				new String[] {CURRENT_MODE}, null);
		// A null cursor and a missing row both give defaultMode.
		if (c == null) {
			return defaultMode;
		}
		try {
			return c.moveToFirst() ? c.getInt(0) : defaultMode;
		} finally {
			c.close();
		}
	}

	public static void setCurrentMode(int mode, ContentResolver resolver) {
		ContentValues values = new ContentValues();
		values.put("name", CURRENT_MODE);
		values.put("value", mode);
		resolver.insert(ModeProvider.STATE_URI, values);
	}

	/** The stored modes in id order, leaving out excludeId (-1 for none). */
	public static ArrayList<ModeBase> queryModes(ContentResolver resolver, int slotCount, int excludeId) {
		ArrayList<ModeBase> modes = new ArrayList<ModeBase>(slotCount + 2);
		Cursor c = resolver.query(ModeProvider.MODES_URI,
				new String[] {"_id", "name", "description", "icon"}, "_id<>?",
				new String[] {String.valueOf(excludeId)}, "_id");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					modes.add(new ModeBase(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
				}
			} finally {
				c.close();
			}
		}
		return modes;
	}

	public static void requeryModes(ContentResolver resolver, ArrayList<ModeBase> modes, int slotCount,
			int excludeId) {
		// Refills the caller's list in place, so every holder of that same list sees the new rows.
		modes.clear();
		modes.addAll(queryModes(resolver, slotCount, excludeId));
	}

	/** Reads the device's present settings into the session's options. */
	public static void loadSystemState(ModeSession session, Context ctx, ContentResolver resolver,
			AudioManager audioManager) {
		Context app = ctx.getApplicationContext();
		// Only options stored for this mode are read. An id with no case below reaches continue
		// and keeps whatever system value it had.
		for (ModeOption option : session.getOptions()) {
			int value;
			switch (option.id) {
			case BRIGHTNESS:
				value = BatteryUtils.getScreenBrightness(resolver);
				break;
			case BRIGHTNESS_MODE:
				// A level of -1 stands for automatic brightness, so automatic maps to 1, matching
				// the BRIGHTNESS_MODE option.
				value = BrightnessSetting.getInstance(app).getLevel() == -1 ? 1 : 0;
				break;
			case SCREEN_TIMEOUT:
				value = ScreenStateMonitor.getInstance(app).getTimeout();
				break;
			case MOBILE_DATA:
				value = ConnectivityCmd.getInstance(app).isEnabled() ? 1 : 0;
				break;
			case WIFI:
				value = WifiSetting.getInstance(app).isEnabled() ? 1 : 0;
				break;
			case BLUETOOTH:
				// A device without Bluetooth reads as off.
				value = BatteryUtils.hasBluetooth() && BatteryUtils.isBluetoothOn() ? 1 : 0;
				break;
			case SYNC:
				value = SyncSetting.getInstance(app).isEnabled() ? 1 : 0;
				break;
			case VIBRATION:
				value = BatteryUtils.isVibrateOn(audioManager) ? 1 : 0;
				break;
			case AIRPLANE:
				value = AirplaneModeCmd.getInstance(app).isEnabled() ? 1 : 0;
				break;
			case GPS:
				value = GpsSetting.getInstance(app).isEnabled() ? 1 : 0;
				break;
			case SILENT:
				value = BatteryUtils.isRingerSilent(audioManager) ? 1 : 0;
				break;
			default:
				continue;
			}
			option.setSystemValue(value);
		}
	}

	/** Saves the session's edits and, with apply, sets the device to its defined options. */
	public static void saveSession(Context ctx, ModeSession session, boolean apply) {
		// save returns at once when nothing was modified, but apply still pushes the session's
		// options onto the device.
		session.save(ctx.getContentResolver());
		if (apply) {
			applySettings(ctx.getApplicationContext(), session);
		}
	}

	private static void applySettings(Context app, ModeSession session) {
		ModeOption option = session.getOption(BRIGHTNESS);
		// Automatic brightness wins: when BRIGHTNESS_MODE is defined and on, the level is set to
		// -1 and the BRIGHTNESS value is not applied.
		if (session.isOptionEnabled(BRIGHTNESS_MODE)) {
			BrightnessSetting.getInstance(app).setLevel(-1);
		} else if (option != null && option.isDefined()) {
			BrightnessSetting.getInstance(app).setLevel(option.getIntValue());
		}
		option = session.getOption(SCREEN_TIMEOUT);
		if (option != null && option.isDefined()) {
			ScreenStateMonitor.getInstance(app).setTimeout(option.getIntValue());
		}
		toggleTo(ConnectivityCmd.getInstance(app), session.getOption(MOBILE_DATA));
		toggleTo(WifiSetting.getInstance(app), session.getOption(WIFI));
		toggleTo(SyncSetting.getInstance(app), session.getOption(SYNC));
		toggleTo(AirplaneModeCmd.getInstance(app), session.getOption(AIRPLANE));
		option = session.getOption(GPS);
		GpsSetting gps = GpsSetting.getInstance(app);
		// GPS is changed only when its defined value differs from the device, and prepare runs
		// before every toggle.
		if (option != null && option.isDefined() && gps.isEnabled() != option.getBoolValue()) {
			gps.prepare();
			gps.toggle();
		}
		option = session.getOption(BLUETOOTH);
		// Skipped on devices without Bluetooth; otherwise the adapter is switched only when its
		// state differs from the option.
		if (option != null && option.isDefined() && BatteryUtils.hasBluetooth()
				&& BatteryUtils.isBluetoothOn() != option.getBoolValue()) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (option.getBoolValue()) {
				adapter.enable();
			} else {
				adapter.disable();
			}
		}
		// Silent and vibration together give the sound mode: 0 silent, 1 vibrate, 2 sound, 3 both.
		option = session.getOption(SILENT);
		ModeOption vibration = session.getOption(VIBRATION);
		if (option != null && option.isDefined()) {
			AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
			boolean vibrate = session.isOptionEnabled(VIBRATION);
			// SILENT on with VIBRATION on gives 1, and SILENT off with VIBRATION off gives 2. An
			// undefined VIBRATION counts as off here, because isOptionEnabled requires defined.
			BatteryUtils.setSoundMode(audioManager, option.getBoolValue() ? (vibrate ? 1 : 0) : (vibrate ? 3 : 2));
		} else if (vibration != null && vibration.isDefined()) {
			// Only when SILENT is undefined does VIBRATION drive the ringer on its own.
			RingerModeCmd.getInstance(app).setEnabled(vibration.getBoolValue());
		}
	}

	private static void toggleTo(Command command, ModeOption option) {
		// toggle flips rather than sets, so it runs only when the device differs from the defined
		// value. A missing or undefined option leaves the setting untouched.
		if (option != null && option.isDefined() && command.isEnabled() != option.getBoolValue()) {
			command.toggle();
		}
	}
}
