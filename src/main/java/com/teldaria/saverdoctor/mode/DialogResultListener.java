package com.teldaria.saverdoctor.mode;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ztui.ItemActionListener;
import com.teldaria.saverdoctor.ztui.ZTCheckBox;

/**
 * BrightnessDialog's result for the mode editor: stores the level, or automatic (-1), in the
 * brightness options, and the auto-brightness checkbox follows it.
 */
public class DialogResultListener implements ItemActionListener {
	private final SetPowerModeActivity activity;

	public DialogResultListener(SetPowerModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemAction(boolean ok, int brightness) {
		if (!ok) {
			return;
		}
		if (brightness == -1) {
			activity.autoBrightnessOption.setValue(1);
		} else {
			activity.autoBrightnessOption.setValue(0);
			activity.brightnessOption.setValue(brightness);
		}
		((ZTCheckBox) activity.findViewById(R.id.brightnessCheckBox)).setChecked(brightness == -1);
		activity.updateBrightnessValue();
	}
}
