/*
 * Shows a read-only summary of one power mode's settings and commits the mode from the bottom
 * button. onResume rebuilds a ModeSession from the ModeBase parcelable under "MODE_NAME" in the
 * launching intent. It retries once after 100 ms and finishes if the load still fails.
 * refreshModeStates then loads the current system state into the session and fills each row's
 * text, highlight colour and visibility. onPause closes the session, so it lives only between
 * onResume and onPause. The positive button saves an active session, stores mode 4 when no current
 * mode is set, and sends an applied notice through the handler made in onCreate.
 */
package com.teldaria.saverdoctor.mode;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.ztui.ZTBottomBtns;

public class PowerModeDetailActivity extends Activity implements
		View.OnClickListener {
	private TextView titleText;
	private Button positiveButton;

	/**
	 * Opened in onResume and closed and nulled in onPause, so onClick checks it for null before
	 * use.
	 */
	private ModeSession modeSession;

	private View closeButton;
	
	private RelativeLayout screenRow;
	private TextView screenText;
	private ImageView screenIcon;
	
	private RelativeLayout timeoutRow;
	private TextView timeoutText;
	private ImageView timeoutIcon;
	
	private RelativeLayout syncRow;
	private TextView syncText;
	private ImageView syncIcon;
	
	private RelativeLayout dataRow;
	private TextView dataText;
	private ImageView dataIcon;
	
	private RelativeLayout wifiRow;
	private TextView wifiText;
	private ImageView wifiIcon;
	
	private  RelativeLayout bluetoothRow;
    private  TextView bluetoothText;
    private  ImageView bluetoothIcon;
    
    private RelativeLayout gpsRow;
    private  TextView gpsText;
    private ImageView gpsIcon;
	
	
	private RelativeLayout airplaneRow;
	private TextView airplaneText;
	private ImageView airplaneIcon;
	
	private RelativeLayout vibrationRow;
	private TextView vibrationText;
	private ImageView vibrationIcon;
	
	


	/**
	 * Built by ModeHelper.createHandler with DIALOG_MODES. It is used only to send the applied
	 * notice when the positive button commits an active session.
	 */
	private Handler handler = null;
	
	/**
	 * Parallel arrays filled in bindViews: labels[i] is the display text for screen timeout
	 * values[i]. labelForValue reads them and treats the values as milliseconds.
	 */
	private String[] labels;
	private int[] values;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_power_mode_detail);

		// Obtains handles to controls
		closeButton = (Button) findViewById(R.id.title_action_button);
		closeButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.set_power_mode_title);

		handler = ModeHelper.createHandler(this, DIALOG_MODES);
		
		bindViews();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Drops any session still held, so each resume starts from a fresh load of the mode in the
		// intent.
		if (modeSession != null) {
			modeSession.close();
			modeSession = null;
		}

		// Loads the mode passed in the intent
		Intent intent = getIntent();
		ModeBase mode = intent
				.getParcelableExtra("MODE_NAME");
		// Load mode's settings
		modeSession = ModeSession.load(mode,
				getContentResolver());
		//retry once to avoid null pointer
		if(modeSession == null) {
			// Blocks the UI thread for 100 ms before the second try and ignores interruption. If
			// that try also fails, finish and return keep the title and refreshModeStates from
			// ever seeing a null session.
			try {
				Thread.sleep(100);
				} catch(InterruptedException ex){}
			modeSession = ModeSession.load(mode,
					getContentResolver());
			if(modeSession == null) {
				finish();
				return;
				}
		}
		// modeSession is non-null from here on.
		titleText.setText(modeSession.getName());

		refreshModeStates();
	}
	
	private void bindViews() {
		
		screenRow = (RelativeLayout)findViewById(R.id.screen_brightness_layout);
		screenText = (TextView)findViewById(R.id.screen_brightness_value);
		screenIcon = (ImageView)findViewById(R.id.screen_brightness_image);
		
		timeoutRow = (RelativeLayout)findViewById(R.id.screen_timeout_layout);
		timeoutText = (TextView)findViewById(R.id.screen_timeout_value);
		timeoutIcon = (ImageView)findViewById(R.id.screen_timeout_image);
		
		syncRow = (RelativeLayout)findViewById(R.id.sync_layout);
		syncText = (TextView)findViewById(R.id.sync_value);
		syncIcon = (ImageView)findViewById(R.id.sync_image);
		
		dataRow = (RelativeLayout)findViewById(R.id.mobile_data_layout);
		dataText = (TextView)findViewById(R.id.mobile_data_value);
		dataIcon = (ImageView)findViewById(R.id.mobile_data_image);
		
		wifiRow = (RelativeLayout)findViewById(R.id.wifi_layout);
		wifiText = (TextView)findViewById(R.id.wifi_value);
		wifiIcon = (ImageView)findViewById(R.id.wifi_image);
		
		bluetoothRow = (RelativeLayout)findViewById(R.id.bluetooth_layout);
		bluetoothText = (TextView)findViewById(R.id.bluetooth_value);
		bluetoothIcon = (ImageView)findViewById(R.id.bluetooth_image);
		
		gpsRow = (RelativeLayout)findViewById(R.id.gps_layout);
		gpsText = (TextView)findViewById(R.id.gps_value);
		gpsIcon = (ImageView)findViewById(R.id.gps_image);
		
		airplaneRow = (RelativeLayout)findViewById(R.id.airplane_mode_layout);
		airplaneText = (TextView)findViewById(R.id.airplane_mode_value);
		airplaneIcon = (ImageView)findViewById(R.id.airplane_mode_image);
		
		vibrationRow = (RelativeLayout)findViewById(R.id.vibration_layout);
		vibrationText = (TextView)findViewById(R.id.vibration_value);
		vibrationIcon = (ImageView)findViewById(R.id.vibration_image);
		
		ZTBottomBtns bottomBar = (ZTBottomBtns)findViewById(R.id.set_power_mode_detail_bottom_bar);
		bottomBar.setPositiveText(getString(R.string.power_controls_more), this);
		// Kept so refreshModeStates can relabel it to OK for inactive sessions. Its click reaches
		// onClick under positive_btn.
		positiveButton = bottomBar.getPositiveBtn();
		
		labels = getResources().getStringArray(
				R.array.screen_timeout_labels);
		values = getResources().getIntArray(
				R.array.screen_timeout_values);

		
		
	}

	@Override
	protected void onPause() {
		// Pairs with the load in onResume. Any later click finds null and just finishes.
		if (modeSession != null) {
			modeSession.close();
			modeSession = null;
		}
		super.onPause();
	}

	// Modes
	private static final int DIALOG_MODES = 1;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		case R.id.positive_btn:  // OK button
			if (modeSession == null) {
				finish();
				return;
			}

			// For an inactive session the button reads OK and only finishes, with nothing saved or
			// applied.
			if (modeSession.isActive()) { // Active options?
				// Saves the mode's settings.
				ModeStore.saveSession(getApplicationContext(),
						modeSession, true);

				// Falls back to the user defined mode if no mode is set.
				ContentResolver resolver = getContentResolver();
				// Passes 0 as the first argument. Any result of 0 or less counts as no current
				// mode, and mode 4 is stored in that case.
				int oldMode = ModeStore.getCurrentMode(
						0, resolver);
				if (oldMode <= 0) {
					ModeStore.setCurrentMode(
							4,
							resolver);
				}

				// Causes system to update settings
				ModeHelper.notifyApplied(handler, true);

			}

			finish();
			break;
		case R.id.title_action_button:
			finish();
			break;
		}

	}



	/**
	 * Loads live system state into the session first, so the rows reflect it. Rows and icons are
	 * only ever switched to VISIBLE here, and the airplane image is the one exception that can be
	 * hidden.
	 */
	private void refreshModeStates() {
		//highlight color for option text that differs from the standard
		@SuppressWarnings("deprecation")
		int customColor = getResources().getColor(R.color.Cyan);
		
		
		//Refresh modes by value of options
		ModeStore.loadSystemState(modeSession, this,
				getContentResolver(), (AudioManager)getSystemService(AUDIO_SERVICE));
		
		// Active sessions keep the power_controls_more text set in bindViews.
		if(!modeSession.isActive()) {
			positiveButton.setText(R.string.ok_label);
		}
		
		
	
		//Refresh screen brightness option
		ModeOption screenModeOption = modeSession.getOption(ModeStore.BRIGHTNESS_MODE);
		ModeOption screenOption = modeSession.getOption(ModeStore.BRIGHTNESS);
		// The brightness row needs both options and is skipped entirely if either one is missing.
		if(screenModeOption!= null && screenOption != null) {
		// An autoMode of 1 shows the auto label, prefixed only when the mode option is
		// non-standard. Otherwise brightness is scaled to a percent with integer division: 128 *
		// 100 / 255 = 50, and 255 gives 100.
		int autoMode = screenModeOption.getIntValue();
		int brightness = screenOption.getIntValue();
		//for title------------------------
		if(screenModeOption.isNonStandard() || screenOption.isNonStandard()) {
			// The highlight colour is applied only when a value is non-standard. The default
			// colour is never set back here.
			screenText.setTextColor(customColor);
		}
		//for value------------------------
		if(autoMode == 1) {
			if(screenModeOption.isNonStandard())
		     screenText.setText(getString(R.string.battery_details_option_not_standard_color)
		    		 +getString(R.string.screen_brightness_auto));
			else
				screenText.setText(R.string.screen_brightness_auto);
		} else {
			
			if(screenOption.isNonStandard()||screenModeOption.isNonStandard()) {

				// In manual mode the not-standard prefix appears if either option is non-standard.
				screenText.setText(getString(R.string.battery_details_option_not_standard_color)
						+ getString(R.string.pref_screen_brightness_label, brightness * 100 / 255));

			} else {
		screenText.setText(getString(R.string.pref_screen_brightness_label, brightness * 100 / 255));
			}
		}
		//for image---------------
		if(screenModeOption.isVisible() || screenOption.isVisible()) {
			screenRow.setVisibility(View.VISIBLE);
			screenIcon.setVisibility(View.VISIBLE);
		}
		}
		
		//screen time out
		ModeOption screenTimeOutOption = modeSession.getOption(ModeStore.SCREEN_TIMEOUT);
		if(screenTimeOutOption != null) {
			// The raw timeout goes to labelForValue, which adds its own prefix for unmatched
			// values even on the standard branch.
			int time = screenTimeOutOption.getIntValue(); 
			//for title----------------
			if(screenTimeOutOption.isNonStandard()) {
				timeoutText.setTextColor(customColor);
				timeoutText.setText(labelForValue(time));
			
			} else {
				timeoutText.setText(labelForValue(time));
			}
			//for image---------------------
			if(screenTimeOutOption.isVisible()) {
				timeoutRow.setVisibility(View.VISIBLE);
				timeoutIcon.setVisibility(View.VISIBLE);
			}
		}
		
		//data
		ModeOption mobileDataOption = modeSession.getOption(ModeStore.MOBILE_DATA);
		if(mobileDataOption != null) {
			// Each on/off row below follows the same pattern. A non-standard value gets the
			// highlight colour, the text is status_on or status_off, and the row and icon turn
			// visible when the option is visible.
			boolean data = mobileDataOption.getBoolValue();
			//title
			if(mobileDataOption.isNonStandard()) {
				dataText.setTextColor(customColor);
				if(data)
					dataText.setText(R.string.status_on);
				else
					dataText.setText(R.string.status_off);
			} else {
				dataText.setText(data?R.string.status_on:R.string.status_off);
			}
			//image
			if(mobileDataOption.isVisible()) {
				dataRow.setVisibility(View.VISIBLE);
				dataIcon.setVisibility(View.VISIBLE);
			}
		}
		
		//Data Sync
		ModeOption dataSyncOption = modeSession.getOption(ModeStore.SYNC);
		// Below Gingerbread the sync option is treated as absent, so its row is never filled or
		// shown.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			dataSyncOption = null;
		if(dataSyncOption != null) {
			boolean sync = dataSyncOption.getBoolValue();
			//for title
			if(dataSyncOption.isNonStandard()) {
				syncText.setTextColor(customColor);
				if(sync) 
					syncText.setText(R.string.status_on);
				else
				  syncText.setText(R.string.status_off);
			}else {
				syncText.setText(sync?R.string.status_on:R.string.status_off);
			}
			//image
			if(dataSyncOption.isVisible()) {
				syncRow.setVisibility(View.VISIBLE);
				syncIcon.setVisibility(View.VISIBLE);
			}
			
		}
		
		//wifi
		ModeOption wifiOption = modeSession.getOption(ModeStore.WIFI);
		// Without Wi-Fi support the option is treated as absent and the row is left as laid out.
		if(!BatteryUtils.isWifiAvailable())
			wifiOption = null;
		if(wifiOption != null) {
			boolean wifi = wifiOption.getBoolValue();
			//title
			if(wifiOption.isNonStandard()) {
				wifiText.setTextColor(customColor);
				if(wifi)
					wifiText.setText(R.string.status_on);
				else
					wifiText.setText(R.string.status_off);
			}else {
				wifiText.setText(wifi?R.string.status_on:R.string.status_off);
			}
			//image
			if(wifiOption.isVisible()) {
				wifiRow.setVisibility(View.VISIBLE);
				wifiIcon.setVisibility(View.VISIBLE);
			}
		}
		
		
		//bluetooth
		ModeOption btOption = modeSession.getOption(ModeStore.BLUETOOTH);
		if(btOption != null) {
			boolean bt = btOption.getBoolValue();
			//title
			if(btOption.isNonStandard()) {
				bluetoothText.setTextColor(customColor);
				if(bt)
					bluetoothText.setText(R.string.status_on);
				else
					bluetoothText.setText(R.string.status_off);
			} else {
				bluetoothText.setText(bt?R.string.status_on:R.string.status_off);
			}
			//image
			if(btOption.isVisible()) {
				bluetoothRow.setVisibility(View.VISIBLE);
				bluetoothIcon.setVisibility(View.VISIBLE);
			}
		}
		
		

        //airplane mode
		ModeOption airplaneOption = modeSession.getOption(ModeStore.AIRPLANE);
		if(airplaneOption != null) {
			boolean airplane = airplaneOption.getBoolValue();
			//title
			if(airplaneOption.isNonStandard()) {
				airplaneText.setTextColor(customColor);
				if(airplane)
					airplaneText.setText(R.string.status_on);
				else
					airplaneText.setText(R.string.status_off);
			} else {
				airplaneText.setText(airplane?R.string.status_on:R.string.status_off);
			}
			//image
			if(airplaneOption.isVisible()) {
				airplaneRow.setVisibility(View.VISIBLE);
				airplaneIcon.setVisibility(View.VISIBLE);
			}
		}
		
         //gps
		ModeOption gpsOption = modeSession.getOption(ModeStore.GPS);
		
		if(gpsOption != null) {
			boolean gps = gpsOption.getBoolValue();
			//title
			if(gpsOption.isNonStandard()) {
				gpsText.setTextColor(customColor);
				if(gps)
					gpsText.setText(R.string.status_on);
				else
					gpsText.setText(R.string.status_off);
			} else {
				gpsText.setText(gps?R.string.status_on:R.string.status_off);
			}
			//image
			if(gpsOption.isVisible()) {
				gpsRow.setVisibility(View.VISIBLE);
				gpsIcon.setVisibility(View.VISIBLE);
			}
		}
		
		//hide the airplane mode image when that option is set and the vibration option is not enabled
		if(modeSession.getOption(ModeStore.AIRPLANE)== null||modeSession.isOptionEnabled(ModeStore.VIBRATION)) {
			// The image is shown when the airplane option is missing or the vibration option is enabled.
			findViewById(R.id.airplane_mode_image).setVisibility(View.VISIBLE);
		}else {
			// Hidden only when an airplane option exists and vibration is not enabled. This check
			// runs after the airplane block, so it overrides the VISIBLE set there.
			findViewById(R.id.airplane_mode_image).setVisibility(View.GONE);
		}
		
		//vibration
		ModeOption vibrationOption = modeSession.getOption(ModeStore.VIBRATION);
		// Vibration is filled last, and the airplane image check above already used its enabled
		// state.
		if(vibrationOption != null) {
			boolean vibration = vibrationOption.getBoolValue();
			//title
			if(vibrationOption.isNonStandard()) {
				vibrationText.setTextColor(customColor);
				if(vibration)
					vibrationText.setText(R.string.status_on);
				else
					vibrationText.setText(R.string.status_off);
			} else {
				vibrationText.setText(vibration?R.string.status_on:R.string.status_off);
			}
			
			//image
			if(vibrationOption.isVisible()) {
				vibrationRow.setVisibility(View.VISIBLE);
				vibrationIcon.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	
	/**
	 * Returns the label at the first exact match in values. Otherwise it builds the not-standard
	 * prefix plus whole seconds plus the short seconds suffix: 45000 gives 45 and 1500 gives 1. It
	 * needs bindViews to have filled both arrays.
	 */
	private String labelForValue(int value) {
		String label = null;
		int numValues = values.length;

		for (int i = 0; i < numValues; i++) {
			if (value == values[i]) {
				label = labels[i];
				break;
			}
		}

		if (label == null) {
			label = getString(R.string.battery_details_option_not_standard_color)
					+ (value / 1000) + getString(R.string.second_shortform);
		}

		return label;
	}

}
