/*
 * Loads settings and device facts into public static fields once at process start, so activities
 * and services can read them without a Context. onCreate first gets the AppPrefs and AppSettings
 * stores. It then initialises the mode manager and time estimator, schedules app cleanup and
 * refreshes app info. After that it copies thresholds and flags out of both stores, and maps the
 * default notification ringtone to a sound value. The static service slot is filled and read
 * through setService and getService.
 */
package com.teldaria.saverdoctor;

import android.app.Application;
import android.app.Service;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.teldaria.saverdoctor.estimate.TimeEstimator;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppCleanUtils;
import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.util.ModeManager;

import java.util.HashMap;

public class ZTSaverDoctor extends Application {

	private AppPrefs appPrefs = null;
	private AppSettings appSettings = null;
	public static float batteryCapacity;

	public static boolean appInfoEnabled = false;
	
	public static int lowPowerThreshold;
	public static boolean showLowPowerNotification = true;

	public static boolean sleepMonitorShow = true;
	public static int sleepMonitorValue;
	public static int defaultSoundValue;
	/**
	 * Keyed by ringtone title. It is filled by BatteryUtils.loadSoundValues only when the default
	 * notification ringtone has a non-empty title, so it can stay empty.
	 */
	public static HashMap<String, Integer> soundValueMap = new HashMap<String, Integer>();
	
	/**
	 * Holds whatever Service was last passed to setService; it stays null until then.
	 */
	public static Service service = null;

	public static boolean showChargeAlert = true;

	// Both mirror FIRST_INSTALL at start; SplashActivity clears monitorEnabled once it has reset the charge records.
	public static boolean isFirstRun = false;
	public static boolean monitorEnabled = false;
	
	@Override
	public void onCreate()
	{
		appPrefs = AppPrefs.getInstance(this);
		appSettings = AppSettings.getInstance(this);
		// The chained assignment gives both flags the same stored value, and the default true
		// makes a fresh install count as a first run.
		isFirstRun = monitorEnabled = appSettings.getBoolean("FIRST_INSTALL", true);
		ModeManager.getInstance().init(this);
		TimeEstimator.updateBaseTime(this);
	
		AppCleanUtils.getInstance(this).scheduleClean();
		AppInfoUtils.refreshInfo(this);		
		appInfoEnabled = AppInfoUtils.isEnabled(this);
		
		batteryCapacity = BatteryUtils.getBatteryCapacity(this);
		
		showLowPowerNotification = appPrefs.getBoolean("show_low_power_notification", true);
		// The preference is kept as a string, default "20", so it is parsed to an int here.
		lowPowerThreshold = Integer.valueOf(appPrefs.getString("low_power_notification", "20"));
		sleepMonitorShow = appSettings.getBoolean("SLEEP_MONITOR_SHOW", false);
		// Falls back to 120 * 1000 = 120000 when nothing is stored.
		sleepMonitorValue = appSettings.getInt("SLEEP_MONITOR_VALUE", 120 *1000);
		
		Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		Ringtone defaultRingtone = RingtoneManager.getRingtone(this, defaultRingtoneUri);
		// defaultSoundValue changes only when the ringtone title is a key in soundValueMap.
		// Otherwise it keeps its earlier value, 0 for a new process. A stored DEFAULT_SOUND_VALUE
		// takes precedence over the mapped value.
		if (defaultRingtone != null && !TextUtils.isEmpty(defaultRingtone.getTitle(this))) {
			String ringtoneName = defaultRingtone.getTitle(this);
			BatteryUtils.loadSoundValues(this, soundValueMap);
			Integer value = soundValueMap.get(ringtoneName);
			if (value != null) {
				defaultSoundValue = appSettings.getInt("DEFAULT_SOUND_VALUE", value);
			}
		}
	}
	
	public static void setService(Service s){
		service = s;
	}

	public static Service getService(){
		return service;
	}
}
