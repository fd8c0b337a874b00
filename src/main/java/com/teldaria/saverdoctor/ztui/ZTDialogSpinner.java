/*
 * Preference row that picks values through an AlertChoiceDialog in one of the modes held in the
 * inherited mode field: 0 is single choice, 2 forwards taps to clickListener, and any other mode
 * uses multi choice. A tap builds a dialog from entries and checkedItems, titles it with extraText
 * or else titleText, and registers the row as result listener. onResult then updates the shown
 * value or the checked set and reports it to changeListener. setEntries has to be called before
 * taps, and before setValue in mode 0, and dialogShowing stops a second dialog from opening until
 * a result arrives.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teldaria.saverdoctor.R;

public class ZTDialogSpinner extends PreferenceItemView implements View.OnClickListener, DialogResultListener {
    protected String[] entries;
    /**
     * Per-entry flags for multi choice, replaced by the array received in onResult.
     */
    protected boolean[] checkedItems;
    protected boolean dialogShowing = false;
    /**
     * Index of the current single-choice value in entries, recomputed from valueText each time a
     * dialog is built.
     */
    private int selectedIndex = 0;
    
    public ZTDialogSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void init() {
        layoutResId = R.layout.zt_dialog_spinner;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setOnClickListener(this);
    }

    @Override
    public void onResult(boolean ok, int code, boolean[] checked) {
        // Cleared first, whether or not the result is ok, so the next tap can open a dialog again.
        dialogShowing = false;
        if (ok) {
            // Without a changeListener, an ok result is dropped entirely and the shown value stays
            // as it was.
            if (changeListener != null) {
                // mode 0: single choice
                if (mode == 0) {
                    // code is the chosen index and must lie within entries.
                    selectedIndex = code;
                    valueText = entries[selectedIndex];
                    valueView.setText(entries[selectedIndex]);
                    changeListener.onViewChanged(this, code, null);
                } else {
                    // Keeps the dialog's array, so the next multi-choice dialog starts from these
                    // flags.
                    this.checkedItems = checked;
                    changeListener.onViewChanged(this, code, checked);
                }
            }
        }
    }

    public void setDialogTitle(String title) {
        // Stored in extraText, which onClick prefers over titleText as the dialog title.
        extraText = title;
    }

    @Override
    public void setValue(String value) {
        // In mode 0 the value must equal an entry to be shown, and an unmatched value changes
        // nothing. Modes 1 and 2 show any text without storing it in valueText.
        if (mode == 1) {
            valueView.setText(value);
        } else if (mode == 0) {
            for (int i = 0, size = entries.length; i < size; i++) {
                if (value.equals(entries[i])) {
                    valueView.setText(value);
                    valueText = value;
                    selectedIndex = i;
                    break;
                }
            }
        } else if (mode == 2) {
            valueView.setText(value);
        }
    }
    
    /**
     * In mode 0 the first entry becomes the default valueText, so items must not be empty there.
     * The shown text is not updated by this call.
     */
    public void setEntries(String[] items, boolean[] checked) {
        this.entries = items;
        this.checkedItems = checked;
        
        if (mode == 0) {
            valueText = entries[0];
        }
    }
    
    /**
     * Preselects the entry equal to valueText, or index 0 if none matches. Example: entries {a, b,
     * c} with valueText b preselect index 1. Single choice gets only a cancel button, while multi
     * choice also gets an ok button.
     */
    protected void buildDialog(final AlertChoiceDialog dlg) {
        int selectedIndex = 0;
        if (valueText != null) {
            for (int i = 0, size = entries.length; i < size; i++) {
                if (valueText.equals(entries[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        this.selectedIndex = selectedIndex;
        
        if (mode == 0) {
            dlg.setSingleChoiceItems(entries, selectedIndex);
            dlg.setCancelButton(R.string.cancel);
        } else {    
            dlg.setMultiChoiceItems(entries, checkedItems);
            dlg.setConfirmButton(R.string.ok);
            dlg.setCancelButton(R.string.cancel);
        }
        
        dlg.setResultListener(this);
        dlg.setCancelable(true);
    }
    
    @Override
    public void onClick(View v) {
        // enabled is the inherited flag, and a disabled row ignores taps in every mode.
        if (!enabled) {
            return;
        }
        
        // mode 2: the item forwards the click instead of showing a dialog
        if (mode == 2) {
            if (clickListener != null) {
                clickListener.onItemAction(this);
            }
        } else {
            if (!dialogShowing) {
                // There is nothing to show when neither array has been supplied.
                if (entries == null && checkedItems == null) {
                    return;
                }
                
                final AlertChoiceDialog dlg = new AlertChoiceDialog(this.getContext());
                if (extraText != null) {
                    dlg.setTitle(extraText);
                } else {
                    dlg.setTitle(titleText);
                }
                buildDialog(dlg);
                
                dlg.show();
                // Blocks a second dialog until onResult clears the flag.
                dialogShowing = true;
            }
        }
    }

    
    @Override
    public void setEnabled(final boolean enabled) {
        final ImageView spinnerIcon = (ImageView) findViewById(R.id.spinner_icon);
        if (enabled) {
            spinnerIcon.setImageResource(R.drawable.ana_rtl_spinner_selector);
        } else {
            spinnerIcon.setImageResource(R.drawable.ana_rtl_spinner_disable_icon);
        }
    
        super.setEnabled(enabled);
    }
}
