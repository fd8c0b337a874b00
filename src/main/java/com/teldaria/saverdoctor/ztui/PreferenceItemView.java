/*
 * Builds a settings row with title, summary and value texts from ZTPref XML attributes. The
 * constructor stores the attributes, calls init() so a subclass can set layoutResId, then inflates
 * that layout into the row. onFinishInflate finds the three text views and applies the stored
 * texts and sizes. setEnabled and setValue write to those views, so they work only after
 * onFinishInflate has run.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;

public class PreferenceItemView extends LinearLayout {
	protected TextView titleView;
	protected TextView summaryView;
	protected TextView valueView;
	private OnClickListener externalClickListener = null;
	protected ZTViewChangeListener changeListener = null;
	protected ItemClickListener clickListener = null;

	/**
	 * Layout inflated by the constructor; it stays 0 unless init() sets it.
	 */
	protected int layoutResId;
	protected String titleText = null;
	protected String summaryText = null;
	protected String valueText = null;
	protected int mode = 0;
	protected boolean enabled = true;

	/**
	 * Text sizes in sp from XML; 0 keeps the size set in the layout.
	 */
	private int titleTextSize;
	private int summaryTextSize;
	private int valueTextSize;
	protected boolean checked;
	protected String extraText;

	public PreferenceItemView(Context context, AttributeSet attr) {
		super(context, attr);

		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.ZTPref);

		titleText = a.getString(R.styleable.ZTPref_title);
		titleTextSize = a.getInt(R.styleable.ZTPref_titleSize, 0);

		summaryText = a.getString(R.styleable.ZTPref_summary);
		summaryTextSize = a.getInt(R.styleable.ZTPref_summarySize, 0);

		valueText = a.getString(R.styleable.ZTPref_value);
		valueTextSize = a.getInt(R.styleable.ZTPref_valueSize, 0);
		checked = a.getBoolean(R.styleable.ZTPref_checked, false);
		mode = a.getInt(R.styleable.ZTPref_mode, 0);
		// extraText is read from the dialogTitle attribute.
		extraText = a.getString(R.styleable.ZTPref_dialogTitle);
		a.recycle();

		// init() runs inside this constructor, before a subclass's field initialisers, so a
		// subclass field with an initialiser is overwritten after init() sets it.
		init();
		inflate(getContext(), layoutResId, this);
	}

	/**
	 * Sets the callback used to indicate that the view has been modified.
	 * 
	 * @param listener
	 *            The callback to register.
	 */
	public void setOnZTViewChangeListener(ZTViewChangeListener listener) {
		changeListener = listener;
	}

	public void setOnZTViewClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}

	// Let subclass init their own field
	protected void init() {

	}

	// Finish inflate when subclass init own field
	@Override
	protected void onFinishInflate() {
		titleView = (TextView) findViewById(R.id.title);
		// The title size is applied only with a non-empty title, while the value size below
		// applies even when there is no value text.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
			if (titleTextSize != 0) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						titleTextSize);
			}
		}
		valueView = (TextView) findViewById(R.id.value);
		if (!TextUtils.isEmpty(valueText))
			valueView.setText(valueText);
		if (valueTextSize != 0)
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueTextSize);

		summaryView = (TextView) findViewById(R.id.summary);
		// The summary is made visible only when it has text; otherwise the view keeps its
		// visibility from the layout.
		if (!TextUtils.isEmpty(summaryText)) {
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText(summaryText);
			if (summaryTextSize != 0) {
				summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						summaryTextSize);
			}
		}

		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setFocusable(true);
		this.setClickable(true);
		// The row takes focus and clicks as one unit; its children cannot take focus.
		this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setValue(int value) {
		setValue(getContext().getString(value));
	}

	public void setValue(String value) {
		valueText = value;
		// valueText is updated too, so the stored text matches what is shown.
		valueView.setText(value);
	}

	protected void updateChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// All three texts turn white when enabled and gray when disabled.
		if (enabled) {
			titleView.setTextColor(Color.WHITE);
			summaryView.setTextColor(Color.WHITE);
			valueView.setTextColor(Color.WHITE);
		} else {
			titleView.setTextColor(Color.GRAY);
			summaryView.setTextColor(Color.GRAY);
			valueView.setTextColor(Color.GRAY);
		}
		this.enabled = enabled;
		super.setEnabled(enabled);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		externalClickListener = l;
		super.setOnClickListener(externalClickListener);
	}
}
