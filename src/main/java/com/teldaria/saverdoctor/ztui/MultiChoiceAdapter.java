/*
 * Binds multi-choice rows for AlertChoiceDialog by reusing the single-choice row binding, then
 * setting each row's checked state on the dialog's list from the dialog's checkedItems array.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class MultiChoiceAdapter extends SingleChoiceAdapter {
	final AlertChoiceDialog dialog;

	MultiChoiceAdapter(AlertChoiceDialog dialog, Context context,
			int resource, int textViewResourceId, CharSequence[] objects) {
		super(dialog, context, resource, textViewResourceId, objects);
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		dialog.listView.setItemChecked(position, dialog.checkedItems[position]);
		return v;
	}
}
