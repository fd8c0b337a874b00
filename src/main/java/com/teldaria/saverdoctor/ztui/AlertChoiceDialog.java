/*
 * Shows a title-less dialog with a single- or multi-choice list and optional confirm and cancel
 * buttons, and reports the outcome to one DialogResultListener. The chained setters fill the list
 * and buttons after construction. List taps update selectedPosition or checkedItems, and confirm,
 * cancel and outside taps all end in notifyResult. A confirm reports true with the chosen
 * position; a cancel reports false with resultCode, which show() resets to -1. With no visible
 * confirm button, an item tap itself reports and closes the dialog.
 */
package com.teldaria.saverdoctor.ztui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.util.Logger;

public class AlertChoiceDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Store already applied padding state
	 */
	private boolean paddingApplied = false;

	/**
	 * Store origin padding
	 */
	private int paddingHorizontal;
	private int paddingBottom;

	/**
	 * Store cancel on touch outside setting
	 */
	private boolean cancelable = true;

	/**
	 * Store multi choice setting
	 */
	private boolean multiChoice = false;
	/**
	 * One flag per item, copied in setMultiChoiceItems and read by MultiChoiceAdapter while
	 * binding rows; null unless multi-choice was set.
	 */
	boolean[] checkedItems = null;

	/**
	 * Store single choice setting
	 */
	private int selectedPosition = -1;

	/**
	 * Store dismiss result
	 */
	private int resultCode = -1;

	// result callback
	private DialogResultListener resultListener = null;

	// Resources
	private Resources resources;

	// View Objects
	private TextView titleView;
	ListView listView;
	private View buttonBar;
	private Button confirmButton;
	private Button cancelButton;
	private TextView messageView;
	private View outsideView;

	/**
	 * applied padding in buttonBar
	 */
	private void applyPadding() {
		// The first button shown gets the layout's original side and bottom padding; a second
		// button sets the sides to zero, so with both buttons only the bottom padding remains.
		if (paddingApplied)
			buttonBar.setPadding(0, 0, 0, paddingBottom);
		else
			buttonBar.setPadding(paddingHorizontal, 0, paddingHorizontal,
					paddingBottom);
		paddingApplied = true;
	}

	public AlertChoiceDialog(Context context, int layoutResID) {
		super(context, R.style.ZTDialog);
		// The window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		resources = context.getResources();

		// Zero selects the stock layout. super.setContentView is needed below because this class's
		// override would insert the layout into the frame instead of making it the frame.
		if (layoutResID == 0)
			layoutResID = R.layout.zt_dialog_choice;

		// set contentView
		super.setContentView(layoutResID);

		// localise View Objects
		outsideView = findViewById(R.id.outside);
		titleView = (TextView) findViewById(R.id.dialogTitle);
		listView = (ListView) findViewById(android.R.id.list);
		buttonBar = findViewById(R.id.buttonBar);
		confirmButton = (Button) findViewById(android.R.id.button3);
		cancelButton = (Button) findViewById(android.R.id.button1);
		messageView = (TextView) findViewById(android.R.id.message);

		if (listView != null) {
			listView.setOnItemClickListener(this);
		}

		// The layout's own padding, saved before applyPadding changes it; the left value serves
		// for both sides.
		paddingHorizontal = buttonBar.getPaddingLeft();
		paddingBottom = buttonBar.getPaddingBottom();
	}

	public AlertChoiceDialog(Context context) {
		this(context, 0);
	}

	public AlertChoiceDialog setSingleChoiceItems(CharSequence[] cs,
			int defaultchoice) {
		// A null array only logs and leaves the dialog unchanged, but the call still returns this
		// for chaining. Example: three items with defaultchoice 1 checks row 1 and makes 1 the
		// position a confirm reports.
		if (cs == null || defaultchoice > cs.length) {
			Logger.log("ZTDialog",
					" Please make sure sigle choice content right!!!");
		} else {
			multiChoice = false;

			listView.setVisibility(View.VISIBLE);
			SingleChoiceAdapter adapter = new SingleChoiceAdapter(this,
					getContext(), R.layout.zt_dialog_item_singlechoice,
					android.R.id.text1, cs);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(defaultchoice, true);
			selectedPosition = defaultchoice;
		}
		return this;
	}

	public AlertChoiceDialog setMultiChoiceItems(CharSequence[] cs,
			boolean[] checked) {
		if (cs == null || checked == null || cs.length != checked.length) {
			Logger.log("ZTDialog",
					" Please make sure multi choice content right!!!");
		} else {
			multiChoice = true;

			listView.setVisibility(View.VISIBLE);
			// Cloned, so taps change the dialog's copy and not the caller's array; the copy is
			// what onResult receives.
			checkedItems = checked.clone();

			MultiChoiceAdapter adapter = new MultiChoiceAdapter(this,
					getContext(), R.layout.zt_dialog_item_multichoice,
					android.R.id.text1, cs);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		return this;
	}

	public AlertChoiceDialog setConfirmButton(int resourceId) {
		return setConfirmButton(resources.getString(resourceId));
	}

	public AlertChoiceDialog setConfirmButton(String msg) {
		buttonBar.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(msg);
		confirmButton.setOnClickListener(this);
		applyPadding();
		return this;
	}

	public AlertChoiceDialog setCancelButton(int resourceId) {
		return setCancelButton(resources.getString(resourceId));
	}

	public AlertChoiceDialog setCancelButton(String msg) {
		buttonBar.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(msg);
		cancelButton.setOnClickListener(this);
		applyPadding();
		return this;
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(layoutResID, null);
		setContentView(view);
	}

	/**
	 * Custom content goes into the contentView group at index 2, after its first two children, and
	 * does not replace the dialog frame; addView throws if the group has fewer than two children.
	 */
	@Override
	public void setContentView(View view) {
		// Get custom contentView Place.
		ViewGroup viewPlace = (ViewGroup) findViewById(R.id.contentView);
		// add layout object to viewPlace at index 2
		viewPlace.addView(view, 2);
	}

	@Override
	public void show() {
		// Clears the code from an earlier cancel so a reused dialog does not report a stale
		// button.
		resultCode = -1;
		super.show();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Once attached, scrolls a single-choice list to the preselected row; multi-choice lists
		// are not scrolled.
		if (listView.getVisibility() == View.VISIBLE
				&& listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			listView.setSelection(selectedPosition);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add outside touch listener
		outsideView.setOnClickListener(this);
		// Taps inside the dialog body land on contentView, which onClick ignores, so only taps on
		// the outside view count as outside touches.
		findViewById(R.id.contentView).setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	@Override
	public void setTitle(int resourceId) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(resourceId);
	}

	/**
	 * true sends selectedPosition and false sends resultCode; checkedItems goes with both and is
	 * null unless setMultiChoiceItems succeeded.
	 */
	private final void notifyResult(boolean result) {
		if (resultListener != null) {
			if (result) {
				resultListener.onResult(true,
						selectedPosition, checkedItems);
			} else {
				resultListener.onResult(false, resultCode,
						checkedItems);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Outside taps obey setCancelable and report BUTTON_NEUTRAL; the cancel button always
		// cancels with BUTTON_NEGATIVE; confirm reports before dismissing, and dismiss sends no
		// result.
		if (view.getId() == R.id.outside) {
			if (cancelable) {
				resultCode = DialogInterface.BUTTON_NEUTRAL;
				cancel();
			}
		} else if (view == confirmButton) {
			notifyResult(true);
			dismiss();
		} else if (view == cancelButton) {
			resultCode = DialogInterface.BUTTON_NEGATIVE;
			cancel();
		}
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		cancelable = flag;
	}

	public AlertChoiceDialog setResultListener(DialogResultListener listener) {
		resultListener = listener;
		return this;
	}

	@Override
	public void cancel() {
		// Every cancel, even one that does not come through onClick, reports false with the
		// current resultCode, which is -1 if nothing set it after show.
		notifyResult(false);
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (multiChoice) {
			// Reads back the state the ListView just toggled, keeping checkedItems in step with
			// the rows.
			checkedItems[position] = listView.isItemChecked(position);
		} else {
			selectedPosition = position;
		}

		// Without a visible confirm button, a tap is the answer: tapping row 2 reports true with
		// position 2 and dismisses at once.
		if (confirmButton == null
				|| confirmButton.getVisibility() != View.VISIBLE) {
			notifyResult(true);
			dismiss();
		}

	}
}
