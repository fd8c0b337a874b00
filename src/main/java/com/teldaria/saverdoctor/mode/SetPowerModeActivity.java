/*
 * Lets the user edit the options of one power mode, which it receives as an intent extra and opens
 * as a ModeSession, and then save them. onCreate loads the session. initViews then wires a
 * brightness row, a sleep timeout spinner and a set of checkboxes, one for each option the mode
 * actually has. Change callbacks write straight into the session's options: the sleep spinner sets
 * its option's value, and each checkbox sets the defined flag of the option named by its tag. The
 * brightness row opens a BrightnessDialog instead. The positive button saves through applyMode,
 * and onDestroy closes the session.
 */
package com.teldaria.saverdoctor.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.estimate.ToastHelper;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.ztui.BrightnessDialog;
import com.teldaria.saverdoctor.ztui.ItemClickListener;
import com.teldaria.saverdoctor.ztui.PreferenceItemView;
import com.teldaria.saverdoctor.ztui.ZTBottomBtns;
import com.teldaria.saverdoctor.ztui.ZTCheckBox;
import com.teldaria.saverdoctor.ztui.ZTDialogSpinner;
import com.teldaria.saverdoctor.ztui.ZTViewChangeListener;

/**
 * Editor for one power mode's options. Option ids are ModeStore's single-bit values (1, 2, 4, up to
 * 1024), and the same numbers are used as view tags so change callbacks can find their option.
 */
public class SetPowerModeActivity extends Activity implements
        View.OnClickListener, ZTViewChangeListener, ItemClickListener {

    /**
     * Built by ModeHelper.createHandler in onCreate; applyMode hands it to
     * ModeHelper.notifyApplied when the edited mode is the one currently active.
     */
    private Handler modeHandler = null;
    AppSettings appSettings = null;

    private ModeSession powerMode = null;

    /**
     * Parallel arrays read from resources, so index i in sleepNames labels the timeout at index i
     * in sleepValues; both stay null when the mode has no screen timeout option.
     */
    private String[] sleepNames = null;
    private int[] sleepValues = null;

    private View closeButton = null;

    /**
     * Each spinner is looked up only when the mode has the matching options, so either may stay
     * null.
     */
    private ZTDialogSpinner brightnessSpinner, sleepSpinner;

    /**
     * Filled on first use by onItemAction and then reused for later taps on the brightness row.
     */
    ModeOption brightnessOption = null,
            autoBrightnessOption = null;
    private ModeOption sleepOption = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_power_mode);

        modeHandler = ModeHelper.createHandler(this, -1);
        appSettings = AppSettings.getInstance(this);

        closeButton = (Button) findViewById(R.id.app_close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);

        // The mode to edit arrives as a ModeBase extra under MODE_NAME. ModeSession.load opens it
        // through the content resolver, and onDestroy closes that session.
        Intent starter = getIntent();
        if (starter.getExtras() != null) {
            ModeBase currentMode = (ModeBase) starter.getExtras().get("MODE_NAME");
            powerMode = ModeSession.load(currentMode, getContentResolver());
        }

        // This field is the one onViewChanged writes sleep spinner changes to. initSleep reads the
        // option into its own local.
        sleepOption = powerMode.getOption(ModeStore.SCREEN_TIMEOUT);

        initViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.positive_btn:
                applyMode();
                break;
            case R.id.app_close:
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void applyMode() {
        // The session is marked modified before either branch saves it, so both paths persist it
        // as modified.
        powerMode.setModified(true);
        // Only when the edited mode matches the one ModeStore reports as current is the session
        // also stored through saveSession and the handler notified, and the screen stays open.
        // Otherwise the options are just saved, a toast confirms the save, and the screen closes.
        int currentMode = ModeStore.getCurrentMode(4, getContentResolver());
        if (currentMode == powerMode.getMode()) {
            ModeStore.saveSession(this, powerMode, true);
            powerMode.save(getContentResolver());
            ModeHelper.notifyApplied(modeHandler, true);
        } else {
            powerMode.save(getContentResolver());
            ToastHelper.makeToast(this, R.string.mode_toast_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        ZTBottomBtns bottomBtns = (ZTBottomBtns) findViewById(R.id.bottomBtns);
        bottomBtns.setPositiveBtnClickListener(this);
        bottomBtns.setCancelBtnClickListener(this);
        initBrightness();
        initSleep();
        // The mobile data checkbox is wired only on SDK versions above FROYO. On older versions
        // dataEnabled stays false.
        int version = Build.VERSION.SDK_INT;
        boolean dataEnabled = false;
        if (version > Build.VERSION_CODES.FROYO) {
            ConnectivityManager manager =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            dataEnabled = BatteryUtils.isDataEnabled(manager);
            initCheckBox(ModeStore.MOBILE_DATA, R.id.dataCheckBox, R.id.summary_data, dataEnabled);
        }
        initCheckBox(ModeStore.WIFI, R.id.wifiCheckBox, R.id.summary_wifi, BatteryUtils.isWifiEnabled(this));
        boolean autoBrightness = BatteryUtils.isBrightnessAdjustable() ? BatteryUtils.isAutoBrightnessOn(getContentResolver()) : dataEnabled;
        initCheckBox(ModeStore.BRIGHTNESS_MODE, R.id.brightnessCheckBox, R.id.summary_brightness, autoBrightness);
        initCheckBox(ModeStore.AIRPLANE, R.id.airplaneCheckBox, R.id.summary_airplane, BatteryUtils.isAirplaneModeOn());
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initCheckBox(ModeStore.SILENT, R.id.silentCheckBox, R.id.summary_silent, BatteryUtils.isRingerSilent(audioManager));
        initCheckBox(ModeStore.VIBRATION, R.id.vibrationCheckBox, R.id.summary_vibration, BatteryUtils.isVibrateOn(audioManager));
        initCheckBox(ModeStore.SYNC, R.id.syncCheckBox, R.id.summary_sync, BatteryUtils.isAutoSyncOn(getContentResolver()));
    }

    /**
     * Initializes brightness settings
     */
    private void initBrightness() {
        ModeOption brightnessOption = null;
        // The row is wired only when the mode has both the level option and the brightness mode
        // option, because updateBrightnessValue reads both.
        if (powerMode.hasOption(ModeStore.BRIGHTNESS)
                && powerMode.hasOption(ModeStore.BRIGHTNESS_MODE)) {
            brightnessSpinner = (ZTDialogSpinner)findViewById(R.id.spinner_brightness);
            brightnessSpinner.setOnZTViewClickListener(this);
            brightnessOption = powerMode.getOption(ModeStore.BRIGHTNESS);
            updateBrightnessValue();
            // This only ever makes the row visible; when the option is not visible, the layout's
            // own visibility is left as it is.
            if (brightnessOption.isVisible()) {
                brightnessSpinner.setVisibility(View.VISIBLE);
                findViewById(R.id.summary_screen_brightness).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initializes sleep settings
     */
    private void initSleep() {
        ModeOption sleepOption = null;
        if (powerMode.hasOption(ModeStore.SCREEN_TIMEOUT)) {
            sleepNames = getResources().getStringArray(R.array.screen_off_entries);
            sleepValues = getResources().getIntArray(R.array.screen_off_values);
            sleepSpinner = (ZTDialogSpinner)findViewById(R.id.spinner_sleep);
            sleepSpinner.setEntries(sleepNames, null);
            sleepOption = powerMode.getOption(ModeStore.SCREEN_TIMEOUT);
            int timeout = sleepOption.getIntValue();
            int size = sleepValues.length;
            // Index 1 is the fallback when the stored timeout matches no entry. For example, a
            // timeout missing from screen_off_values shows the second entry's label.
            int selected = 1;
            for (int i = 0; i < size; i++) {
                if (timeout == sleepValues[i]) {
                    selected = i;
                    break;
                }
            }
            sleepSpinner.setValue(sleepNames[selected]);
            sleepSpinner.setOnZTViewChangeListener(this);
            // The tag mirrors the checkboxes, but onViewChanged checks for this spinner by
            // identity before it reads any tag.
            sleepSpinner.setTag(ModeStore.SCREEN_TIMEOUT);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleepNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (sleepOption.isVisible()) {
                sleepSpinner.setVisibility(View.VISIBLE);
                findViewById(R.id.summary_sleep).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Wires the checkbox for option id only if the mode has it. checked is the device's live state
     * and only seeds an option that is not yet defined, so an option already defined keeps its own
     * setting.
     */
    private void initCheckBox(int id, int checkboxId, int textId, boolean checked) {
        if (powerMode.hasOption(id)) {
            ZTCheckBox checkBox = (ZTCheckBox)findViewById(checkboxId);
            checkBox.setOnZTViewChangeListener(this);
            // onViewChanged reads this tag back to find which option to update.
            checkBox.setTag(id);
            ModeOption option = powerMode.getOption(id);
            if (!option.isDefined()) {
                option.setDefined(checked);
            }
            // The box displays the option's boolean value, not the live state passed in as
            // checked.
            checkBox.setChecked(option.getBoolValue());
            if (option.isVisible()) {
                checkBox.setVisibility(View.VISIBLE);
                // The airplane summary is hidden when the mode has no vibration option
                if (powerMode.hasOption(ModeStore.VIBRATION) || id != ModeStore.AIRPLANE) {
                    // Every summary except the airplane one is always shown when its option is
                    // visible.
                    findViewById(textId).setVisibility(View.VISIBLE);
                } else {
                    findViewById(textId).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Updates brightness value
     */
    final void updateBrightnessValue() {
        // When the brightness mode option is 1, the auto label is shown. Otherwise the brightness
        // is taken as 0–255 and shown as a truncated percent, e.g. 128 * 100 / 255 = 50.
        if (powerMode.getOption(ModeStore.BRIGHTNESS_MODE).getIntValue() == 1) {
            brightnessSpinner.setValue(R.string.mode_brightness_auto);
        } else {
            int progress = powerMode.getOption(ModeStore.BRIGHTNESS).getIntValue();
            progress = (progress * 100) / 255;
            String value = getString(R.string.mode_brightness_value, progress);
            brightnessSpinner.setValue(value);
        }
    }

    @Override
    public void onViewChanged(PreferenceItemView view, Object newValue, boolean[] checkedItems) {
        // The sleep spinner reports an entry position, which is mapped through sleepValues into the
        // stored timeout. Every other sender is a checkbox whose tag holds its option id.
        if (view == sleepSpinner) {
            // The position indexes sleepNames and sleepValues alike, because initSleep gave the
            // spinner sleepNames as its entries.
            int position = (Integer)newValue;
            sleepOption.setValue(sleepValues[position]);
        } else {
            int id = (Integer) view.getTag();
            // A checkbox change sets the option's defined flag rather than its value.
            boolean defined = (Boolean) newValue;
            powerMode.getOption(id).setDefined(defined);
        }
    }

    @Override
    public void onItemAction(PreferenceItemView view) {
        if (brightnessSpinner == view) {
            if (brightnessOption == null) {
                brightnessOption = powerMode.getOption(ModeStore.BRIGHTNESS);
            }
            if (autoBrightnessOption == null) {
                autoBrightnessOption = powerMode.getOption(ModeStore.BRIGHTNESS_MODE);
            }
            BrightnessDialog brightnessDialog = new BrightnessDialog(this);
            // Here any nonzero brightness mode counts as auto brightness.
            boolean isAutoBrightness = (autoBrightnessOption.getIntValue() != 0);
            int brightnessValue = brightnessOption.getIntValue();
            brightnessDialog.setBrightness(isAutoBrightness, brightnessValue);
            brightnessDialog.setActionListener(new DialogResultListener(this));
            brightnessDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and reset turn a second call into a no-op. The session is closed before
        // the superclass teardown runs.
        if (powerMode != null) {
            powerMode.close();
            powerMode = null;
        }
        super.onDestroy();
    }
}
