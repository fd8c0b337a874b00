/*
 * Hosts two tabs, BatteryStatusActivity and MemoryBoostActivity, with a radio group above them,
 * plus a sliding drawer of eight quick-setting rows: wifi, mobile data, brightness, sync,
 * vibration, GPS, screen timeout and airplane mode. Each row is backed by a command object fetched
 * with getInstance in initManagers. A tap in onClick asks that command to change, and the
 * command's onSettingChanged callback redraws the matching icon and the shared status text.
 * Listeners are attached in onResume and detached in onPause, and onResume also redraws every icon
 * from current values. An intent with the low-power action selects the second tab, both at
 * creation and when a new intent reaches the running activity.
 */
package com.teldaria.saverdoctor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.analytics.Analytics;
import com.teldaria.saverdoctor.command.AirplaneModeCmd;
import com.teldaria.saverdoctor.command.BrightnessSetting;
import com.teldaria.saverdoctor.command.Command;
import com.teldaria.saverdoctor.command.CommandListener;
import com.teldaria.saverdoctor.command.ConnectivityCmd;
import com.teldaria.saverdoctor.command.GpsSetting;
import com.teldaria.saverdoctor.command.RingerModeCmd;
import com.teldaria.saverdoctor.command.ScreenStateMonitor;
import com.teldaria.saverdoctor.command.SyncSetting;
import com.teldaria.saverdoctor.command.WifiSetting;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.ztui.Rorate3dImageView;

public class BatteryTabActivity extends TabActivity implements View.OnClickListener, CommandListener {

	/**
	 * Receives resume and pause tracking, and one event for each row tap in onClick.
	 */
	Analytics analytics;

	private RadioGroup radioGroup;

	RadioButton defaultRadio;

	RadioButton otherRadio;

	private SlidingDrawer drawer;

	private LinearLayout wifiLayout;

	private Rorate3dImageView wifiIcon;

	private TextView statusText;

	private Animation fadeAnimation;

	private LinearLayout mobileLayout;

	private LinearLayout brightnessLayout;

	private LinearLayout syncLayout;

	private LinearLayout vibrationLayout;

	private LinearLayout gpsLayout;

	private Rorate3dImageView brightnessIcon;

	private Rorate3dImageView mobileIcon;

	private Rorate3dImageView syncIcon;

	private Rorate3dImageView vibrationIcon;

	private Rorate3dImageView gpsIcon;

	/**
	 * When true, onStop finishes the activity and then calls BatteryUtils.finishCleanup with the
	 * application context; it starts false.
	 */
	private boolean finishOnStop = false;

	// set when the wifi switch is toggled from this screen, so the resulting callback is skipped once
	private boolean suppressWifiEvent = false;

	/**
	 * setupTabs runs before handleIntent because selecting a tab by tag needs that tab to exist
	 * already; bindViews and initManagers fill the fields that onResume reads next.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_lifter_tab_page);
		analytics = Analytics.getInstance(getApplicationContext());
		setupTabs();
		setupRadioGroup();
		bindViews();
		initManagers();
		handleIntent(getIntent());
	}

	/**
	 * The new intent is passed on directly, because getIntent still returns the intent the
	 * activity was created with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Putting the constant first keeps a null action from throwing; any other action leaves
		// the current tab as it is.
		if ("com.teldaria.saverdoctor.ACTION_LOW_POWER_SEND".equals(intent.getAction())) {
			getTabHost().setCurrentTabByTag("tab_battery_kill");
		}
	}

	/**
	 * Every row is sent to the same onClick, which tells the rows apart by view id; the icons are
	 * Rorate3dImageView so an update can either animate or set the image at once.
	 */
	private void bindViews() {
		drawer = (SlidingDrawer) findViewById(R.id.drawer);

		wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
		mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
		brightnessLayout = (LinearLayout) findViewById(R.id.bright_layout);
		syncLayout = (LinearLayout) findViewById(R.id.sync_layout);
		vibrationLayout = (LinearLayout) findViewById(R.id.vibration_layout);
		gpsLayout = (LinearLayout) findViewById(R.id.gps_layout);
		timeoutLayout = (LinearLayout) findViewById(R.id.timeout_layout);
		flightLayout = (LinearLayout) findViewById(R.id.flight_layout);

		wifiLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		brightnessLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		vibrationLayout.setOnClickListener(this);
		gpsLayout.setOnClickListener(this);
		timeoutLayout.setOnClickListener(this);
		flightLayout.setOnClickListener(this);

		wifiIcon = (Rorate3dImageView) findViewById(R.id.wifi_iv);
		brightnessIcon = (Rorate3dImageView) findViewById(R.id.bright_iv);
		mobileIcon = (Rorate3dImageView) findViewById(R.id.mobile_iv);
		syncIcon = (Rorate3dImageView) findViewById(R.id.sync_iv);
		vibrationIcon = (Rorate3dImageView) findViewById(R.id.vibration_iv);
		gpsIcon = (Rorate3dImageView) findViewById(R.id.gps_iv);
		timeoutIcon = (Rorate3dImageView) findViewById(R.id.timeout_iv);
		flightIcon = (Rorate3dImageView) findViewById(R.id.flight_iv);

		statusText = (TextView) findViewById(R.id.tv_status);
		// One animation instance is shared, and each status text update restarts it.
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.tv_info_fade);

	}

	/**
	 * Returns true only when the drawer was open and has just been asked to close; a closed drawer
	 * is left alone and false is returned.
	 */
	public boolean closeDrawerIfOpen() {
		boolean opened = false;
		if (drawer.isOpened()) {
			drawer.close();
			opened = true;
		}
		return opened;
	}

	/**
	 * onSettingChanged later compares callback sources against these references by identity, so
	 * these fields must be the same objects that send the callbacks.
	 */
	private void initManagers() {
		wifiSetting = WifiSetting.getInstance(getApplicationContext());
		mobileSetting = ConnectivityCmd.getInstance(getApplicationContext());
		brightnessSetting = BrightnessSetting.getInstance(getApplicationContext());
		syncSetting = SyncSetting.getInstance(getApplicationContext());
		vibrationSetting = RingerModeCmd.getInstance(getApplicationContext());
		timeoutSetting = ScreenStateMonitor.getInstance(getApplicationContext());
		gpsSetting = GpsSetting.getInstance(getApplicationContext());
		flightSetting = AirplaneModeCmd.getInstance(getApplicationContext());
	}

	/**
	 * Called from onResume, so callbacks arrive only while the screen is in the foreground; each
	 * register here is paired with the unregister in detachListeners.
	 */
	private void attachListeners() {
		wifiSetting.register(this);
		mobileSetting.register(this);
		brightnessSetting.register(this);
		syncSetting.register(this);
		vibrationSetting.register(this);
		timeoutSetting.register(this);
		gpsSetting.register(this);
		flightSetting.register(this);
	}

	private void detachListeners() {
		wifiSetting.unregister(this);
		mobileSetting.unregister(this);
		brightnessSetting.unregister(this);
		syncSetting.unregister(this);
		vibrationSetting.unregister(this);
		timeoutSetting.unregister(this);
		gpsSetting.unregister(this);
		flightSetting.unregister(this);
	}

	private void setupTabs() {
		TabHost tabHost = getTabHost();

		Intent infoIntent = new Intent().setClass(this, BatteryStatusActivity.class);
		// The tab tags are what handleIntent uses to select a tab, so a renamed tag must also be
		// changed there.
		tabHost.addTab(tabHost.newTabSpec("tab_battery_info").setIndicator(getString(R.string.battery_info)).setContent(infoIntent));

		Intent killIntent = new Intent().setClass(this, MemoryBoostActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab_battery_kill").setIndicator(getString(R.string.battery_kill)).setContent(killIntent));

		tabHost.setOnTabChangedListener(tabChangeListener);

	}

	private void setupRadioGroup() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_tabs);
		radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));

		defaultRadio = (RadioButton) findViewById(R.id.radio_button_default);
		// The listener is attached before this default is checked, so this first check also goes
		// through the listener.
		defaultRadio.setChecked(true);

		otherRadio = (RadioButton) findViewById(R.id.radio_button_other);

	}

	/**
	 * Field initializers run during construction, so this listener exists before onCreate calls
	 * setupTabs and registers it.
	 */
	private TabHost.OnTabChangeListener tabChangeListener = new TabChangeHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		attachListeners();
		// Redraws every icon without animation from the commands' current values, because changes
		// made while paused sent no callbacks here.
		refreshAllStates();
		analytics.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		detachListeners();
		analytics.trackPause(this);
	}

	@Override
	protected void onStop() {
		if (finishOnStop) {
			finish();
			BatteryUtils.finishCleanup(getApplicationContext());
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Most rows only ask their command to change and leave the icon and text to onSettingChanged;
	 * wifi is the exception and updates the screen itself.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wifi_layout:
				analytics.trackEvent("ui_action", "btn_press", "wifi", null);
				// Set before setEnabled so that the callback caused by this write is dropped; the
				// icon and text here already show the negated old state, so that callback would
				// only draw the same thing again.
				suppressWifiEvent = true;
				boolean enabled = wifiSetting.isEnabled();
				updateWifiIcon(!enabled, true);
				wifiSetting.setEnabled(!enabled);
				updateWifiText(!enabled);
				break;

			case R.id.mobile_layout:
				analytics.trackEvent("ui_action", "btn_press", "mobile", null);
				mobileSetting.toggle();
				break;

			case R.id.bright_layout:
				analytics.trackEvent("ui_action", "btn_press", "bright", null);
				// Example: a level of 100 becomes 128, and 255 becomes -1 for automatic; the new
				// level reaches the screen only through onSettingChanged.
				int level = brightnessSetting.getLevel();
				brightnessSetting.setLevel(nextBrightness(level));
				break;

			case R.id.sync_layout:
				analytics.trackEvent("ui_action", "btn_press", "sync", null);
				syncSetting.toggle();
				break;

			case R.id.vibration_layout:
				analytics.trackEvent("ui_action", "btn_press", "vibration", null);
				vibrationSetting.toggle();
				break;

			case R.id.gps_layout:
				analytics.trackEvent("ui_action", "btn_press", "gps", null);
				gpsSetting.prepare();
				gpsSetting.toggle();
				break;

			case R.id.timeout_layout:
				analytics.trackEvent("ui_action", "btn_press", "timeout", null);
				// Example: 45000 becomes 120000; after 1800000 the cycle starts again at 15000.
				int timeout = timeoutSetting.getTimeout();
				timeoutSetting.setTimeout(nextTimeout(timeout));
				break;

			case R.id.flight_layout:
				analytics.trackEvent("ui_action", "btn_press", "flight", null);
				// Where the SDK does not let apps write airplane mode, the settings page opens instead.
				if (!flightSetting.canToggle()) {
					flightSetting.openSettings();
				} else {
					flightSetting.toggle();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * A source that matches none of the fields is ignored. On/off rows read enabled, while
	 * brightness and timeout read state as a level or a time value.
	 */
	@Override
	public void onSettingChanged(Command source, boolean enabled, int state) {
		if (source == wifiSetting) {
			if (suppressWifiEvent) {
				suppressWifiEvent = false;
				return;
			}
			updateWifiIcon(enabled, true);
			updateWifiText(enabled);
		} else if (source == mobileSetting) {
			updateMobileIcon(enabled, true);
			updateMobileText(enabled);
		} else if (source == brightnessSetting) {
			updateBrightnessIcon(state, true);
			updateBrightnessText(state);
		} else if (source == syncSetting) {
			updateSyncIcon(enabled, true);
			updateSyncText(enabled);
		} else if (source == vibrationSetting) {
			updateVibrationIcon(enabled, true);
			updateVibrationText(enabled);
		} else if (source == gpsSetting) {
			// A GPS change redraws only the icon, and the status text keeps its last message.
			updateGpsIcon(enabled, true);
		} else if (source == timeoutSetting) {
			updateTimeoutIcon(state, true);
			updateTimeoutText(state);
		} else if (source == flightSetting) {
			updateFlightIcon(enabled, true);
			updateFlightText(enabled);
		}
	}

	private void refreshAllStates() {
		updateWifiIcon(wifiSetting.isEnabled(), false);
		updateMobileIcon(mobileSetting.isEnabled(), false);
		updateBrightnessIcon(brightnessSetting.getLevel(), false);
		updateSyncIcon(syncSetting.isEnabled(), false);
		updateVibrationIcon(vibrationSetting.isEnabled(), false);
		updateGpsIcon(gpsSetting.isEnabled(), false);
		updateTimeoutIcon(timeoutSetting.getTimeout(), false);
		updateFlightIcon(flightSetting.isEnabled(), false);
	}

	/**
	 * animate is true for changes made or reported while the screen is showing, and false for the
	 * full redraw in refreshAllStates.
	 */
	private void updateWifiIcon(boolean wifiState, boolean animate) {
		int resId = wifiState ? R.drawable.switch_wifi_on : R.drawable.switch_wifi_off;
		if (animate) {
			wifiIcon.animateToImage(resId);
		} else {
			wifiIcon.setImageResource(resId);
		}
	}

	private void updateWifiText(boolean wifiState) {
		updateText(wifiState ? R.string.switch_wifi_on_text : R.string.switch_wifi_off_text);
	}

	private void updateMobileIcon(boolean mobileData, boolean animate) {
		int resId = mobileData ? R.drawable.switch_mobile_on : R.drawable.switch_mobile_off;
		if (animate) {
			mobileIcon.animateToImage(resId);
		} else {
			mobileIcon.setImageResource(resId);
		}
	}

	private void updateMobileText(boolean enabled) {
		updateText(enabled ? R.string.switch_mobile_on_text : R.string.switch_mobile_off_text);
	}

	/**
	 * Bands: 204 and above shows level 5, 128 to 203 level 4, 51 to 127 level 3, and -1 the
	 * automatic icon; every other value, such as 28 to 50 or 0, keeps level 1.
	 */
	private void updateBrightnessIcon(int brightness, boolean animate) {
		int resId = R.drawable.switch_light_1;

		if (brightness >= 204) {
			resId = R.drawable.switch_light_5;
		} else if (brightness >= 128) {
			resId = R.drawable.switch_light_4;
		} else if (brightness >= 51) {
			resId = R.drawable.switch_light_3;
		} else if (brightness < 28) {
			if (brightness == -1) {
				resId = R.drawable.switch_light_auto;
			}
		}

		if (animate) {
			brightnessIcon.animateToImage(resId);
		} else {
			brightnessIcon.setImageResource(resId);
		}
	}

	// cycles through the brightness steps; -1 means automatic brightness
	private int nextBrightness(int brightness) {
		// Trace of the cycle: -1 goes to 28, 28 to 50 goes to 51, 51 to 127 goes to 128, 128 to
		// 203 goes to 255, and 204 and above goes to -1; any other value, such as 0 or 27, falls
		// through to 255.
		int level = 255;
		if (brightness >= 204) {
			level = -1;
		} else if (brightness >= 128) {
			level = 255;
		} else if (brightness >= 51) {
			level = 128;
		} else if (brightness >= 28) {
			level = 51;
		} else if (brightness == -1) {
			level = 28;
		}
		return level;
	}

	/**
	 * Turns the raw level into the number shown: 204 and above gives 100, 128 to 203 gives 50, 51
	 * to 127 gives 20 and 28 to 50 gives 10, while a value below 28 other than -1 is shown
	 * unchanged. It formats its own string, so it sets the text itself instead of calling
	 * updateText.
	 */
	private void updateBrightnessText(int state) {
		String text = null;
		if (state == -1) {
			text = getString(R.string.switch_brightness_auto_text);
		} else {
			if (state >= 204) {
				state = 100;
			} else if (state >= 128) {
				state = 50;
			} else if (state >= 51) {
				state = 20;
			} else if (state >= 28) {
				state = 10;
			}
			text = getString(R.string.switch_brightness_text, state);
		}
		statusText.setText(text);
		statusText.startAnimation(fadeAnimation);
	}

	private void updateVibrationIcon(boolean vibrationState, boolean animate) {
		int resId = vibrationState ? R.drawable.switch_vibration_on : R.drawable.switch_vibration_off;
		if (animate) {
			vibrationIcon.animateToImage(resId);
		} else {
			vibrationIcon.setImageResource(resId);
		}
	}

	private void updateVibrationText(boolean enabled) {
		updateText(enabled ? R.string.switch_vibration_on_text : R.string.switch_vibration_off_text);
	}

	private void updateSyncIcon(boolean syncState, boolean animate) {
		int resId = syncState ? R.drawable.switch_sync_on : R.drawable.switch_sync_off;
		if (animate) {
			syncIcon.animateToImage(resId);
		} else {
			syncIcon.setImageResource(resId);
		}
	}

	private void updateSyncText(boolean enabled) {
		updateText(enabled ? R.string.switch_sync_on_text : R.string.switch_sync_off_text);
	}

	private void updateGpsIcon(boolean gpsState, boolean animate) {
		int resId = gpsState ? R.drawable.switch_gps_on : R.drawable.switch_gps_off;
		if (animate) {
			gpsIcon.animateToImage(resId);
		} else {
			gpsIcon.setImageResource(resId);
		}
	}

	private Rorate3dImageView timeoutIcon;

	private LinearLayout timeoutLayout;

	/**
	 * Each command field is assigned in initManagers and must be set before onResume registers
	 * with it.
	 */
	private ScreenStateMonitor timeoutSetting;

	private Rorate3dImageView flightIcon;

	private LinearLayout flightLayout;

	private GpsSetting gpsSetting;

	private AirplaneModeCmd flightSetting;

	private WifiSetting wifiSetting;

	private ConnectivityCmd mobileSetting;

	private BrightnessSetting brightnessSetting;

	private SyncSetting syncSetting;

	private RingerModeCmd vibrationSetting;

	/**
	 * Values are milliseconds, going by the resource names: 1 to 15000 shows 15 sec, any other
	 * value up to 30000 (including 0 or a negative) shows 30 sec, then the limits 60000, 120000
	 * and 600000 follow, and anything larger shows 30 min.
	 */
	private void updateTimeoutIcon(int timeoutState, boolean animate) {
		int resId = R.drawable.switch_time_1_min;

		if (timeoutState <= 15000 && timeoutState > 0) {
			resId = R.drawable.switch_time_15_sec;
		} else if (timeoutState <= 30000) {
			resId = R.drawable.switch_time_30_sec;
		} else if (timeoutState <= 60000) {
			resId = R.drawable.switch_time_1_min;
		} else if (timeoutState <= 120000) {
			resId = R.drawable.switch_time_2_min;
		} else if (timeoutState <= 600000) {
			resId = R.drawable.switch_time_10_min;
		} else {
			resId = R.drawable.switch_time_30_min;
		}
		if (animate) {
			timeoutIcon.animateToImage(resId);
		} else {
			timeoutIcon.setImageResource(resId);
		}
	}
	
	/**
	 * Steps to the next larger preset: 1 to 15000 gives 30000, up to 30000 (including 0 and below)
	 * gives 60000, up to 60000 gives 120000, up to 120000 gives 600000, and up to 600000 gives
	 * 1800000; anything above 600000 wraps back to 15000.
	 */
	private int nextTimeout(int timeout) {
		int next = 15000;
		if (timeout <= 15000 && timeout > 0) {
			next = 30000;
		} else if (timeout <= 30000) {
			next = 60000;
		} else if (timeout <= 60000) {
			next = 120000;
		} else if (timeout <= 120000) {
			next = 600000;
		} else if (timeout <= 600000) {
			next = 1800000;
		}
		return next;
	}

	/**
	 * Uses the same bands as updateTimeoutIcon, so the text and the icon always name the same
	 * step.
	 */
	private void updateTimeoutText(int timeout) {
		int resId = R.string.switch_timeout_1_min;

		if (timeout <= 15000 && timeout > 0) {
			resId = R.string.switch_timeout_15_sec;
		} else if (timeout <= 30000) {
			resId = R.string.switch_timeout_30_sec;
		} else if (timeout <= 60000) {
			resId = R.string.switch_timeout_1_min;
		} else if (timeout <= 120000) {
			resId = R.string.switch_timeout_2_min;
		} else if (timeout <= 600000) {
			resId = R.string.switch_timeout_10_min;
		} else {
			resId = R.string.switch_timeout_30_min;
		}

		updateText(resId);
	}

	private void updateFlightIcon(boolean flightState, boolean animate) {
		int resId = flightState ? R.drawable.switch_flight_on : R.drawable.switch_flight_off;
		if (animate) {
			flightIcon.animateToImage(resId);
		} else {
			flightIcon.setImageResource(resId);
		}
	}

	private void updateFlightText(boolean enabled) {
		updateText(enabled ? R.string.switch_flight_on_text : R.string.switch_flight_off_text);
	}

	/**
	 * Shared by every on/off row and the timeout row; the fade restarts on each call even when the
	 * text is the same as before.
	 */
	private void updateText(int resId) {
		statusText.setText(resId);
		statusText.startAnimation(fadeAnimation);
	}

}
