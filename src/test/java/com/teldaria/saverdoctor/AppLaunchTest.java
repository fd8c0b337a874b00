/*
 * Follows a real start of the app under Robolectric with native graphics. The launcher intent
 * opens the splash screen, which writes first-run settings and asks for the battery service. The
 * test runs that service and feeds it a sticky battery broadcast. It then lets the splash hand
 * over to the tab screen, checks the shown level, saves a PNG of the window and switches tabs.
 */
package com.teldaria.saverdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import com.teldaria.saverdoctor.activity.BatteryStatusActivity;
import com.teldaria.saverdoctor.activity.BatteryTabActivity;
import com.teldaria.saverdoctor.activity.MemoryBoostActivity;
import com.teldaria.saverdoctor.activity.SplashActivity;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.service.ZTSaverDoctorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Starts the app as its manifest declares it; also the README's start command (writes target/main-screen.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {

    @Test
    public void launcherOpensTheTabScreenWithBothTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage reads the manifest's launcher entry, so a changed manifest
        // fails here first.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AppSettings settings = AppSettings.getInstance(app);
        // These are written during splash setup: an install time above 0, FIRST_INSTALL cleared
        // and a positive version code.
        assertTrue(settings.getLong("INSTALL_TIME", 0) > 0);
        assertFalse(settings.getBoolean("FIRST_INSTALL", true));
        assertTrue(settings.getInt("VERSION_CODE", 0) > 0);
        // Robolectric only records the start request, so the service is built by hand from that
        // same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ZTSaverDoctorService.class.getName(), service.getComponent().getClassName());
        // The system starts the service, which registers the battery receiver, then reports the battery.
        Robolectric.buildService(ZTSaverDoctorService.class, service).create().startCommand(0, 1);
        // Sticky, so a receiver registered later still gets it; level 76 over scale 100 is what
        // the tab later shows as 76%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        // Runs main-looper work due within one second, including the splash's switch to the tab
        // screen, after which the splash is finishing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BatteryTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        BatteryTabActivity tabs = Robolectric.buildActivity(BatteryTabActivity.class, next).setup().get();
        // Tabs host child activities by tag, so the battery page is fetched from the
        // LocalActivityManager rather than the view tree.
        Activity info = tabs.getLocalActivityManager().getActivity("tab_battery_info");
        assertTrue(info instanceof BatteryStatusActivity);
        assertEquals("76%", ((android.widget.TextView) info.findViewById(R.id.battery_level_text)).getText().toString());
        screenshot(tabs, new File("target/main-screen.png"));
        // The idle lets the tab switch finish before the memory-boost child is looked up.
        tabs.findViewById(R.id.radio_button_other).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tabs.getLocalActivityManager().getActivity("tab_battery_kill") instanceof MemoryBoostActivity);
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
