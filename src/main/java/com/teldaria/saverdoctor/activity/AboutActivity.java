/*
 * Builds the about screen, which shows the app name and version and a row of buttons, all drawn in
 * one asset typeface. onClick sends each button to its own action: a Facebook page, a Twitter
 * account, the feedback email, a Gmail share, image shares to fixed WeChat or Weibo activities, or
 * a share dialog. Each external launch first checks that something can handle the intent, or wraps
 * the launch in a try. A missing target app therefore ends quietly or with a toast, not a crash.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.analytics.Analytics;
import com.teldaria.saverdoctor.helper.ShareDialog;
import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.util.BatteryUtils;
import com.teldaria.saverdoctor.util.FeedbackUtils;
import com.teldaria.saverdoctor.ztui.ZTTitle;

import java.io.File;
import java.util.List;

public class AboutActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// One typeface instance is created from assets and reused for the title, the version line
		// and every button.
		Typeface tf = Typeface.createFromAsset(getAssets(), "TitilliumText800wt.ttf");
		
		ZTTitle title = (ZTTitle) findViewById(R.id.about_title);
		title.setTypeface(tf);

		TextView version = (TextView) findViewById(R.id.app_version);
		version.setText(getString(R.string.app_name)+" V"+AppInfoUtils.getVersionName(this));
		version.setTypeface(tf);
		version.setOnClickListener(this);
		
		// The layout holds both a button row and a share row; this screen shows only the buttons.
		findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.share_layout).setVisibility(View.GONE);

		TextView like = (TextView) findViewById(R.id.button_like);
		like.setOnClickListener(this);
		like.setTypeface(tf);
		
		TextView letter = (TextView) findViewById(R.id.button_letter);
		letter.setOnClickListener(this);
		letter.setTypeface(tf);
				
		TextView friends = (TextView) findViewById(R.id.button_wechat_friends);
		friends.setOnClickListener(this);
		friends.setTypeface(tf);

		TextView moments = (TextView) findViewById(R.id.button_wechat_moments);
		moments.setOnClickListener(this);
		moments.setTypeface(tf);

		TextView weibo = (TextView) findViewById(R.id.button_weibo);
		weibo.setOnClickListener(this);
		weibo.setTypeface(tf);

		TextView email = (TextView) findViewById(R.id.button_email);
		email.setOnClickListener(this);
		email.setTypeface(tf);

		TextView share = (TextView) findViewById(R.id.button_share);
		share.setOnClickListener(this);
		share.setTypeface(tf);

		TextView wechat = (TextView) findViewById(R.id.button_wechat);
		wechat.setOnClickListener(this);
		wechat.setTypeface(tf);
		
	}
	
	/**
	 * Builds an email intent aimed at the Gmail package with a fixed recipient and subject. It
	 * returns null when no activity resolves, so callers must check before starting it.
	 */
	private Intent createShareIntent(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); 
		intent.setPackage("com.google.android.gm");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject));
		String[] tos = {"team@app.example"};
		intent.putExtra(Intent.EXTRA_EMAIL, tos);

		// get activity name
		Intent it = null;
		List<ResolveInfo> resolveList = BatteryUtils.queryActivities(getPackageManager(), intent);
		// The first resolved activity is pinned as an explicit component, so the chooser is
		// skipped.
		if (resolveList != null && resolveList.size() > 0) {
			ActivityInfo info = resolveList.get(0).activityInfo;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
			it = intent;
		} 
		
		return it;
	}
	
	/**
	 * Tries the Facebook app link first. If no activity handles it, it falls back to the web page.
	 * When neither resolves, nothing starts, which avoids ActivityNotFoundException. It is static
	 * so other screens can call it with any Context.
	 */
	public static void openFacebook(Context c){
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://page/000000000000000"));
        List<ResolveInfo> list = c.getPackageManager()
        .queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list!=null && list.size()>0){
        	c.startActivity(facebookIntent);
        }else{
        	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/examplepage"));
        	List<ResolveInfo> browserList = c.getPackageManager()
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(browserList !=null && browserList.size()>0){
                c.startActivity(intent);
            }
        }
	}
	
	/**
	 * Opens the account in the Twitter app when it is installed, otherwise in any viewer for the
	 * https link. Every launch failure is swallowed, so a click may do nothing.
	 */
	private void openTwitter(){
		final boolean isTwitterInstalled = BatteryUtils.isAppInstalled(this, "com.twitter.android");// 判断Twitter是否被安装
		if (isTwitterInstalled) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Installed builds above version code 1000423 use the applib interpreter class;
				// lower ones use the class under the android package.
				if (BatteryUtils.getVersionCode(getApplicationContext(),"com.twitter.android") > 1000423) { 
					intent.setClassName("com.twitter.android","com.twitter.applib.UrlInterpreterActivity");
				} else {
					intent.setClassName("com.twitter.android","com.twitter.android.UrlInterpreterActivity");
				}
				intent.setData(Uri.parse("https://twitter.com/exampleaccount"));
				startActivity(intent);
			} catch (Exception ignored) {
			}
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://twitter.com/exampleaccount"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}catch(Exception ignored){
				
			}
		}
	}

	/**
	 * Routes clicks by view id; ids not matched here, such as the version line, fall through and
	 * do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_like:
			Analytics.getInstance(this).trackEvent("ui_action", "btn_press", "like", null);
			openFacebook(this);
			break;
		case R.id.button_letter:
			openTwitter();
			break;
		case R.id.button_email:
			FeedbackUtils.sendFeedback(this);
			break;
		case R.id.button_share:
			Intent it = createShareIntent();
			if (it != null) {
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
			break;
		case R.id.button_wechat_friends:
			shareTo("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
			break;
		case R.id.button_wechat_moments:
			shareTo("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
			break;
		case R.id.button_weibo:
			shareTo("com.sina.weibo","com.sina.weibo.EditActivity");
			break;
		case R.id.button_wechat:
			new ShareDialog().show(this);			
			break;
		}
	}

	/**
	 * Sends a share to one explicit activity. When an image directory is available, it attaches
	 * share_pic saved as splash.png there; otherwise the share is text only. Any failure,
	 * including a missing target app, ends in a toast.
	 */
	public void shareTo(String packageStr, String classStr) {
		try {

			Intent intent = new Intent(Intent.ACTION_SEND);

			String fPath = BatteryUtils.getImageDirectory();
			if (fPath != null) {
				intent.setType("image/*");
				fPath += "splash.png";
				File f = new File(fPath);
				if (f != null) {
					if (f.exists()) {
						f.delete();
					}
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic);
					BatteryUtils.saveBitmap(bitmap, fPath);
					// The bitmap is needed only to write the file, so it is recycled right after
					// saving.
					bitmap.recycle();
					if (f.exists()) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					}
				}

			} else {
				intent.setType("text/plain");
			}
			
			// The message is the alert text and the share text joined by a comma; the share text
			// with the same link also fills the subject.
			String message = getString(R.string.alert_text)+","+getString(R.string.wechat_share_content, "http://share.example/app");

			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wechat_share_content, "http://share.example/app"));
			intent.putExtra(Intent.EXTRA_TEXT,message);
			intent.putExtra("sms_body", message);
			// Setting the component picks the target app directly, so a missing app fails at
			// startActivity and lands in the catch.
			intent.setComponent(new ComponentName(packageStr, classStr));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}
}
