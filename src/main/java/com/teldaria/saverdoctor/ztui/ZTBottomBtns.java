/*
 * Bar of up to two buttons, positive and cancel, inflated from bottom_btns_panel. Button texts can
 * come from the positive_text and cancel_text attributes, and a button with such a text is made
 * visible in onFinishInflate. Otherwise a button becomes visible only when code gives it a click
 * listener. Callers either take the buttons through the getters or set text and listeners
 * directly.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teldaria.saverdoctor.R;

public class ZTBottomBtns extends LinearLayout {
    private Button positiveBtn;
    private Button cancelBtn;
    private String positiveText;
    private String cancelText;

    public ZTBottomBtns(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before inflation because onFinishInflate, which shows the buttons,
        // relies on these texts.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZTPref);
        this.positiveText = a.getString(R.styleable.ZTPref_positive_text);
        this.cancelText = a.getString(R.styleable.ZTPref_cancel_text);
        a.recycle();

        // The panel's children are added to this layout, so the button ids are found directly on
        // it.
        inflate(getContext(), R.layout.bottom_btns_panel, this);
    }

    @Override
    protected void onFinishInflate() {
        // The inflater calls this for bars declared in XML, and only then are the button fields
        // assigned.
        positiveBtn = (Button)findViewById(R.id.positive_btn);
        // An empty or missing text leaves the button's visibility as the layout declares it.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(positiveText);
        }
        cancelBtn = (Button)findViewById(R.id.cancel_btn);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelText);
        }
        this.setGravity(Gravity.CENTER);
    }

    public Button getPositiveBtn() {
        return positiveBtn;
    }


    public Button getCancelBtn() {
        return cancelBtn;
    }

    /**
     * Sets the text, then makes the button visible and attaches the listener.
     */
    public void setPositiveText(String text, OnClickListener listener) {
        positiveBtn.setText(text);

        setPositiveBtnClickListener(listener);
    }

    public void setPositiveBtnClickListener(OnClickListener listener) {
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setOnClickListener(listener);
    }

    public void setCancelBtnClickListener(OnClickListener listener) {
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(listener);
    }
}
