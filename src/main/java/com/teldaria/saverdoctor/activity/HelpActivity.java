/*
 * Shows the FAQ page bundled in the app's assets in a WebView, and sets the view's background from
 * a color resource before the page loads.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.teldaria.saverdoctor.R;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_web_page);

		WebView wv = (WebView) findViewById(R.id.webview);

		wv.setBackgroundColor(getResources().getColor(R.color.battery_tab_site_bg));

		wv.loadUrl("file:///android_asset/faq.html");
	}
}
