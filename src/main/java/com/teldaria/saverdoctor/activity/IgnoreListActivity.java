/*
 * Lists apps so the user can edit the ignore list kept by AppCleanUtils. onCreate reads the
 * current ignored entries, then starts AppLoadThread with this activity and a MessageHandler to do
 * the loading off the main thread. Item taps go to AppItemClickListener. The positive button saves
 * ignoredApps back through AppCleanUtils and finishes, and the cancel button finishes with
 * RESULT_CANCELED.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppCleanUtils;
import com.teldaria.saverdoctor.ztui.ZTBottomBtns;

import java.util.ArrayList;

public class IgnoreListActivity extends Activity implements View.OnClickListener {

	ListView listView = null;

	ZTBottomBtns bottomButtons;

	TextView emptyView;

	ArrayList<ApplicationInfo> appList = null;

	ArrayList<String> ignoredApps = null;

	AppListAdapter adapter = null;

	AppCleanUtils appManager;

	PackageManager packageManager;

	AppSettings preferences;

	boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ignore_list_view);

		preferences = AppSettings.getInstance(getApplicationContext());
		appManager = AppCleanUtils.getInstance(this);
		packageManager = this.getPackageManager();

		emptyView = (TextView) findViewById(R.id.list_view_empty);
		listView = (ListView) findViewById(R.id.aplist);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		appList = new ArrayList<ApplicationInfo>();

		// RESULT_OK is set at the start, so finishing by any route other than the cancel button,
		// including the back key, reports OK.
		this.setResult(RESULT_OK, this.getIntent());
		ignoredApps = appManager.getIgnoredApps();

		bottomButtons = (ZTBottomBtns) findViewById(R.id.bottom_buttons);
		bottomButtons.setVisibility(View.GONE);
		bottomButtons.setPositiveBtnClickListener(this);
		bottomButtons.setCancelBtnClickListener(this);

		// The tip stays visible until this preference is true; a missing entry counts as false.
		if (preferences.getBoolean("HAS_SHOWN_IGNORE_TIPS", false)) {
			findViewById(R.id.ignore_list_tip).setVisibility(View.GONE);
		}

		loadInstalledApps();

	}

	/**
	 * Built during construction, before onCreate passes it to the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);

	private void loadInstalledApps() {
		Thread t = new AppLoadThread(this, handler);
		t.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.positive_btn) {
			// Saves ignoredApps as it stands when the button is pressed, then finishes with the
			// RESULT_OK set in onCreate.
			AppCleanUtils.getInstance(this).saveIgnoredApps(ignoredApps);
			finish();
		} else if (id == R.id.cancel_btn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Created at construction, so it already exists when onCreate starts AppLoadThread with it,
	 * even though it is declared after that code.
	 */
	final private Handler handler = new MessageHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroyed becomes true only here, after super.onDestroy has run.
		destroyed = true;
	}

}
