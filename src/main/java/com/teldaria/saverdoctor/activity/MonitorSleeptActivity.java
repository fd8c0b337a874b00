/*
 * Untitled screen that hosts a dialog about the screen sleep timeout passed in EXTRA_SLEEP_TIME.
 * The dialog's checkbox, settings button and OK button are handled by SleepCheckedChangeListener,
 * SleepPositiveClickListener and SleepNeutralClickListener, each built with this activity so they
 * can read settings and sleepTimeMs. Cancelling the dialog and pressing Back both finish the
 * activity, so no empty screen is left behind the dialog.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.prefs.AppSettings;

public class MonitorSleeptActivity extends Activity {
    AppSettings settings = null;
    /**
     * Package-visible so the dialog listeners can apply it; in milliseconds.
     */
    int sleepTimeMs ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.monitor_sleep_activity);
        this.settings = AppSettings.getInstance(getApplicationContext());
        Intent intent = getIntent();
        // A missing extra gives 30000 ms, that is 30 seconds.
        sleepTimeMs = intent.getIntExtra("EXTRA_SLEEP_TIME", 30000);
        showSleepDialog();
    }
    
    private void showSleepDialog(){
        final LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = li.inflate(R.layout.sleep_dlg, null);
        CheckBox sleepCheckBox = (CheckBox) dialogLayout.findViewById(R.id.sleep_dlg_checkbox);
        sleepCheckBox
                .setOnCheckedChangeListener(new SleepCheckedChangeListener(this));
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(R.string.permission_dlg_title);
        dlgBuilder.setView(dialogLayout);
        dlgBuilder.setCancelable(true);
        // Back (or a touch outside) cancels the dialog: close the screen behind it too.
        dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dlgBuilder.setPositiveButton(R.string.goto_settings_text,
                new SleepPositiveClickListener(this));
        dlgBuilder.setNeutralButton(R.string.ok_text,
                new SleepNeutralClickListener(this));
        dlgBuilder.show();
    }
    
    @Override
	 public boolean onKeyDown (int keyCode, KeyEvent event) {
		 boolean handle;
		 switch (keyCode) {
			 case KeyEvent.KEYCODE_BACK:
				// Returning true stops the default Back handling after finish has been called.
				finish();
				handle = true;
				break;
			 default:
				 handle = super.onKeyDown (keyCode, event);
				 break;					 
		}
		return handle;
	}
    
}
