package com.teldaria.saverdoctor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.teldaria.saverdoctor.R;

public class FeedbackUtils {

    /**
     * Opens a mail app with a feedback mail to the team, naming the app, its version and the device.
     */
    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:team@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " V"
                + AppInfoUtils.getVersionName(activity) + " feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + android.os.Build.MODEL + ", Android "
                + android.os.Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("FeedbackUtils", e.getMessage());
        }
    }
}
