/*
 * Settings screen that binds four switches, a sound picker and a one-tab entry to AppSettings
 * keys. onCreate wires the views with this activity as both the change and the click listener.
 * onResume reloads the switch states from the store, and onViewChanged writes each change back.
 * Picking a sound also plays it as a preview, and the notification switch also shows or stops the
 * notification at once. The picker is filled from ZTSaverDoctor.soundValueMap, copied into two
 * parallel arrays so that a picked index maps straight to a sound value.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.notify.NotificationHelper;
import com.teldaria.saverdoctor.onetab.OneTabActivity;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.ztui.PreferenceItemView;
import com.teldaria.saverdoctor.ztui.ZTButtonItem;
import com.teldaria.saverdoctor.ztui.ZTCheckBox;
import com.teldaria.saverdoctor.ztui.ZTDialogSpinner;
import com.teldaria.saverdoctor.ztui.ZTViewChangeListener;
import com.teldaria.saverdoctor.ztui.ItemClickListener;

import java.util.Set;

public class SettingsActivity extends Activity implements ZTViewChangeListener, ItemClickListener {
    private AppSettings settings = null;
    private View topButton;
    private ZTCheckBox chargingSoundCheck;
    private ZTCheckBox completeChargingSoundCheck;
    private ZTCheckBox notifyIconCheck;
    private ZTCheckBox autoStartCheck;
    private ZTButtonItem oneTabItem;
    private ZTDialogSpinner soundSpinner;
    /**
     * Position of the stored sound among the options, or -1 when it is not one of them.
     */
    private int soundIndex;
    private String[] soundNames;
    /**
     * Parallel to soundNames: index i holds the value for the name at index i.
     */
    private Integer[] soundValues;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);  
        
        topButton = (Button) findViewById(R.id.btn_map);
        topButton.setVisibility(View.VISIBLE);
        topButton.setOnClickListener(new SettingsCloseListener(this));
        this.settings = AppSettings.getInstance(getApplicationContext());
        
        initViews();
    }

    private void initViews(){
        chargingSoundCheck = (ZTCheckBox) findViewById(R.id.switch_charging);
        completeChargingSoundCheck = (ZTCheckBox) findViewById(R.id.switch_complete);
        notifyIconCheck = (ZTCheckBox) findViewById(R.id.switch_notify);
        autoStartCheck = (ZTCheckBox)findViewById(R.id.switch_startup);
        oneTabItem = (ZTButtonItem)findViewById(R.id.item_onetab);
        
        chargingSoundCheck.setOnZTViewChangeListener(this);
        completeChargingSoundCheck.setOnZTViewChangeListener(this);
        notifyIconCheck.setOnZTViewChangeListener(this);
        autoStartCheck.setOnZTViewChangeListener(this);
        oneTabItem.setOnZTViewClickListener(this);
        soundSpinner = (ZTDialogSpinner) findViewById(R.id.item_sound);
        soundSpinner.setOnZTViewChangeListener(this);
        // With no known sounds, or a stored value that matches none of them, the picker is hidden
        // rather than shown without a selection.
        if (!ZTSaverDoctor.soundValueMap.isEmpty()) {
            loadSoundOptions();
            soundSpinner.setEntries(soundNames, null);
            // Falls back to ZTSaverDoctor.defaultSoundValue when no sound has been stored.
            soundIndex = this.indexOfSoundValue(settings.getInt("DEFAULT_SOUND_VALUE", ZTSaverDoctor.defaultSoundValue));
            if (soundIndex >= 0) {
                soundSpinner.setValue(soundNames[soundIndex]);
            } else {
                soundSpinner.setVisibility(View.GONE);
            }
        } else {
            soundSpinner.setVisibility(View.GONE);
        }
        
    }
    
    private int indexOfSoundValue(int value) {
        // Values of zero or less, or options not yet loaded, give -1.
        if (value > 0 && soundValues != null) {
            // Searches from the end, so with duplicate values the last index wins; the Integer is
            // unboxed, so the comparison is numeric. For example, values {12, 40} and 40 give 1.
            for (int i = soundValues.length - 1; i >= 0; --i) {
                if (soundValues[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    private void loadSoundOptions() {
        // The key set's iteration order fixes the order of the picker entries.
        Set<String> availableSoundNames = ZTSaverDoctor.soundValueMap.keySet();
        soundNames = new String[availableSoundNames.size()];
        soundValues = new Integer[availableSoundNames.size()];
        int i = 0;
        if (availableSoundNames != null) {
            // Both arrays are filled in the same pass, which keeps each name paired with its
            // value.
            for (String name : availableSoundNames) {
                this.soundNames[i] = name;
                this.soundValues[i] = ZTSaverDoctor.soundValueMap.get(name);
                ++i;
            }
        }

    }
  

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume. Every switch defaults to true when unset, and the keys must
        // match those written in onViewChanged.
        chargingSoundCheck.setChecked(settings.getBoolean("SHOW_CHARGING_SOUND", true));
        completeChargingSoundCheck.setChecked(settings.getBoolean(
                "SHOW_COMPLETE_CHARGING_SOUND", true));
        notifyIconCheck.setChecked(settings.getBoolean(
                "SHOW_NOTITY_ICON", true));
        autoStartCheck.setChecked(settings.getBoolean(
                "AUTO_STARTUP", true));
    }

    @Override
    public void onViewChanged(PreferenceItemView item, Object data,
            boolean[] checkedItems) {
        switch (item.getId()) {
        // For the picker, data is the chosen index into soundValues; that value is stored and then
        // appended to the internal audio media content URI to play a preview.
        case R.id.item_sound:
            settings.putInt("DEFAULT_SOUND_VALUE",
                    soundValues[(Integer) data]);
            RingtoneManager.getRingtone(
                    this,
                    Uri.parse("content://media/internal/audio/media/"
                            + soundValues[(Integer) data])).play();
            break;
        // For the switches, data is the new Boolean state, written under the same key that
        // onResume reads.
        case R.id.switch_charging:
            settings.putBoolean("SHOW_CHARGING_SOUND",
                    (Boolean) data);
            break;
        case R.id.switch_complete:
            settings.putBoolean("SHOW_COMPLETE_CHARGING_SOUND", (Boolean) data);
            break;
        case R.id.switch_notify:
            settings.putBoolean("SHOW_NOTITY_ICON", (Boolean) data);
            // Applies the change immediately instead of waiting for another component to read the
            // setting.
            setNotifyIcon((Boolean) data);
            break;
        case R.id.switch_startup:
            settings.putBoolean("AUTO_STARTUP", (Boolean) data);
            break;
        }
    }
    
    /**
     * Turning the switch on calls NotificationHelper.showChargeCompleteAlert, and turning it off
     * calls stopForegroundNotification.
     */
    private void setNotifyIcon(boolean enabled){
        if(enabled){
            NotificationHelper.showChargeCompleteAlert(this);
        } else {
            NotificationHelper.stopForegroundNotification(this);
        }
    }

    @Override
    public void onItemAction(PreferenceItemView item) {
        switch(item.getId()){
        case R.id.item_onetab:
            // Tapping the one-tab entry opens OneTabActivity.
            OneTabActivity.start(this);
            break;
        }
    }

}
