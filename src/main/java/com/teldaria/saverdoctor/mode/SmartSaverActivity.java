/*
 * Settings screen for the saver's smart features: auto clean, a sleep monitor with an on/off
 * switch and a chosen value, plus entries that open the low power notification and ignore list
 * screens. Auto clean is written to AppSettings as soon as it changes. The sleep monitor switch
 * and value are held in fields and written only in onPause, both to AppSettings and to
 * ZTSaverDoctor's static fields. onResume rereads the low power notification summary, the auto
 * clean state and the ignore count, so changes made in the screens opened from here show on
 * return.
 */
package com.teldaria.saverdoctor.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.activity.IgnoreListActivity;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppCleanUtils;
import com.teldaria.saverdoctor.ztui.ItemClickListener;
import com.teldaria.saverdoctor.ztui.PreferenceItemView;
import com.teldaria.saverdoctor.ztui.ZTActivitySpinner;
import com.teldaria.saverdoctor.ztui.ZTCheckBox;
import com.teldaria.saverdoctor.ztui.ZTDialogSpinner;
import com.teldaria.saverdoctor.ztui.ZTViewChangeListener;

public class SmartSaverActivity extends Activity implements
        ZTViewChangeListener, ItemClickListener {

    private ZTCheckBox autoCleanCheckBox;

    private ZTActivitySpinner lowPowerSpinner, ignoreListSpinner;
    private ZTDialogSpinner sleepValueSpinner;
    private ZTCheckBox sleepMonitorCheckBox;

    private AppPrefs notificationSettings = null;
    /**
     * Position of the chosen sleep monitor value within sleepValueNames and sleepValues; it is
     * turned into a value only when saved.
     */
    private int sleepValueIndex;
    private String[] sleepValueNames;
    private int[] sleepValues;
    /**
     * autoClean mirrors the AUTO_CLEAN setting as read on resume. sleepMonitorEnabled holds the
     * switch state until onPause saves it.
     */
    private boolean autoClean, sleepMonitorEnabled;
    private AppSettings appSettings = null;
    private View backButton;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_smart_saver);
        notificationSettings = AppPrefs.getInstance(getApplicationContext());
        appSettings = AppSettings.getInstance(getApplicationContext());

        // Parallel arrays: the label at index i names the value at index i.
        sleepValueNames = getResources().getStringArray(R.array.sleep_monitor_entries);
        sleepValues = getResources().getIntArray(R.array.sleep_monitor_values);
        initViews();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.app_close);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new CloseClickListener(this));
        lowPowerSpinner = (ZTActivitySpinner)findViewById(R.id.spinner_low_power);
        lowPowerSpinner.setOnZTViewClickListener(this);
        autoCleanCheckBox = (ZTCheckBox)findViewById(R.id.autoCleanCheckBox);
        autoCleanCheckBox.setOnZTViewChangeListener(this);
        ignoreListSpinner = (ZTActivitySpinner)findViewById(R.id.spinner_ignore_list);
        ignoreListSpinner.setOnZTViewClickListener(this);
        sleepMonitorCheckBox = (ZTCheckBox)findViewById(R.id.sleepMonitorCheckBox);
        sleepMonitorCheckBox.setOnZTViewChangeListener(this);
        sleepValueSpinner = (ZTDialogSpinner)findViewById(R.id.spinner_sleep_monitor_value);
        sleepValueSpinner.setOnZTViewChangeListener(this);
        sleepValueSpinner.setEntries(sleepValueNames, null);
        // The stored value is mapped back to its entry position, and the default applies when
        // nothing is stored.
        sleepValueIndex = findSleepValueIndex(appSettings.getInt("SLEEP_MONITOR_VALUE", 120000));
        sleepValueSpinner.setValue(sleepValueNames[sleepValueIndex]);
        sleepMonitorEnabled = appSettings.getBoolean("SLEEP_MONITOR_SHOW", false);
        sleepMonitorCheckBox.setChecked(sleepMonitorEnabled);
        updateSleepEnabled();
    }

    /**
     * Scans from the last entry down, so with duplicate values the highest index wins. A value of
     * zero or less, a null array or no match gives -1.
     */
    private int findSleepValueIndex(int value) {
        if (value > 0 && sleepValues != null) {
            for (int i = sleepValues.length - 1; i >= 0; i--) {
                if (sleepValues[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateIgnoreSummary() {
        // The summary is formatted with the current number of ignored apps, so it follows edits
        // made in the ignore list screen.
        int count = AppCleanUtils.getInstance(this).getIgnoredApps().size();
        ignoreListSpinner.setSummary(getString(R.string.pref_ignore_list_summary, count));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are refreshed on every resume, so changes made in the screens opened from
        // onItemAction show up on return.
        updateLowPowerNotify();

        autoClean = appSettings.getBoolean("AUTO_CLEAN", false);
        autoCleanCheckBox.setChecked(autoClean);
        updateIgnoreSummary();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the sleep monitor changes that live only in fields, even
        // when the screen is left without a save action.
        saveSleepSettings();
    }

    @Override
    public void onViewChanged(PreferenceItemView view, Object newValue, boolean[] checkedItems) {
        switch (view.getId()) {
            case R.id.autoCleanCheckBox:
                // Auto clean is stored at once, unlike the sleep monitor settings, which wait for
                // onPause.
                appSettings.putBoolean("AUTO_CLEAN", (Boolean)newValue);
                break;
            case R.id.sleepMonitorCheckBox:
                sleepMonitorEnabled = (Boolean)newValue;
                updateSleepEnabled();
                break;
            case R.id.spinner_sleep_monitor_value:
                // The spinner reports an entry position, not a value.
                sleepValueIndex = (Integer)newValue;
                break;
            default:
                break;
        }
    }

    /**
     * Reads show_low_power_notification, treating a missing key as on, and shows the matching
     * summary, highlighted only when on. The same text is returned.
     */
    private String updateLowPowerNotify() {
        String lowPowerText = null;
        boolean showLowPowerNotify = notificationSettings.getBoolean("show_low_power_notification", true);
        if (showLowPowerNotify) {
            lowPowerText = getString(R.string.pref_low_power_summary_on);
            lowPowerSpinner.setValueHighlighted(lowPowerText, true);
        } else {
            lowPowerText = getString(R.string.pref_low_power_summary_off);
            lowPowerSpinner.setValueHighlighted(lowPowerText, false);
        }
        return lowPowerText;
    }

    @Override
    public void onItemAction(PreferenceItemView view) {
        switch (view.getId()) {
            case R.id.spinner_low_power:
                startActivity(new Intent(this, LowPowerNotifyActivity.class));
                break;
            case R.id.spinner_ignore_list:
                // Started for a result, so onActivityResult sees the list's outcome.
                startActivityForResult(new Intent(this, IgnoreListActivity.class), 0);
                break;
            default:
                break;
        }
    }

    private void updateSleepEnabled() {
        // The value spinner is enabled only while the monitor switch is on; disabling it leaves
        // sleepValueIndex unchanged.
        if (sleepMonitorEnabled) {
            sleepValueSpinner.setEnabled(true);
        } else {
            sleepValueSpinner.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK from the ignore list is handed on to the screen that opened this one, for the boost.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    protected void saveSleepSettings() {
        // Both settings are stored and copied into ZTSaverDoctor's static fields. The index is
        // converted through sleepValues, so index 2, for example, saves sleepValues[2].
        appSettings.putBoolean("SLEEP_MONITOR_SHOW", sleepMonitorEnabled);
        appSettings.putInt("SLEEP_MONITOR_VALUE", sleepValues[sleepValueIndex]);
        ZTSaverDoctor.sleepMonitorShow = sleepMonitorEnabled;
        ZTSaverDoctor.sleepMonitorValue = sleepValues[sleepValueIndex];
    }
}
