/*
 * Click listener that finishes the RecommendActivity it was built with; it is used for that
 * screen's top button.
 */
package com.teldaria.saverdoctor.activity;

import android.view.View;

class RecommendCloseListener implements View.OnClickListener {
    final RecommendActivity activity;
    RecommendCloseListener(RecommendActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
