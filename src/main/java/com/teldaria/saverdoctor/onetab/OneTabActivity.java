/*
 * Screenless activity that runs one clean as soon as it is created, shows the freed memory and app
 * count in a toast and finishes.
 */
package com.teldaria.saverdoctor.onetab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.util.AppCleanUtils;

/**
 * One-tap clean: kills what the memory boost would by default, shows the result and closes.
 */
public class OneTabActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, OneTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the whole scan and kill on the main thread before anything is shown; count is the
        // number of apps killed.
        int count = AppCleanUtils.getInstance(this).cleanAll();
        // Uses the application context so the toast stays valid after the activity finishes.
        Toast.makeText(getApplicationContext(),
                getString(R.string.msg_clean_result, AppCleanUtils.getFreedMemory(count),
                        AppCleanUtils.getFreedCount(count)),
                Toast.LENGTH_SHORT).show();
        // Finishing inside onCreate means no window is ever shown.
        finish();
    }
}
