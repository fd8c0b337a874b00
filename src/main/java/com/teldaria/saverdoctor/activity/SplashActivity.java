/*
 * Launch screen, shown full screen with the display kept on, that posts message 0 to SplashHandler
 * after one second. While it is being created it also records the install time once, starts
 * ZTSaverDoctorService, resets the charge record table while ZTSaverDoctor.monitorEnabled is set,
 * and runs the first-install setup. onDestroy drops the handler reference.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.db.ChargeRecord;
import com.teldaria.saverdoctor.db.ChargeRecordDb;
import com.teldaria.saverdoctor.mode.ModeStore;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.service.ZTSaverDoctorService;
import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.util.Logger;

import java.util.Calendar;

public class SplashActivity extends Activity {

    private SplashHandler splashHandler;
    private final int splashDelayMs = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must be called before setContentView, or the platform rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);
        splashHandler = new SplashHandler(this);
        // What happens when the delay ends is handled in SplashHandler.
        splashHandler.sendEmptyMessageDelayed(0, splashDelayMs);

        AppSettings settings = AppSettings.getInstance(getApplicationContext());
        // Written only when missing or not positive, so later launches keep the first value.
        if (settings.getLong("INSTALL_TIME", 0) <= 0) {
            settings.putLong("INSTALL_TIME", System.currentTimeMillis());
        }
        startMonitorService();
        cleanRecordDB();
        // FIRST_INSTALL defaults to true and is set false only after the other steps, so if any of
        // them throws, the whole block runs again on the next launch.
        if (settings.getBoolean("FIRST_INSTALL", true)) {
            BatteryUtils.resetBatteryStats(getApplicationContext());
            settings.putInt("VERSION_CODE", AppInfoUtils.getVersionCode(getApplicationContext()));
            ModeStore.init(this);
            settings.putBoolean("FIRST_INSTALL", false);
        }
    }

    private void startMonitorService() {
        Intent i = new Intent(this, ZTSaverDoctorService.class);
        startService(i);
    }
    
    /**
     * Replaces every stored charge record with one marker record for today that carries the old
     * row count; it only runs while monitorEnabled is set.
     */
    private void cleanRecordDB() {
        Logger.log(false, "SplashActivity","Enter cleanRecordDB method ");
        if(ZTSaverDoctor.monitorEnabled){
            ChargeRecordDb db = ChargeRecordDb.getInstance(getApplicationContext());
            // The count is read before deleteAll so that the marker record can keep it.
            int count = db.getCount();
            ChargeRecord record = new ChargeRecord();
            Calendar c = Calendar.getInstance();
            record.year = c.get(Calendar.YEAR);
            // Calendar months start at zero, so January is stored as 0.
            record.month = c.get(Calendar.MONTH);
            record.day = c.get(Calendar.DAY_OF_MONTH);
            record.plugged = 1;
            record.startLevel = 0;
            record.type = 1;
            record.timestamp = System.currentTimeMillis();
            record.count = count;
            long rows = 0;
            try{
                // A failure in delete or insert is only logged, and the flag below is still
                // cleared.
                rows = db.deleteAll();
                db.insert(record);
            }catch(Exception e){
                Logger.error("SplashActivity", e.getMessage());
            }
            // Cleared so that later calls skip the reset until the flag is set again.
            ZTSaverDoctor.monitorEnabled = false;
            Logger.log(false, "SplashActivity","delete charge record count: "+rows);
        }
        Logger.log(false, "SplashActivity","Leave cleanRecordDB method ");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the field is cleared; the handler instance itself is not touched here.
        splashHandler = null;
    }
}
