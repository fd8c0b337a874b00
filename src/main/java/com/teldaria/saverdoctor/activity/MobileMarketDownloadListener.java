/*
 * Click listener for the market download entry on RecommendActivity: it logs a button press to
 * analytics, then fires an ACTION_VIEW intent for a fixed download address, which the system
 * routes to an app that can handle it.
 */
package com.teldaria.saverdoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teldaria.saverdoctor.analytics.Analytics;

class MobileMarketDownloadListener implements View.OnClickListener{
    final RecommendActivity activity;
    MobileMarketDownloadListener(RecommendActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Analytics.getInstance(activity.getApplicationContext()).trackEvent("ui_action", "btn_press", "download_1mobile", null);
        Uri uri = Uri.parse("https://f.1mobile.com/mobile_software/channel/1MobileMarket_633.apk");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(i);
    }

}
