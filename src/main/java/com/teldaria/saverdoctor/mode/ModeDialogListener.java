package com.teldaria.saverdoctor.mode;

import android.content.DialogInterface;

/**
 * The mode dialog's buttons: OK applies the chosen session's mode to the device and makes it
 * current; cancel leaves the device and the current mode as they were.
 */
public class ModeDialogListener implements DialogInterface.OnClickListener {
	private final PowerModeActivity activity;

	public ModeDialogListener(PowerModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ModeSession session = activity.modeSession;
		boolean applied = which == DialogInterface.BUTTON_POSITIVE && session != null;
		if (applied) {
			ModeStore.saveSession(activity.getApplicationContext(), session, true);
			ModeStore.setCurrentMode(session.getMode(), activity.getContentResolver());
		}
		activity.currentMode = ModeStore.getCurrentMode(4, activity.getContentResolver());
		if (activity.currentMode <= 0) {
			activity.currentMode = 4;
		}
		activity.refreshIcons();
		ModeHelper.notifyApplied(activity.handler, applied);
	}
}
