/*
 * Lets the user switch the low-power notification on or off and pick its battery threshold, and
 * saves both only when the screen is left. onCreate reads the stored flag and threshold string
 * from AppPrefs, finds that string's index in the values array and shows the label at the same
 * index. onViewChanged keeps notifyEnabled and selectedIndex in step with the widgets, and the
 * spinner is enabled only while the notification is on. The Back key or the title back button
 * calls saveAndFinish, which writes both values to prefs and copies them into the ZTSaverDoctor
 * static fields.
 */
package com.teldaria.saverdoctor.mode;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.ztui.PreferenceItemView;
import com.teldaria.saverdoctor.ztui.ZTCheckBox;
import com.teldaria.saverdoctor.ztui.ZTDialogSpinner;
import com.teldaria.saverdoctor.ztui.ZTTitle;
import com.teldaria.saverdoctor.ztui.ZTViewChangeListener;

public class LowPowerNotifyActivity  extends Activity implements View.OnClickListener, ZTViewChangeListener {
	private ZTCheckBox notifyCheckBox;
	private ZTDialogSpinner thresholdSpinner;
	private ZTTitle titleBar;
	private View backButton;
	
	
	
	/**
	 * Mirrors the checkbox: read from prefs in onCreate, changed in onViewChanged, and written
	 * only in saveAndFinish.
	 */
	private boolean notifyEnabled;
	
	private AppPrefs settings = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_low_power_notify_select);
		
		settings = AppPrefs.getInstance(this);
		
		notifyCheckBox = (ZTCheckBox)findViewById(R.id.low_power_notify_switch);
		notifyCheckBox.setOnZTViewChangeListener(this);
		
		thresholdSpinner = (ZTDialogSpinner)findViewById(R.id.low_power_notify_threashold);
		thresholdSpinner.setOnZTViewChangeListener(this);

		
		titleBar = (ZTTitle)findViewById(R.id.low_power_notify_select_title);
		
		backButton = titleBar.getBackButton();
		backButton.setOnClickListener(this);
		
		notifyEnabled = settings.getBoolean("show_low_power_notification", true);
		notifyCheckBox.setChecked(notifyEnabled);
		//set threshold entries and values and default value
		thresholdLabels = getResources().getStringArray(R.array.low_power_notify_threashold_labels);
		thresholdSpinner.setEntries(thresholdLabels, null);
		
		
		thresholdValues = getResources().getStringArray(R.array.low_power_notify_threashold_values);
		
		// The stored value defaults to "20". Its index in thresholdValues is then used to pick the
		// label from thresholdLabels, so the two arrays must stay parallel.
		selectedIndex = findValueIndex(settings.getString("low_power_notification", "20")); 
		
		thresholdSpinner.setValue(thresholdLabels[selectedIndex]);
		
		//refresh enable-UI
		refreshSpinnerEnabled();
	}
	
	/**
	 * One index shared by thresholdLabels and thresholdValues. It is set from prefs in onCreate
	 * and from the spinner's Integer in onViewChanged.
	 */
	private int selectedIndex;
	private String[] thresholdLabels;
	private String[] thresholdValues;
	/**
	 * Scans from the end, so the last of any duplicate values wins. A null value, unset array or
	 * missing match gives -1. For example, values {"10","20"} and "20" give 1.
	 */
	private int findValueIndex(String value) {
		if(value == null || thresholdValues == null)
			return -1;
		
		int size = thresholdValues.length;
		for(int i = size -1; i>=0; i--) {
			if(thresholdValues[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	
	private void refreshSpinnerEnabled() {
		//when enabled, the spinner should be activated
		if(notifyEnabled) 
			thresholdSpinner.setEnabled(true);
		else
			thresholdSpinner.setEnabled(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		// Only the first Back event is handled, so a held key saves once. Other keys return false
		// without calling the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			saveAndFinish();
			return true;
			}
		
		return false;
	}
	
	protected void saveAndFinish() {
		settings.putBoolean("show_low_power_notification", notifyEnabled);
		settings.putString("low_power_notification", thresholdValues[selectedIndex]);
		
		ZTSaverDoctor.showLowPowerNotification = notifyEnabled;
		// Parses the same string that was just stored, so the runtime threshold matches prefs
		// ("15" becomes 15). A non-numeric entry would throw NumberFormatException before finish.
		ZTSaverDoctor.lowPowerThreshold = Integer.valueOf(thresholdValues[selectedIndex]);
		
		finish();
	}
	
	
	@Override
	public void onViewChanged(PreferenceItemView view, Object newValue, boolean[] checkedItems) {
		// Compares by identity with the two fields. The checkbox sends a Boolean, and the spinner
		// sends the Integer index of the chosen entry.
		if(view == notifyCheckBox) {
			notifyEnabled = (Boolean)newValue;
			refreshSpinnerEnabled();
		} else if(view == thresholdSpinner) {
			selectedIndex = (Integer)newValue;
		}
		
		
	}

	

	@Override
	public void onClick(View v) {
		if(v == backButton) {
			saveAndFinish();
		}
	}

	
	
}
