/*
 * Modal dialog for previewing and choosing screen brightness, either automatic or a slider level
 * from 28 to 255. Each slider move applies the level at once to the window of the outermost parent
 * activity. Confirming reports the chosen value to an ItemActionListener, while cancelling
 * restores the value given to setBrightness. Callers construct it, call setBrightness with the
 * current state, optionally set a listener, then show it; the slider and checkbox listeners are
 * attached only in onCreate.
 */
package com.teldaria.saverdoctor.ztui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;

public class BrightnessDialog extends Dialog implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private Activity activity;
    private Resources resources;
    /**
     * Mirrors setCancelable, but here it only guards taps on the surrounding outside view.
     */
    private boolean cancelable = true;
    private View outsideView;
    private TextView titleView;
    private View buttonBar;
    private Button confirmButton;
    private Button cancelButton;
    private TextView messageView;
    private CheckBox autoCheckBox;
    private TextView valueText;
    private SeekBar seekBar;
    private View spacerView;
    /**
     * Value reported on confirm: -1 for automatic, otherwise sliderProgress + 28, which gives
     * 28..255.
     */
    private int brightness;
    private boolean autoBrightnessAvailable;
    /**
     * Level restored by cancel. It stays 28 if setBrightness is never called.
     */
    private int originalBrightness = 28;
    /**
     * Slider position 0..227, kept so that unchecking automatic can bring back the last manual
     * level.
     */
    private int sliderProgress;
    private ItemActionListener actionListener = null;

    public BrightnessDialog(final Activity context) {
        super(context, R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = context;
        resources = context.getResources();

        setContentView(R.layout.zt_brightness_dialog);

        outsideView = findViewById(R.id.dialog_outside_container);
        titleView = (TextView) findViewById(android.R.id.title);
        buttonBar = findViewById(R.id.custom_dialog_btns);
        // button3 serves as confirm and button1 as cancel.
        confirmButton = (Button) findViewById(android.R.id.button3);
        cancelButton = (Button) findViewById(android.R.id.button1);
        messageView = (TextView) findViewById(android.R.id.message);
        autoCheckBox = (CheckBox)findViewById(R.id.auto_brightness);
        valueText = (TextView)findViewById(R.id.brightness_value);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.ana_rtl_seekbar_progress_bg));
        seekBar.setThumb(getContext().getResources().getDrawable(R.drawable.ana_rtl_seekbar_thumb));
        spacerView = findViewById(R.id.spacer);

        try {
            // framework flag for automatic brightness support
            autoBrightnessAvailable = context.getResources().getBoolean(17629189);
        } catch (Exception e) {
            // A failed lookup counts as supported, so the checkbox stays visible.
            autoBrightnessAvailable = true;
        }

        if (!autoBrightnessAvailable) {
            autoCheckBox.setVisibility(View.GONE);
        }

        setTitle(R.string.default_dialog_title);
        setConfirmButton(R.string.ok);
        setCancelButton(R.string.cancel);
        // 227 steps: progress 0 maps to brightness 28 and 227 maps to 255, so the slider cannot go
        // below 28.
        setMaxProgress(255 - 28);
    }

    /**
     * Set confirm button's title and listener.<br>
     * Click this button will close dialog.
     *
     * @see android.content.res.Resources#getString(int)
     */
    public BrightnessDialog setConfirmButton(int resId) {
        return setConfirmButton(resources.getString(resId));
    }

    /**
     * Set confirm button's title and listener.<br>
     * Click this button will close dialog.
     *
     */
    public BrightnessDialog setConfirmButton(String text) {
        spacerView.setVisibility(View.GONE);
        buttonBar.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
        confirmButton.setOnClickListener(this);

        return this;
    }

    /**
     * Set cancel button's title and listener.<br>
     * Click this button will close dialog.
     *
     * @see android.content.res.Resources#getString(int)
     */
    public BrightnessDialog setCancelButton(int resId) {
        return setCancelButton(resources.getString(resId));
    }

    /**
     * Set cancel button's title and listener.<br>
     * Click this button will close dialog.
     *
     */
    public BrightnessDialog setCancelButton(String text) {
        spacerView.setVisibility(View.GONE);
        buttonBar.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(this);

        return this;
    }

    /**
     * Expects brightness in 28..255. Example: (false, 128) gives progress 100 and the text for
     * 50%, and cancel restores 128. (true, 128) hides the slider but still stores progress 100 for
     * when the box is unchecked. If this runs after show, setProgress fires onProgressChanged and
     * applies the level at once.
     */
    public void setBrightness(boolean autoBrightness, int brightness) {
        // Automatic brightness is restored as -1, no override of the window.
        this.originalBrightness = autoBrightness ? -1 : brightness;
        this.sliderProgress = brightness - 28;
        if (autoBrightness) {
            this.brightness = -1;
            autoCheckBox.setChecked(true);
            // Shown here even if the constructor hid it because automatic brightness was reported
            // unavailable.
            autoCheckBox.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            valueText.setVisibility(View.GONE);
        } else {
            this.brightness = brightness;
            autoCheckBox.setChecked(false);
            seekBar.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.VISIBLE);
            valueText.setText(brightnessText(this.brightness));
            seekBar.setProgress(sliderProgress);
        }
    }

    public void setMaxProgress(int max) {
        seekBar.setMax(max);
    }

    @Override
    public void show() {
        super.show();
    }
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached here rather than in the constructor, so setBrightness calls made before the
        // first show do not fire these callbacks.
        outsideView.setOnClickListener(this);
        // Clicks on the inner container match no branch in onClick and do nothing, so only taps on
        // the surrounding view can cancel.
        findViewById(R.id.dialog_container).setOnClickListener(this);
        autoCheckBox.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Does nothing without a listener. When result is false, -1 is reported instead of the current
     * brightness.
     */
    private final void notifyResult(boolean result) {
        if (actionListener != null) {
            if (result) {
                actionListener.onItemAction(true, brightness);
            } else {
                actionListener.onItemAction(false, -1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_outside_container) {
            if (cancelable) cancel();
        } else if (v == confirmButton) {
            // The previewed window brightness is kept, because dismiss, unlike cancel, does not
            // restore originalBrightness.
            notifyResult(true);
            dismiss();
        } else if (v == cancelButton) {
            cancel();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void cancel() {
        // Restores the level passed to setBrightness, or no override when it was automatic. This
        // runs for the cancel button, outside taps and the back key.
        applyBrightness(originalBrightness);
        super.cancel();
    }

    /** {@inheritDoc} */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    /**
     * Set an item action listener to this dialog.
     *
     */
    public void setActionListener(final ItemActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking sets the value to -1 but does not touch the window, which keeps the last
        // preview until confirm or cancel. Unchecking rebuilds the manual value from
        // sliderProgress.
        if (isChecked) {
            brightness = -1;
            seekBar.setVisibility(View.GONE);
            valueText.setVisibility(View.GONE);
        } else {
            brightness = sliderProgress + 28;
            seekBar.setProgress(sliderProgress);
            seekBar.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls alike, and each one previews the level on
        // the window. Example: progress 100 gives brightness 128, a window value of about 0.50 and
        // the text 50%.
        sliderProgress = progress;

        brightness = sliderProgress + 28;
        applyBrightness(brightness);

        valueText.setText(brightnessText(brightness));
    }

    public void applyBrightness(int brightness) {
        // Window brightness runs from 0.0 to 1.0: 255 gives 1.0 and 28 about 0.11. -1 (automatic)
        // gives no override.
        float br = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : (float) brightness / 255;

        // Climbs to the outermost parent activity and keeps it in the activity field for later
        // calls, so the brightness is set on that window.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.screenBrightness = br;
        win.setAttributes(winParams);
    }

    /**
     * Integer percent of 255, rounded down: 28 gives 10 and 255 gives 100.
     */
    public String brightnessText(int brightness) {
        return activity.getString(R.string.brightness_percent, ((brightness * 100) / 255));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
