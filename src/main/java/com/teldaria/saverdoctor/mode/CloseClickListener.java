package com.teldaria.saverdoctor.mode;

import android.view.View;

/** Closes the smart saver screen. */
public class CloseClickListener implements View.OnClickListener {
	private final SmartSaverActivity activity;

	public CloseClickListener(SmartSaverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
