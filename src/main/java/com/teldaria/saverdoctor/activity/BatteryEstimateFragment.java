/*
 * Shows four battery-life estimates, each a fixed number of base minutes scaled by the device's
 * battery capacity relative to a reference capacity and by the stored battery level. onCreate
 * works out the scale, level and unit labels once. onCreateView binds the four items, fills them
 * and then subscribes to battery events. Each event re-reads the stored level and rewrites all
 * four texts. Events only arrive between onCreateView and onDestroyView, because the listener is
 * registered in one and removed in the other.
 */
package com.teldaria.saverdoctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.prefs.AppPrefs;
import com.teldaria.saverdoctor.receiver.BatteryEvent;
import com.teldaria.saverdoctor.receiver.BatteryEventListener;
import com.teldaria.saverdoctor.receiver.BatteryReceiverManager;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.util.ChargeConfig;
import com.teldaria.saverdoctor.ztui.ZTItem;

public class BatteryEstimateFragment extends Fragment implements
        BatteryEventListener {
    public static BatteryEstimateFragment newInstance() {
        return new BatteryEstimateFragment();
    }

    private Context context;
    /**
     * Ratio of measured capacity to ChargeConfig.batteryCapacity, or 1 when no capacity could be
     * read.
     */
    private float scale;
    /**
     * Stored battery percent as a fraction from 0 to 1, refreshed on every battery event.
     */
    public float batteryLevel;
    private ZTItem firstEstimateItem = null;
    private ZTItem secondEstimateItem = null;
    private ZTItem thirdEstimateItem = null;
    private ZTItem fourthEstimateItem = null;
    private AppPrefs appPrefs = null;
    private String minutesLabel;
    private String hoursLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        appPrefs = AppPrefs.getInstance(context);
        scale = BatteryUtils.getBatteryCapacity(context);
        // A reading of zero or less falls back to 1 so the estimates stay at their base values;
        // otherwise, for example, 3000 against a reference of 2000 gives 1.5.
        scale = scale <= 0 ? 1 : (scale / ChargeConfig.batteryCapacity);
        // The stored level is a percent, 50 when unset, so the default fraction is 0.5.
        batteryLevel =  appPrefs.getInt("battery_level", 50) / 100f;
        hoursLabel = context.getString(R.string.text_chat_hour);
        minutesLabel = context.getString(R.string.text_chat_minute);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.battery_estimate_layout, container, false);
        firstEstimateItem = (ZTItem) v
                .findViewById(R.id.battery_estimate_first_item);
        secondEstimateItem = (ZTItem) v
                .findViewById(R.id.battery_estimate_second_item);
        thirdEstimateItem = (ZTItem) v
                .findViewById(R.id.battery_estimate_third_item);
        fourthEstimateItem = (ZTItem) v
                .findViewById(R.id.battery_estimate_fourth_item);
        // Runs after all four items are bound, since refreshEstimates dereferences each of them.
        refreshEstimates();
        // Removed again in onDestroyView().
        BatteryReceiverManager.getInstance(context).registerListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        BatteryReceiverManager.getInstance(context).unregisterListener(this);
        super.onDestroyView();
    }

    private void refreshEstimates() {
        // Base times are 6 h, 5 h 20 min, 10 h and 5 h for items one to four.
        firstEstimateItem.setDesc(formatEstimate(6 * 60));
        secondEstimateItem.setDesc(formatEstimate(5 * 60 + 20));
        thirdEstimateItem.setDesc(formatEstimate(10 * 60));
        fourthEstimateItem.setDesc(formatEstimate(5 * 60));
    }

    private String formatEstimate(long min) {
        // The float product is truncated to whole minutes: 360 base minutes with scale 1.5 and
        // level 0.5 gives 270, shown as "4 <hours> 30 <minutes>" using the localized labels.
        int minutes = (int) (min * scale * batteryLevel);
        return minutes / 60 + " " + hoursLabel + " " + minutes % 60 + " " + minutesLabel;
    }

    @Override
    public void onBatteryEvent(BatteryEvent event) {
        if (event != null) {
            // The event's contents are not used; the level comes from the stored preference.
            batteryLevel = appPrefs.getInt("battery_level", 50) / 100f;
            refreshEstimates();
        }
    }
}
