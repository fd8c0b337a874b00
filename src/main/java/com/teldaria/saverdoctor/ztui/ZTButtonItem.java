/*
 * Preference row whose whole body and value view both act as one button, reporting taps to the
 * inherited clickListener. setContent shows text in the value view through setValue, and the row's
 * own onItemAction from ItemClickListener does nothing.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teldaria.saverdoctor.R;

public class ZTButtonItem extends PreferenceItemView implements View.OnClickListener, ItemClickListener {
    public ZTButtonItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void init() {
        layoutResId = R.layout.zt_button_view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        // The value view gets its own listener, and both paths report the same item, so taps on
        // the value and on the rest of the row behave alike.
        valueView.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(final String summary) {
        setValue(summary);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            clickListener.onItemAction(this);
        } else if (v == valueView) {
            clickListener.onItemAction(this);
        }
    }


    @Override
    public void onItemAction(PreferenceItemView item) {
    }
}
