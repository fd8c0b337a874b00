/*
 * Two Robolectric checks. The help screen loads the bundled faq.html asset into its WebView, and
 * the asset contains the "Memory boost" entry. Saving a mode through SetPowerModeActivity shows
 * the app's custom toast layout and finishes the screen.
 */
package com.teldaria.saverdoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.activity.HelpActivity;
import com.teldaria.saverdoctor.mode.ModeStore;
import com.teldaria.saverdoctor.mode.SetPowerModeActivity;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpAndToastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpShowsTheBundledFaq() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = help.findViewById(R.id.webview);
        assertEquals("file:///android_asset/faq.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("faq.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Memory boost"));
        }
    }

    @Test
    public void savingAModeThatIsNotCurrentShowsTheCustomToast() {
        ModeStore.init(app);
        // Passes the first mode the query returns as the screen's MODE_NAME extra; the test name
        // treats it as not current.
        Intent edit = new Intent(app, SetPowerModeActivity.class)
                .putExtra("MODE_NAME", ModeStore.queryModes(app.getContentResolver(), 4, -1).get(0));
        SetPowerModeActivity screen = Robolectric.buildActivity(SetPowerModeActivity.class, edit).setup().get();
        screen.findViewById(R.id.positive_btn).performClick();
        // The toast has a custom view, so its text is read from txtToastMessage and not from the
        // plain toast text.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMessage);
        assertEquals(app.getString(R.string.mode_toast_saved), text.getText().toString());
        assertTrue(screen.isFinishing());
    }
}
