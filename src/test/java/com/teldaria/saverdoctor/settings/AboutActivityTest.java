/*
 * Robolectric tests for the buttons on AboutActivity. install() registers fake activities, and
 * optional intent filters, in the shadow package manager so that each button's intent can resolve
 * to a target. click() and wechat() return the intent the click started, or null when none was
 * started. The second test turns on activity checks and removes external storage. This covers the
 * text-only share, a missing share target and a share with no handler.
 */
package com.teldaria.saverdoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.activity.AboutActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Package that the wechat share button's targets belong to.
     */
    private static final String WECHAT = "com.tencent.mm";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a component. With no action it has no filter and can be reached only by explicit
     * component. Otherwise it gets a DEFAULT-category filter with an optional scheme and MIME
     * type, which an implicit intent needs to match.
     */
    private void install(String pkg, String cls, String action, String scheme, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(cn);
        if (action == null) return;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private Intent click(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aboutButtonsStartTheirIntentsAndLogTheLike() throws Exception {
        install("com.example.browser", "Browser", Intent.ACTION_VIEW, "https", null);
        install("com.google.android.gm", "Compose", Intent.ACTION_SEND, null, "text/plain");
        // The image-share activity gets no filter, since the share intent names its component
        // directly.
        install(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI", null, null, null);
        // Storage counts as mounted, so the share can write an image file; the file's existence is
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Saver Doctor V1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        assertEquals(Uri.parse("https://www.facebook.com/examplepage"), click(about, R.id.button_like).getData());
        // Only the like button logs under "Analytics", so there is exactly one entry at this
        // point.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("ui_action/btn_press/like"));
        assertEquals(Uri.parse("https://twitter.com/exampleaccount"), click(about, R.id.button_letter).getData());
        Intent mail = click(about, R.id.button_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Saver Doctor V1.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share button resolves to the only package with a text/plain SEND filter.
        assertEquals("com.google.android.gm", click(about, R.id.button_share).getComponent().getPackageName());

        Intent share = wechat(about, 0);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals("image/*", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        // The subject's %1$s placeholder must be filled in.
        assertFalse(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("%1$s"));
    }

    /** The visible WeChat button's dialog: item 0 friends, 1 moments. */
    private Intent wechat(AboutActivity about, int item) {
        // isShown fails if the button or any parent is hidden.
        assertTrue(about.findViewById(R.id.button_wechat).isShown());
        about.findViewById(R.id.button_wechat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shareRulesTextOnlyWithoutImageDirAndToastWhenAppMissing() throws Exception {
        // Starting an intent that no registered activity matches now fails, so nothing is recorded
        // for it.
        shadowOf(app).checkActivities(true);
        // Only the moments target is installed, with a text/plain filter.
        install(WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI", Intent.ACTION_SEND, null, "text/plain");
        // With storage removed, the share falls back to text only, with no stream extra.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        Intent share = wechat(about, 1);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/app"));

        // The friends target (item 0) is not installed, so nothing starts and a toast appears.
        assertNull(wechat(about, 0));
        assertEquals(app.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
        // No package handles the share button's intent in this test, so it starts nothing.
        assertNull(click(about, R.id.button_share));
    }
}
