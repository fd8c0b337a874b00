package com.teldaria.saverdoctor.mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teldaria.saverdoctor.R;

/**
 * The mode dialog, and the handler that tells a mode screen that a mode was applied (or not).
 */
public class ModeHelper {
	private static final int MSG_MODE_UPDATE = 1;

	/** A handler that removes the activity's dialog dialogId (-1 for none) once a mode is decided. */
	public static Handler createHandler(final Activity activity, final int dialogId) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_MODE_UPDATE && dialogId >= 0 && !activity.isFinishing()) {
					// removed so the next showDialog builds it for the next session
					activity.removeDialog(dialogId);
				}
			}
		};
	}

	public static void notifyApplied(Handler handler, boolean applied) {
		handler.obtainMessage(MSG_MODE_UPDATE, applied ? 1 : 0, 0).sendToTarget();
	}

	/** Asks to switch to the session's mode, listing what the mode sets. */
	public static Dialog createModeDialog(ModeSession session, Activity activity,
			ModeDialogListener listener, boolean cancelable) {
		return new AlertDialog.Builder(activity)
				.setTitle(session.getName())
				.setMessage(summary(activity, session))
				.setPositiveButton(R.string.ok, listener)
				.setNegativeButton(R.string.cancel, listener)
				.setCancelable(cancelable)
				.create();
	}

	private static String summary(Context ctx, ModeSession session) {
		StringBuilder text = new StringBuilder();
		ModeOption option = session.getOption(ModeStore.BRIGHTNESS);
		if (session.isOptionEnabled(ModeStore.BRIGHTNESS_MODE)) {
			line(text, ctx.getString(R.string.switch_brightness_auto_text));
		} else if (option != null && option.isDefined()) {
			line(text, ctx.getString(R.string.switch_brightness_text, option.getIntValue() * 100 / 255));
		}
		option = session.getOption(ModeStore.SCREEN_TIMEOUT);
		if (option != null && option.isDefined()) {
			String[] labels = ctx.getResources().getStringArray(R.array.screen_timeout_labels);
			int[] values = ctx.getResources().getIntArray(R.array.screen_timeout_values);
			String label = (option.getIntValue() / 1000) + ctx.getString(R.string.second_shortform);
			for (int i = 0; i < values.length && i < labels.length; i++) {
				if (values[i] == option.getIntValue()) {
					label = labels[i];
				}
			}
			line(text, label);
		}
		line(text, ctx, session.getOption(ModeStore.WIFI), R.string.switch_wifi_on_text, R.string.switch_wifi_off_text);
		line(text, ctx, session.getOption(ModeStore.MOBILE_DATA), R.string.switch_mobile_on_text,
				R.string.switch_mobile_off_text);
		line(text, ctx, session.getOption(ModeStore.SYNC), R.string.switch_sync_on_text, R.string.switch_sync_off_text);
		line(text, ctx, session.getOption(ModeStore.VIBRATION), R.string.switch_vibration_on_text,
				R.string.switch_vibration_off_text);
		line(text, ctx, session.getOption(ModeStore.AIRPLANE), R.string.switch_flight_on_text,
				R.string.switch_flight_off_text);
		switchLine(text, ctx, "Bluetooth", session.getOption(ModeStore.BLUETOOTH));
		switchLine(text, ctx, "GPS", session.getOption(ModeStore.GPS));
		return text.toString();
	}

	private static void line(StringBuilder text, Context ctx, ModeOption option, int onText, int offText) {
		if (option != null && option.isDefined()) {
			line(text, ctx.getString(option.getBoolValue() ? onText : offText));
		}
	}

	private static void switchLine(StringBuilder text, Context ctx, String name, ModeOption option) {
		if (option != null && option.isDefined()) {
			line(text, name + ": " + ctx.getString(option.getBoolValue() ? R.string.status_on : R.string.status_off));
		}
	}

	private static void line(StringBuilder text, String line) {
		if (text.length() > 0) {
			text.append('\n');
		}
		text.append(line);
	}
}
