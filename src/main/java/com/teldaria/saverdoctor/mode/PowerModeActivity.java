package com.teldaria.saverdoctor.mode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.analytics.Analytics;

import java.util.ArrayList;

public class PowerModeActivity extends Activity implements View.OnClickListener {
	//UI variables
	private TextView outerModeText;
	private TextView innerModeText;
	private TextView sleepModeText;
	private ImageView yourModeIcon; //icon for user defined mode
	private ImageView editModeIcon; //edit icon for user defined mode
	
	//Data variables
	AudioManager audioManager;
	ModeSession modeSession;
	//default value is user defined mode
	int currentMode;
	
	private int slotCount;
	//analytics tracker
	private Analytics tracker;
		
	
	
	private View closeButton;
	
		Handler handler = null;
		
		/** The list of modes shown on the grid */
		private ArrayList<ModeBase> modes = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.layout_power_mode);
		
		

		//setup close button
		closeButton = (Button) findViewById(R.id.title_action_button);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		
		
		//setup analytics tracker
		tracker = Analytics.getInstance(this);
		
		//add audio manager
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		handler = ModeHelper.createHandler(this, DIALOG_MODES);
		
		slotCount = 3;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bindViews();
		//get current mode type
		loadModes();
		refreshIcons();
		
		
	}

	private void bindViews() {
		
		outerModeText = (TextView) findViewById(R.id.tv_outer_sum);
		outerModeText.setOnClickListener(this);
			
		innerModeText = (TextView) findViewById(R.id.tv_inner_sum);
		innerModeText.setOnClickListener(this);
			
		sleepModeText = (TextView) findViewById(R.id.tv_sleep_mode);
		sleepModeText.setOnClickListener(this);
		
		yourModeIcon = (ImageView) findViewById(R.id.iv_your_mode);
		yourModeIcon.setOnClickListener(this);
		
		editModeIcon = (ImageView) findViewById(R.id.iv_edit);
		editModeIcon.setOnClickListener(this);
		
		}
	
        
	private void loadModes() {
		// Queries for the modes. The user defined mode is prepended to
		// the list.
		if (modes == null) {
			modes = ModeStore.queryModes(getContentResolver(),
					slotCount, -1);
		} else {
			ModeStore.requeryModes(getContentResolver(),
					modes, slotCount, -1);
		}
		
		currentMode = ModeStore.getCurrentMode(4, getContentResolver());
		if(currentMode <= 0) {
			currentMode = 4; //default is user defined mode
		}
		//prepend the user defined mode
		ModeBase mode = new ModeBase(4, getString(R.string.mode_your_mode),
				getString(2131099761), -1);
		modes.add(0, mode);
	}
	
	
	@Override
	public void onDestroy() {
		if (modes != null) {
			modes.clear();
		}
		if (modeSession != null) {
			modeSession.close();
		}
		
		super.onDestroy();
	}

	// Modes
	private static final int DIALOG_MODES = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MODES:
			
			dialog = createModeDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	private Dialog createModeDialog() {
		ModeDialogListener listener = new ModeDialogListener(this);
		return ModeHelper.createModeDialog(modeSession,
				this, listener, false);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_outer_sum:
			tracker.trackEvent("ui_action","btn_press","outer_mode",null);
			try {	
			openMode(modes.get(1));  
			} catch(Exception e) {
				//do not open an non-existing mode
			}
			break;
		case R.id.tv_inner_sum:
			tracker.trackEvent("ui_action","btn_press","inner_mode",null);
			try {	
			openMode(modes.get(2)); 
			} catch(Exception e) {
				//do not open an non-existing mode
			}
			break;
		case R.id.tv_sleep_mode:
			tracker.trackEvent("ui_action","btn_press","sleep_mode",null);
			try {	
			openMode(modes.get(3));
			} catch(Exception e) {
				//do not open an non-existing mode
			}
			break;
		case R.id.iv_your_mode:
			tracker.trackEvent("ui_action","btn_press","your_mode",null);
			try {	
			openMode(modes.get(4)); 
			} catch(Exception e) {
				//do not open an non-existing mode
			}
			break;
		case R.id.iv_edit:
			tracker.trackEvent("ui_action","btn_press","edit_mode",null);
			try {	
			openEditor(modes.get(4)); 
			} catch(Exception e) {
				//do not edit an non-existing mode
			}
			break;
		case R.id.title_action_button:
			finish();
			break;
		}
	}
	
	private void openMode(ModeBase mode) {
		
		Intent intent = getIntent();
		intent.removeExtra("MODE_NAME");
		
		int modeId = mode.getModeId();
		//the current mode opens its details
		if (modeId == currentMode) {
			Bundle bundle = new Bundle();
			intent.setClass(this, PowerModeDetailActivity.class);
			bundle.putParcelable("MODE_NAME", mode);
			intent.putExtras(bundle);
			
			startActivity(intent);
		} else {
		
		//switch to another mode
		currentMode = modeId;
		
		if (modeSession != null) {
			modeSession.close();
		}
		
		modeSession = ModeSession.load(mode, getContentResolver());
		ModeStore.loadSystemState(modeSession,
				this, getContentResolver(), audioManager);
		// Shows the mode dialog.
		showDialog(DIALOG_MODES);
}
	}
	

	
	final void refreshIcons() {
		
		switch (currentMode) {
		case 1:
			outerModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_luminator_off, 0, 0);
			innerModeText.setCompoundDrawablesWithIntrinsicBounds(0, 2130837699, 0, 0);
			sleepModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_sleep_timeout_min, 0, 0);
			yourModeIcon.setBackgroundResource(R.drawable.ic_lock_your_mode_on);
			break;
		case 2:
			outerModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_luminator_min, 0, 0);
			innerModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_luminator_max, 0, 0);
			sleepModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_sleep_timeout_min, 0, 0);
			yourModeIcon.setBackgroundResource(R.drawable.ic_lock_your_mode_on);
			break;
		case 3:
			outerModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_luminator_min, 0, 0);
			innerModeText.setCompoundDrawablesWithIntrinsicBounds(0, 2130837699, 0, 0);
			sleepModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_sleep_timeout_max, 0, 0);
			yourModeIcon.setBackgroundResource(R.drawable.ic_lock_your_mode_on);
			break;
		case 4:
			outerModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_luminator_min, 0, 0);
			innerModeText.setCompoundDrawablesWithIntrinsicBounds(0, 2130837699, 0, 0);
			sleepModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_sleep_timeout_min, 0, 0);
			yourModeIcon.setBackgroundResource(R.drawable.ic_lock_your_mode_off);
			break;
		default:
			break;
		
		}
	}

	private void openEditor(final ModeBase mode) {
		Intent intent = getIntent();

		// Removes the previous mode from extras
		intent.removeExtra("MODE_NAME");


		intent.setClass(this, SetPowerModeActivity.class);

		// Forwards the mode in a bundle.
		Bundle bundle = new Bundle();
		
		bundle.putParcelable("MODE_NAME", mode);
		intent.putExtras(bundle);

		startActivity(intent);
	}
	
	

}
