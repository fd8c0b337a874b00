/*
 * Drives the main battery status tab. It shows a level icon, a time estimate, a three-stage
 * charging indicator, a two-page pager and the current power mode. While the activity is resumed,
 * it is registered with BatteryReceiverManager, and each BatteryEvent redraws the level and the
 * stage. The time estimate and the charging stage are read from AppPrefs, not from the event. The
 * activity runs inside a parent tab host. The back key, a drawer check and activity results go
 * through that parent, so the screen must be hosted there.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.analytics.Analytics;
import com.teldaria.saverdoctor.mode.ModeStore;
import com.teldaria.saverdoctor.mode.PowerModeActivity;
import com.teldaria.saverdoctor.mode.SmartSaverActivity;
import com.teldaria.saverdoctor.receiver.BatteryEvent;
import com.teldaria.saverdoctor.receiver.BatteryEventListener;
import com.teldaria.saverdoctor.receiver.BatteryReceiverManager;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.prefs.AppSettings;

import java.util.ArrayList;

public class BatteryStatusActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, OnClickListener, BatteryEventListener{

	private RelativeLayout batteryLayout;
	private ImageView highLevelIcon;
	private ImageView lowLevelIcon;
	private TextView levelText;
	private TextView statusLabel;
	private View hoursLayout;
	private TextView hoursText;
	private View minutesLayout;
	private TextView minutesText;
	private View chargingLayout;
	private View dischargingLayout;
	private ImageView statusIcon;
	private TextView statusMessage;
	private LinearLayout statusLayout;
	private ImageView leftArrow;
	private ImageView middleArrow;
	private ImageView rightArrow;
	private ImageView dotAnimView1;
	private ImageView dotAnimView2;
	private ImageView dotAnimView3;
	private TextView chargingText;
	private TextView completeText;
	private TextView finishedText;
	private AnimationDrawable dotAnim1;
	private AnimationDrawable dotAnim2;
	private AnimationDrawable dotAnim3;
	
	private View recommendButton;
	private View infoButton;

	private ViewPager viewPager;
	private TextView powerModeButton;
    private TextView smartModeButton;
   
	/**
	 * Pages come from the fragments list, so its order, estimate then trend, sets the page indexes
	 * stored under BATTERY_PAGE_INDEX.
	 */
	private BatteryPagerAdapter pagerAdapter;
	
    private AppPrefs prefs = null;
	private AppSettings settings = null;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackPressTime;

	/**
	 * Mode number from ModeStore; updateModeText knows values 1 to 4.
	 */
	private int currentMode;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_battery_status);

    	analytics = Analytics.getInstance(getApplicationContext());
        prefs = AppPrefs.getInstance(getApplicationContext());
		settings = AppSettings.getInstance(getApplicationContext());
        initViews();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Registering here and unregistering in onPause keeps battery events from reaching the
    	// views while the screen is in the background.
    	BatteryReceiverManager.getInstance(this).registerListener(this);
    	currentMode = ModeStore.getCurrentMode(4, getContentResolver());
    	// A mode of zero or below is treated as mode 4, so the button still gets a label.
    	if (currentMode <= 0) 
    	{
    		currentMode = 4;
    	}
    	// Runs on every resume, so a mode changed in PowerModeActivity shows once the user comes
    	// back.
    	updateModeText();
    	
    }

    private void initViews() {
    	Typeface tfb = Typeface.createFromAsset(getAssets(), "Gotham-Medium.ttf"); 
    	
    	recommendButton = (Button) findViewById(R.id.battery_recommend_button);
    	recommendButton.setVisibility(View.VISIBLE);
    	recommendButton.setOnClickListener(this);
    	// The flag defaults to true and is set to false when the button is clicked. After the
    	// first click, the button changes from the selector background to the default shape.
    	if (settings.getBoolean("HAS_CLICKED_RECOMMEND_LOCKER", true)) {
    		recommendButton.setBackgroundResource(R.drawable.battery_recommend_selector);	
    	} else {
    		recommendButton.setBackgroundResource(R.drawable.battery_recommend_default_shape);	
    	}

    	infoButton = (Button) findViewById(R.id.battery_info_button);
    	infoButton.setVisibility(View.VISIBLE);
    	infoButton.setOnClickListener(this);
    	
    	highLevelIcon = (ImageView) findViewById(R.id.battery_high_level_icon);
    	lowLevelIcon = (ImageView) findViewById(R.id.battery_low_level_icon);
    	levelText = (TextView) findViewById(R.id.battery_level_text);
    	statusLabel = (TextView) findViewById(R.id.battery_status_text);
    	hoursLayout = findViewById(R.id.battery_hours_layout);
    	hoursText = (TextView) findViewById(R.id.battery_hours_text);
    	hoursText.setTypeface(tfb);
    	minutesLayout = findViewById(R.id.battery_minutes_layout);
    	minutesText = (TextView) findViewById(R.id.battery_minutes_text);
    	minutesText.setTypeface(tfb);
    	dischargingLayout = (LinearLayout) findViewById(R.id.battery_discharging_layout);
    	chargingLayout = (LinearLayout) findViewById(R.id.battery_charging_layout);
    	statusIcon = (ImageView) findViewById(R.id.battery_status_icon);
    	statusLayout = (LinearLayout) findViewById(R.id.battery_status_layout);
    	leftArrow = (ImageView) findViewById(R.id.battery_left_arrow);
    	dotAnimView1 = (ImageView) findViewById(R.id.battery_dots_anim);
    	// Each dot view gets the animation drawable as its background, and the cast that follows
    	// needs that background to be an AnimationDrawable.
    	dotAnimView1.setBackgroundResource(R.drawable.battery_status_anim);
    	dotAnim1 = (AnimationDrawable) dotAnimView1.getBackground();
    	middleArrow = (ImageView) findViewById(R.id.battery_mid_arrow);
    	dotAnimView2 = (ImageView) findViewById(R.id.battery_dots_anim2);
    	dotAnimView2.setBackgroundResource(R.drawable.battery_status_anim);
    	dotAnim2 = (AnimationDrawable) dotAnimView2.getBackground();
    	rightArrow = (ImageView) findViewById(R.id.battery_right_arrow);
    	dotAnimView3 = (ImageView) findViewById(R.id.battery_dots_anim3);
    	dotAnimView3.setBackgroundResource(R.drawable.battery_status_anim);
    	dotAnim3 = (AnimationDrawable) dotAnimView3.getBackground();
    	chargingText = (TextView) findViewById(R.id.battery_charging_text);
    	completeText = (TextView) findViewById(R.id.battery_complete_text);
    	finishedText = (TextView) findViewById(R.id.battery_finished_text);
    	statusMessage = (TextView) findViewById(R.id.battery_status_message);
    	
    	fragments.add(BatteryEstimateFragment.newInstance());
    	fragments.add(BatteryTrendFragment.newInstance());
    	viewPager = (ViewPager) findViewById(R.id.battery_inner_view);
    	pagerAdapter = new BatteryPagerAdapter(getSupportFragmentManager(), fragments);
    	viewPager.setAdapter(pagerAdapter);
    	// The saved page is restored before the change listener is attached, so restoring does not
    	// call onPageSelected and write the index back.
    	viewPager.setCurrentItem(prefs.getInt("BATTERY_PAGE_INDEX", 0));
    	viewPager.setOnPageChangeListener(this);
    	
    	powerModeButton = (TextView) findViewById(R.id.battery_mode_power);
    	powerModeButton.setOnClickListener(this);
    	smartModeButton = (TextView) findViewById(R.id.battery_mode_smart);
    	smartModeButton.setOnClickListener(this);
    	
    	batteryLayout = (RelativeLayout) findViewById(R.id.battery_status_root_layout);
    	batteryLayout.setOnClickListener(this);
    }

    /**
     * Sets the icon and label of the mode button for modes 1 to 4; any other value leaves the
     * button as it was.
     */
    private void updateModeText() {
        switch(currentMode) {
            case 1:
            	powerModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.performance_selector,0,0);
            	powerModeButton.setText(R.string.mode_name_performance);
                break;
            case 2:
            	powerModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.power_selector,0,0);
            	powerModeButton.setText(R.string.mode_name_power_saving);
                break;
            case 3:
            	powerModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.app_sleep_selector,0,0);
            	powerModeButton.setText(R.string.mode_name_app_sleep);
                break;
            case 4:
            	powerModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.screen_timeout_selector,0,0);
            	powerModeButton.setText(R.string.mode_name_screen_timeout);
                break;
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	BatteryReceiverManager.getInstance(this).unregisterListener(this);
    }
    
    
	
	Analytics analytics ;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Back first closes the parent drawer when it is open. Otherwise two presses within 2000
		// ms are needed to finish. Example: a press at t=0 shows the toast, a press at t=1500
		// finishes, and a press at t=2500 would show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if (((BatteryTabActivity)getParent()).closeDrawerIfOpen()){
				return true;
			}
			// Only the first ACTION_DOWN is handled, so key-up and auto-repeat events go on to the
			// default dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
				long delTime = System.currentTimeMillis()-lastBackPressTime;
				if (delTime > 2000) {
					Toast.makeText(this, getString(R.string.dialog_title_exit), Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	PopupWindow popupWindow;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.battery_status_root_layout :
			analytics.trackEvent("ui_action", "btn_press", "battery", null);

			break;
		case R.id.battery_mode_smart:
			analytics.trackEvent("ui_action", "btn_press", "smart_mode", null);
			Intent smartIntent = new Intent(this, SmartSaverActivity.class);
			// Started for a result, with request code 0, so that onActivityResult can pass the
			// result on to the memory tab.
			startActivityForResult(smartIntent, 0);
			break;
		case R.id.battery_info_button:
			analytics.trackEvent("ui_action", "btn_press", "info_more", null);
			showInfoPopup(v);
			break;
		case R.id.battery_recommend_button:
			analytics.trackEvent("ui_action", "btn_press", "recommand", null);
			settings.putBoolean("HAS_CLICKED_RECOMMEND_LOCKER", false);
			Intent recommend = new Intent(this, RecommendActivity.class);
			startActivity(recommend);
			break;
		case R.id.battery_mode_power:
			analytics.trackEvent("ui_action", "btn_press", "saver_mode", null);
			Intent powerIntent = new Intent(this, PowerModeActivity.class);
			startActivity(powerIntent);
			break;
		}
	}
	@Override
	public void onBatteryEvent(BatteryEvent event) {
		if (event != null) {
			int status = prefs.getInt("battery_status", 0);
			if (event.status == 0) {
				dischargingLayout.setVisibility(View.GONE);
				chargingLayout.setVisibility(View.VISIBLE);
			} else {
				dischargingLayout.setVisibility(View.VISIBLE);
				chargingLayout.setVisibility(View.GONE);
			}
			updateLevel(event.status, event.level);
			updateStatus(event.level, status);
		}
	}

	// status is the charging stage stored under "battery_status"
	private void updateStatus(int level, int status) {
		// Moves the indicator through stages 1, 2, 3, 6 and 10, and any other stage leaves the
		// views unchanged. Each stage stops the animation of the step before and starts its own
		// only if it is not already running. Repeated events therefore do not restart a running
		// animation, and the visibility reset inside each guard runs only when the animation
		// starts.
		switch (status) {
		case 1:
			statusIcon.setBackgroundResource(R.drawable.battery_unplugged_status_icon);
			if (!dotAnim1.isRunning()) {
				leftArrow.setVisibility(View.VISIBLE);
				dotAnimView1.setVisibility(View.VISIBLE);
				chargingText.setVisibility(View.GONE);
				dotAnim1.start();

				middleArrow.setVisibility(View.VISIBLE);
				dotAnimView2.setVisibility(View.GONE);
				completeText.setVisibility(View.GONE);

				rightArrow.setVisibility(View.VISIBLE);
				dotAnimView3.setVisibility(View.GONE);
				finishedText.setVisibility(View.GONE);
			}
			// Only stages 1, 2 and 3 set the message and gravity. Stages 6 and 10 keep whatever
			// was shown before.
			statusMessage.setText(R.string.battery_unplugged);
			statusLayout.setGravity(Gravity.LEFT);
			break;
		case 2:
			statusIcon.setBackgroundResource(R.drawable.battery_plugged_status_icon);
			if (dotAnim1.isRunning()) {
				dotAnim1.stop();
			}
			leftArrow.setVisibility(View.GONE);
			dotAnimView1.setVisibility(View.GONE);
			chargingText.setVisibility(View.VISIBLE);
			
			if (!dotAnim2.isRunning()) {
				middleArrow.setVisibility(View.VISIBLE);
				dotAnimView2.setVisibility(View.VISIBLE);
				completeText.setVisibility(View.GONE);
				dotAnim2.start();
				
				rightArrow.setVisibility(View.VISIBLE);
				dotAnimView3.setVisibility(View.GONE);
				finishedText.setVisibility(View.GONE);
			}
			statusLayout.setGravity(Gravity.CENTER);
			statusMessage.setText(R.string.battery_in_charging);
			break;
		case 3:
			statusIcon.setBackgroundResource(R.drawable.battery_full_status_icon);
			if (dotAnim1.isRunning()) {
				dotAnim1.stop();
			}
			leftArrow.setVisibility(View.GONE);
			dotAnimView1.setVisibility(View.GONE);
			chargingText.setVisibility(View.VISIBLE);
			
			if (dotAnim2.isRunning()) {
				dotAnim2.stop();
			}
			middleArrow.setVisibility(View.GONE);
			dotAnimView2.setVisibility(View.GONE);
			completeText.setVisibility(View.VISIBLE);

			if (!dotAnim3.isRunning()) {
				rightArrow.setVisibility(View.VISIBLE);
				dotAnimView3.setVisibility(View.VISIBLE);
				finishedText.setVisibility(View.GONE);
				dotAnim3.start();
			}
			statusLayout.setGravity(Gravity.RIGHT);
			statusMessage.setText(R.string.battery_fully_charged);
			break;
		case 6:
			// Every step is finished at this stage, so all arrows and dot views are hidden and all
			// three step texts are shown.
			statusIcon.setBackgroundResource(R.drawable.battery_full_status_icon);
			if (dotAnim3.isRunning()) {
				dotAnim3.stop();
			}
			leftArrow.setVisibility(View.GONE);
			dotAnimView1.setVisibility(View.GONE);
			chargingText.setVisibility(View.VISIBLE);

			middleArrow.setVisibility(View.GONE);
			dotAnimView2.setVisibility(View.GONE);
			completeText.setVisibility(View.VISIBLE);

			rightArrow.setVisibility(View.GONE);
			dotAnimView3.setVisibility(View.GONE);
			finishedText.setVisibility(View.VISIBLE);
			break;
		case 10:
			// Resets the indicator to its idle look, with every arrow shown and every dot and text
			// hidden.
			statusIcon.setBackgroundResource(R.color.battery_status_icon_default);
			leftArrow.setVisibility(View.VISIBLE);
			dotAnimView1.setVisibility(View.GONE);
			chargingText.setVisibility(View.GONE);

			middleArrow.setVisibility(View.VISIBLE);
			dotAnimView2.setVisibility(View.GONE);
			completeText.setVisibility(View.GONE);

			rightArrow.setVisibility(View.VISIBLE);
			dotAnimView3.setVisibility(View.GONE);
			finishedText.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Chooses the low or high level icon and sets its drawable level to level*100, in the 0 to
	 * 10000 range. For example, 45% gives 4500. It then shows the stored time estimate split into
	 * hours and minutes.
	 */
	private void updateLevel(int status, int level) {
		// update battery level
		if (level <= 20) {
			lowLevelIcon.setImageLevel(level*10000/100);
			lowLevelIcon.setVisibility(View.VISIBLE);
			highLevelIcon.setVisibility(View.GONE);
		} else {
			highLevelIcon.setImageLevel(level*10000/100);
			highLevelIcon.setVisibility(View.VISIBLE);
			lowLevelIcon.setVisibility(View.GONE);
		}
		levelText.setText(level + getString(R.string.battery_level_unit));
		
		// update status text
		int time = (int) prefs.getFloat("battery_remain_time", 0);
		// The stored estimate is a float in minutes, truncated to an int here.
		String label = getString(R.string.battery_status_time_to_full);
		// On battery (status 1), or when no time to full is stored, the label switches to
		// time-left and the value comes from battery_available_time.
		if (status != 0 || time == 0) {
			label = getString(R.string.battery_status_time_left);
			time = (int) prefs.getFloat("battery_available_time", 0);
		}
		
		// Example: 135 minutes gives 2 and 15. An exact 120 hides the minutes row, and 0 hides
		// both rows, leaving only the label.
		int hours = time/60;
		int minutes = time%60;
		
		if (hours > 0) {
			hoursLayout.setVisibility(View.VISIBLE);
			hoursText.setText(Integer.toString(hours));
		} else {
			hoursLayout.setVisibility(View.GONE);
		}
		
		if (minutes > 0) {
			minutesLayout.setVisibility(View.VISIBLE);
			minutesText.setText(Integer.toString(minutes));
		} else {
			minutesLayout.setVisibility(View.GONE);
		}
		
		statusLabel.setText(label);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Saves the page index so initViews can restore the same page next time.
		prefs.putInt("BATTERY_PAGE_INDEX", position);

	}

	/**
	 * Builds a new focusable popup under the clicked view on each call, replacing the popupWindow
	 * reference. The item listeners are attached after it is shown, and each one gets this
	 * activity.
	 */
	private void showInfoPopup(View v) {	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	View contentView = inflater.inflate(R.layout.battery_info_popup_view, null);
    	popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    	popupWindow.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.popup_full_bright));
    	popupWindow.setAnimationStyle(R.style.BatteryInfoPopupAnim);
    	popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 
    	popupWindow.setTouchable(true); 
    	popupWindow.setOutsideTouchable(true); 
    	contentView.setFocusableInTouchMode(true);
    	popupWindow.showAsDropDown(v);
    	popupWindow.update();

    	contentView.findViewById(R.id.battery_info_rate).setOnClickListener(new RateClickListener(this));
    	contentView.findViewById(R.id.battery_info_opinion).setOnClickListener(new OpinionClickListener(this));
    	contentView.findViewById(R.id.battery_info_share_email).setOnClickListener(new EmailShareClickListener(this));
    	contentView.findViewById(R.id.battery_info_share_twitter).setOnClickListener(new TwitterShareClickListener(this));
    	contentView.findViewById(R.id.battery_info_share_facebook).setOnClickListener(new FacebookShareClickListener(this));
    	contentView.findViewById(R.id.battery_info_share_weibo).setOnClickListener(new WeiboShareClickListener(this));
    
        
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The ignore list's result, handed on by the smart saver, goes to the memory tab once it exists.
		Activity boost = ((ActivityGroup) getParent()).getLocalActivityManager().getActivity("tab_battery_kill");
		if (boost != null) {
			((MemoryBoostActivity) boost).onActivityResult(requestCode, resultCode, data);
		}
	}
}
