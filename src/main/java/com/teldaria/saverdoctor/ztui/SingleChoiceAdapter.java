package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Single-choice rows of AlertChoiceDialog; the ListView's choice mode keeps the check.
 */
class SingleChoiceAdapter extends ArrayAdapter<CharSequence> {
	SingleChoiceAdapter(AlertChoiceDialog dialog, Context context,
			int resource, int textViewResourceId, CharSequence[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
