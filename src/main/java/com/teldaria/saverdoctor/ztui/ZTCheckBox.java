/*
 * Checkable preference row whose value view shows a full or empty box drawable for the inherited
 * checked flag. A tap flips the flag, swaps the drawable and reports the new state to
 * changeListener. setChecked goes through updateChecked and does not notify, while toggle behaves
 * exactly like a tap.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.teldaria.saverdoctor.R;

public class ZTCheckBox extends PreferenceItemView implements View.OnClickListener, Checkable {
    public ZTCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        layoutResId = R.layout.zt_checkbox;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Brings the drawable in line with whatever checked state the flag holds when inflation
        // finishes.
        if (checked) {
            valueView.setBackgroundResource(R.drawable.ana_checkbox_full);
        } else {
            valueView.setBackgroundResource(R.drawable.ana_checkbox_empty);
        }

        this.setOnClickListener(this);
    }
    
    @Override
    protected void updateChecked(final boolean checked) {
        super.updateChecked(checked);
        // The drawable follows the field after the base call, not the argument.
        if (this.checked) {
            valueView.setBackgroundResource(R.drawable.ana_checkbox_full);
        } else {
            valueView.setBackgroundResource(R.drawable.ana_checkbox_empty);
        }
    }

    @Override
    public void onClick(View v) {
        if (checked) {
            this.checked = false;
            valueView.setBackgroundResource(R.drawable.ana_checkbox_empty);
        } else {
            this.checked = true;
            valueView.setBackgroundResource(R.drawable.ana_checkbox_full);
        }
        // The listener is optional. The new state is passed with null as the third argument.
        if (changeListener != null) {
            changeListener.onViewChanged(this, checked, null);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        updateChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Reuses the click path, so toggling also notifies changeListener.
        onClick(this);
    }
}
