/*
 * Screen offering app downloads. The locker entry is wired to LockerDownloadListener, the market
 * entry is hidden but still given MobileMarketDownloadListener, and the shared top button is
 * reused as a close button through RecommendCloseListener.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.teldaria.saverdoctor.R;

public class RecommendActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_activity);
        
        findViewById(R.id.recommend_locker).setOnClickListener(new LockerDownloadListener(this));
        // Hidden, so its listener only acts if this view is shown again.
        findViewById(R.id.recommend_mobile).setVisibility(View.GONE);
        findViewById(R.id.recommend_mobile).setOnClickListener(
                new MobileMarketDownloadListener(this));
        
        Button topButton = (Button) findViewById(R.id.btn_map);
        topButton.setVisibility(View.VISIBLE);
        topButton.setOnClickListener(new RecommendCloseListener(this));
    }
}
