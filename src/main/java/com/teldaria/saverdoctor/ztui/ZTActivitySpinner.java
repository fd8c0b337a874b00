/*
 * Preference row that looks like a spinner but forwards taps to the inherited clickListener
 * instead of opening a list. Its value text can be drawn red to flag it. init gives the
 * PreferenceItemView base its layout id, and the title, summary and value views used here come
 * from that base.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teldaria.saverdoctor.R;

public class ZTActivitySpinner extends PreferenceItemView implements View.OnClickListener {
    public ZTActivitySpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void init() {
        layoutResId = R.layout.zt_activiity_spinner;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The whole row is the click target.
        setOnClickListener(this);
    }
    
    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    public void setTitleColor(int colorId) {
        titleView.setTextColor(getResources().getColor(colorId));
    }
    
    public void setSummary(String summary) {
        summaryView.setText(summary);
    }
    
    /**
     * The colour is set before setValue so the new text appears in it. When highlighted is false,
     * the text goes back to white.
     */
    public void setValueHighlighted(final String value, final boolean highlighted) {
        if (highlighted) {
            valueView.setTextColor(getResources().getColor(R.color.ana_text_red));
        } else {
            valueView.setTextColor(getResources().getColor(android.R.color.white));
        }
        
        this.setValue(value);
    }
    
    @Override
    public void setEnabled(final boolean enabled) {
        // Swaps the arrow icon for the enabled or disabled drawable, then hands on to the base
        // enabled state.
        final ImageView spinnerIcon = (ImageView) findViewById(R.id.zt_spinner_icon);
        if (enabled) {
            spinnerIcon.setImageResource(R.drawable.ana_rtl_spinner_selector);
        } else {
            spinnerIcon.setImageResource(R.drawable.ana_rtl_spinner_disable_icon);
        }
    
        super.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // clickListener is used without a null check, so one must be set before the row is
            // tapped.
            clickListener.onItemAction(this);
        }
    }
}
