/*
 * Robolectric tests that drive the battery service with sticky ACTION_BATTERY_CHANGED broadcasts
 * and check what follows: stored prefs, charge records, listener events, notifications, sounds,
 * and the status, tab, sleep-monitor, recommend and splash screens. The shared helpers at the end
 * build each broadcast from a level, plug type and status, then idle the main looper so receivers
 * run before any assertion. Some app state is static, so startService first clears what a previous
 * test left behind, and several tests set static flags on ZTSaverDoctor directly.
 */
package com.teldaria.saverdoctor.battery;

import static android.content.DialogInterface.*;
import static android.provider.Settings.System.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.teldaria.saverdoctor.*;
import com.teldaria.saverdoctor.activity.*;
import com.teldaria.saverdoctor.command.ScreenStateMonitor;
import com.teldaria.saverdoctor.db.*;
import com.teldaria.saverdoctor.estimate.TimeEstimator;
import com.teldaria.saverdoctor.prefs.*;
import com.teldaria.saverdoctor.receiver.*;
import com.teldaria.saverdoctor.service.ZTSaverDoctorService;
import com.teldaria.saverdoctor.util.AppInfoUtils;
import com.teldaria.saverdoctor.ztui.ZTItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** The battery: receiver, notices, service and screens, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    @Test
    public void broadcastStoredRecordedAndHeard() {
        // Every BatteryEvent the receiver manager hands to listeners, newest last.
        List<BatteryEvent> events = new ArrayList<>();
        List<MediaPlayer> sounds = new ArrayList<>();  // the charging sound's players
        // Without media info for a data source the shadow player cannot load it; an empty
        // MediaInfo lets any sound load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Collects each player created, so the list size counts how often a charging sound was
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        startService();
        BatteryReceiverManager.getInstance(app()).registerListener(events::add);
        // A discharge then a charge is a plug-in. Afterwards the prefs hold level 41, plugged 1
        // (AC) and stage 2, and the last event has status 0. One charge record exists and the
        // first player is playing.
        discharge(40);
        charge(41);
        assertEquals("41 1 2", prefs().getInt("battery_level", 0) + " " + prefs().getInt("plugged_status", -1)
                + " " + prefs().getInt("battery_status", 0));
        assertEquals("0 41", events.get(events.size() - 1).status + " " + events.get(events.size() - 1).level);
        assertEquals(1, ChargeRecordDb.getInstance(app()).getCount());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        // Kept as one object because the service updates this same notification, so its iconLevel
        // is read again after later broadcasts.
        Notification ongoing = shadowOf(ZTSaverDoctor.service).getLastForegroundNotification();
        assertEquals(41, ongoing.iconLevel);
        // Unplugging reports status 1, zeroes the stored remaining time, adds a second record and
        // moves the icon level to 39.
        discharge(39);
        assertEquals("1 0.0 2 39", events.get(events.size() - 1).status + " " + prefs().getFloat("battery_remain_time", -1)
                + " " + ChargeRecordDb.getInstance(app()).getCount() + " " + ongoing.iconLevel);
        // With the icon setting off the notification is no longer updated, so the level stays at
        // 39 after a drop to 38.
        settings().putBoolean("SHOW_NOTITY_ICON", false);
        discharge(38);
        assertEquals(39, ongoing.iconLevel);
        // With the charging sound off, plugging in again creates no new player.
        settings().putBoolean("SHOW_CHARGING_SOUND", false);
        charge(38);
        assertEquals(1, sounds.size());
    }

    @Test
    public void chargeAndLowPowerNotices() {
        startService();
        // Reaching 100 from 99 while charging posts notice 2; a FULL status then posts notice 3,
        // and unplugging cancels both.
        charge(99);
        charge(100);
        assertEquals(app().getString(R.string.bcb_icbtn_message), notice(2).tickerText);
        send(100, AC, FULL);
        assertEquals(app().getString(R.string.bcb_icbtn_message2), notice(3).tickerText);
        discharge(100);
        assertTrue(notice(2) == null && notice(3) == null);
        // Discharging to 20 posts the low-power notice 4, whose tap opens the tab screen with the
        // low-power action.
        discharge(20);
        Intent tap = shadowOf(notice(4).contentIntent).getSavedIntent();
        assertEquals(BatteryTabActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.teldaria.saverdoctor.ACTION_LOW_POWER_SEND", tap.getAction());
    }

    @Test
    public void availableTimeEstimate() {
        // Manual brightness at 0 gives the baseline; the estimate at level 100 is also stored as
        // battery_available_time.
        setting(SCREEN_BRIGHTNESS_MODE, 0);
        setting(SCREEN_BRIGHTNESS, 0);
        prefs().putInt("battery_level", 100);
        float full = TimeEstimator.getAvailableTime(app());
        assertEquals(full, prefs().getFloat("battery_available_time", 0), 0.01f);
        prefs().putInt("battery_level", 50);
        // The estimate scales with level: 50 gives half of the level-100 figure, and full
        // brightness takes a further 75 off it.
        assertEquals(full / 2, TimeEstimator.getAvailableTime(app()), 0.01f);
        setting(SCREEN_BRIGHTNESS, 255);
        assertEquals(full / 2 - 75, TimeEstimator.getAvailableTime(app()), 0.01f);
        // Forcing the first-run path makes updateBaseTime rebuild the base with factor 1. Reading
        // at level 100 with factor 4, brightness still at 255, must then give exactly 5760.
        ZTSaverDoctor.isFirstRun = true;
        AppInfoUtils.usageFactor = 1;
        TimeEstimator.updateBaseTime(app());
        AppInfoUtils.usageFactor = 4;
        prefs().putInt("battery_level", 100);
        assertEquals(5760f, TimeEstimator.getAvailableTime(app()), 0f);
    }

    @Test
    public void serviceLifeAndBootStart() {
        String[] held = {Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT};
        ServiceController<ZTSaverDoctorService> service = startService();
        // While running, the service holds receivers for battery changes, screen off and user
        // present; destroy must unregister all three.
        for (String a : held) assertTrue(a, shadowOf(app()).hasReceiverForIntent(new Intent(a)));
        service.destroy();
        for (String a : held) assertFalse(a, shadowOf(app()).hasReceiverForIntent(new Intent(a)));
        // getNextStartedService pops the queue, so each call sees only requests made since the
        // last one; a start for the service is queued by the time it is destroyed.
        assertEquals(ZTSaverDoctorService.class.getName(), nextService().getComponent().getClassName());
        // BOOT_COMPLETED starts the service while AUTO_STARTUP is at its default, and not once it
        // is false.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(nextService());
        settings().putBoolean("AUTO_STARTUP", false);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextService());
    }

    // The monitor as the service opens it, a dialog button pressed (0: back); OK also ticks "do not show again".
    private static MonitorSleeptActivity press(int button) {
        // EXTRA_SLEEP_TIME 15000 is the timeout the neutral button writes into the system setting.
        MonitorSleeptActivity screen = Robolectric.buildActivity(MonitorSleeptActivity.class,
                new Intent(app(), MonitorSleeptActivity.class).putExtra("EXTRA_SLEEP_TIME", 15000)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.sleep_dlg_checkbox)).setChecked(button == BUTTON_NEUTRAL);
        // Back closes the dialog without a button; the idle runs the handlers before the screen is
        // checked.
        if (button == 0) dialog.onBackPressed(); else dialog.getButton(button).performClick();
        idle();
        return screen;
    }

    @Test
    public void sleepMonitorDialog() {
        // Neutral writes the 15-second timeout. With the box ticked, it turns the monitor off in
        // both the saved setting and the static flag.
        assertTrue(press(BUTTON_NEUTRAL).isFinishing());
        assertEquals(15000, getInt(app().getContentResolver(), SCREEN_OFF_TIMEOUT, 0));
        assertFalse(settings().getBoolean("SLEEP_MONITOR_SHOW", true) || ZTSaverDoctor.sleepMonitorShow);
        assertTrue(press(BUTTON_POSITIVE).isFinishing());
        // Positive sends the user to the display settings; every choice, back included, finishes
        // the screen.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, next().getAction());
        assertTrue(press(0).isFinishing());
    }

    // Screen steps.
    private BatteryTabActivity tabs;

    /**
     * The battery page is a child activity inside the tab screen, looked up by its tab tag; tabs
     * is kept for tests that need the parent.
     */
    private BatteryStatusActivity open() {
        tabs = Robolectric.buildActivity(BatteryTabActivity.class).setup().get();
        return (BatteryStatusActivity) tabs.getLocalActivityManager().getActivity("tab_battery_info");
    }
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    // Level text, low and high icon levels (- hidden), charging row shown (+), stage message / time label.
    private static String shown(Activity a) {
        String s = text(a, R.id.battery_level_text);
        for (int id : new int[] {R.id.battery_low_level_icon, R.id.battery_high_level_icon, R.id.battery_charging_layout}) {
            View v = a.findViewById(id);
            // Drawable levels run 0 to 10000: at 15% the low icon shows 1500, at 80% the high icon
            // shows 8000, and a hidden view prints -.
            s += v.getVisibility() != View.VISIBLE ? " -" : v instanceof ImageView ? " " + ((ImageView) v).getDrawable().getLevel() : " +";
        }
        return s + " " + text(a, R.id.battery_status_message) + " / " + text(a, R.id.battery_status_text);
    }
    /**
     * getNextStartedActivity pops the queue, so this returns the screen the click opened, named
     * relative to the package.
     */
    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next().getComponent().getShortClassName();
    }

    @Test
    public void statusScreenFollowsBatteryAndOpensScreens() {
        charge(15);  // sticky: the service's receiver gets it when it registers
        startService();
        BatteryStatusActivity s = open();
        assertEquals("15% 1500 - + " + s.getString(R.string.battery_in_charging) + " / "
                + s.getString(R.string.battery_status_time_to_full), shown(s));
        // Times are stored in minutes: the minutes field shows the remainder after dividing by 60
        // and the hours field the quotient.
        assertEquals("" + (int) prefs().getFloat("battery_remain_time", 0) % 60, text(s, R.id.battery_minutes_text));
        // Unplugged at 80%, the low icon and charging row hide, the high icon shows 8000 and the
        // label becomes time left.
        discharge(80);
        assertEquals("80% - 8000 - " + s.getString(R.string.battery_unplugged) + " / "
                + s.getString(R.string.battery_status_time_left), shown(s));
        assertEquals("" + (int) prefs().getFloat("battery_available_time", 0) / 60, text(s, R.id.battery_hours_text));
        assertEquals(".mode.PowerModeActivity", click(s, R.id.battery_mode_power));
        assertEquals(".mode.SmartSaverActivity", click(s, R.id.battery_mode_smart));
        assertEquals(".activity.RecommendActivity", click(s, R.id.battery_recommend_button));
    }

    @Test
    public void backClosesDrawerThenTwiceExits() {
        BatteryStatusActivity s = open();
        shadowOf(s).setParent(tabs);  // Robolectric's ShadowActivity answers getParent() from its own field
        SlidingDrawer drawer = tabs.findViewById(R.id.drawer);
        drawer.open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only closes the open drawer and is consumed, with no toast; the second
        // shows the exit toast without finishing; the third finishes.
        assertTrue(s.dispatchKeyEvent(back) && !drawer.isOpened());
        assertNull(ShadowToast.getLatestToast());
        s.dispatchKeyEvent(back);
        assertEquals(s.getString(R.string.dialog_title_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        s.dispatchKeyEvent(back);
        assertTrue(s.isFinishing());  // a device hands a child's finish to the tab screen
    }

    @Test
    public void estimateAndTrendPages() {
        startService();
        // Discharge, charge, discharge leaves history for the trend page and an estimate row for
        // level 60.
        discharge(50);
        charge(50);
        discharge(60);
        BatteryStatusActivity s = open();
        TextView estimate = s.findViewById(R.id.battery_estimate_first_item).findViewById(R.id.zt_item_desc);
        String at60 = estimate.getText().toString();
        // The row's text changes as soon as the battery reaches 100 on charge, without reopening
        // the screen.
        charge(100);
        assertNotEquals(at60, estimate.getText().toString());
        ZTItem made = new ZTItem(s);  // a row made in code has its views too
        made.setDesc(at60);
        assertEquals(at60, ((TextView) made.findViewById(R.id.zt_item_desc)).getText().toString());
        ((ViewPager) s.findViewById(R.id.battery_inner_view)).setCurrentItem(1);
        // The chosen page is saved, so a newly opened screen starts on the trend page.
        assertEquals(1, prefs().getInt("BATTERY_PAGE_INDEX", 0));

        ViewPager pager = open().findViewById(R.id.battery_inner_view);
        assertEquals(1, pager.getCurrentItem());
        ListView trend = (ListView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);  // support-v4 wraps page views
        assertEquals(3, trend.getAdapter().getCount());
        assertTrue(trend.getAdapter().getItem(2).toString().endsWith("100%"));
    }

    @Test
    public void infoPopupItems() {
        String facebook = "https://www.facebook.com/examplepage";  // opened when a browser resolves it
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook)), new ResolveInfo());
        BatteryStatusActivity s = open();
        int[] items = {R.id.battery_info_rate, R.id.battery_info_opinion, R.id.battery_info_share_email,
                R.id.battery_info_share_twitter, R.id.battery_info_share_facebook, R.id.battery_info_share_weibo};
        String[] expected = {"market://details?id=com.teldaria.saverdoctor", "mailto:team@app.example",
                "message/rfc822", "https://twitter.com/intent/tweet?text=", facebook, "com.sina.weibo"};
        // Each item closes the popup, so it is reopened every time; each item must start an intent
        // whose URI contains its expected text.
        for (int i = 0; i < items.length; i++) {
            s.findViewById(R.id.battery_info_button).performClick();
            PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
            popup.getContentView().findViewById(items[i]).performClick();
            String started = next().toUri(0);
            assertTrue(started, started.contains(expected[i]) && !popup.isShowing());
        }
        // With activity checking on, startActivity throws for an intent nothing resolves, and Rate
        // shows the not-installed toast instead.
        shadowOf(app()).checkActivities(true);  // neither a store app nor a browser: Rate gives the toast
        s.findViewById(R.id.battery_info_button).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.battery_info_rate).performClick();
        assertEquals(app().getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendScreen() {
        RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        // The first item opens an https link, the locker item its store page or the toast when
        // nothing can show it; btn_map closes the screen.
        r.findViewById(R.id.recommend_mobile).performClick();
        assertEquals("https", next().getData().getScheme());
        r.findViewById(R.id.recommend_locker).performClick();
        assertTrue(next().getDataString().endsWith("details?id=com.teldaria.locker"));
        shadowOf(app()).checkActivities(true);  // neither a store app nor a browser
        r.findViewById(R.id.recommend_locker).performClick();
        assertEquals(app().getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.btn_map).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void splashCleansChargeRecordsOnce() {
        ChargeRecordDb db = ChargeRecordDb.getInstance(app());
        for (int i = 0; i < 3; i++) db.insert(new ChargeRecord());
        // The first splash run folds the three records into one whose count is 3 and turns
        // monitoring off; a second run leaves the added record beside it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1 3 false", db.getCount() + " " + db.getAll().get(0).count + " " + ZTSaverDoctor.monitorEnabled);
        db.insert(new ChargeRecord());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(2, db.getCount());
    }

    @Test
    public void stageMapping() {
        startService();
        // Each case is level, plugged, broadcast status, then the stage stored as battery_status;
        // for example, level 100 on AC with status FULL gives 6, status 4 at 80 on AC gives 10.
        int[][] cases = {{50, 0, 3, 1}, {50, AC, 2, 2}, {100, AC, 2, 3}, {100, AC, FULL, 6}, {80, AC, 4, 10}};
        for (int[] c : cases) {
            send(c[0], c[1], c[2]);
            assertEquals(c[3], prefs().getInt("battery_status", 0));
        }
    }

    @Test
    public void lowPowerOncePerDischarge() {
        startService();
        String posted = "";
        // Expected -+--+: no notice at 21 and one at 20. None follows at 19 or while plugged, and
        // a new one comes at 18 after unplugging.
        for (int[] step : new int[][] {{21, 0}, {20, 0}, {19, 0}, {19, AC}, {18, 0}}) {  // level, plugged
            // Clearing first means any notice seen afterwards was posted by this step alone.
            nm().cancelAll();
            send(step[0], step[1], step[1] == 0 ? 3 : 2);
            posted += notice(4) != null ? "+" : "-";
        }
        assertEquals("-+--+", posted);
        nm().cancelAll();
        // With the static flag off, even a fresh discharge posts no notice.
        ZTSaverDoctor.showLowPowerNotification = false;
        charge(18);
        discharge(17);
        assertNull(notice(4));
    }

    @Test
    public void noSoundAtNight() {
        startService();
        // The default zone is global, so it is restored even when an assertion fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            // No complete-charge sound at 3 local time, a sound at noon, and none at noon once the
            // setting is off.
            assertFalse(completeNoticeSoundsAt(3));
            assertTrue(completeNoticeSoundsAt(12));
            settings().putBoolean("SHOW_COMPLETE_CHARGING_SOUND", false);
            assertFalse(completeNoticeSoundsAt(12));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    // Charges to full with the default zone set so that the local hour is the given one.
    private static boolean completeNoticeSoundsAt(int hour) {
        // Hours from the current UTC hour to the wanted one, kept in 0..23: wanting 3 at UTC 20
        // gives ((3-20)%24+24)%24 = 7.
        int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        // Offsets above 12 become negative so the zone stays within -11..+12; %+03d gives a signed
        // two-digit hour such as +07 or -05.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        charge(99);
        charge(100);
        // A sound counts whether it is set as a URI or through the DEFAULT_SOUND bit.
        return notice(2).sound != null || (notice(2).defaults & Notification.DEFAULT_SOUND) != 0;
    }

    @Test
    public void sleepMonitorOnceADay() {
        setting(SCREEN_OFF_TIMEOUT, 60000);
        // Dates the last showing two days back, outside today.
        settings().putLong("SLEEP_MONITOR_SHOW_TODAY", System.currentTimeMillis() - 2 * 86400000L);
        ZTSaverDoctor.sleepMonitorShow = true;
        startService();
        // A one-minute timeout opens no monitor, and a ten-minute one with the flag false opens
        // none either.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(next());
        setting(SCREEN_OFF_TIMEOUT, 600000);
        ZTSaverDoctor.sleepMonitorShow = false;
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(next());
        ZTSaverDoctor.sleepMonitorShow = true;
        // With both met, the monitor opens carrying the current timeout; the next screen-off the
        // same day opens nothing.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(600000, next().getIntExtra("EXTRA_SLEEP_TIME", 0));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(next());
    }

    // Shared steps.
    static final int AC = BatteryManager.BATTERY_PLUGGED_AC, FULL = BatteryManager.BATTERY_STATUS_FULL;
    static Application app() { return RuntimeEnvironment.getApplication(); }
    // Drops the monitor singleton a previous test left holding its Context.
    static ServiceController<ZTSaverDoctorService> startService() {
        ReflectionHelpers.setStaticField(ScreenStateMonitor.class, "instance", null);
        // Cleared so the service under test sets it, and notices read through
        // ZTSaverDoctor.service come from this instance.
        ZTSaverDoctor.service = null;
        return Robolectric.buildService(ZTSaverDoctorService.class).create();
    }
    static void send(int level, int plugged, int status) {
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }
    static void charge(int level) { send(level, AC, BatteryManager.BATTERY_STATUS_CHARGING); }
    static void discharge(int level) { send(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING); }
    static void broadcast(Intent intent) {
        // Sticky, so receivers registered later still get the last value; the idle delivers it
        // before the caller asserts.
        app().sendStickyBroadcast(intent);
        idle();
    }
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    static Intent nextService() { return shadowOf(app()).getNextStartedService(); }
    static void setting(String name, int value) { putInt(app().getContentResolver(), name, value); }
    static NotificationManager nm() { return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE); }
    /**
     * Null when no notification with that id is showing.
     */
    static Notification notice(int id) { return shadowOf(nm()).getNotification(id); }
    static AppPrefs prefs() { return AppPrefs.getInstance(app()); }
    static AppSettings settings() { return AppSettings.getInstance(app()); }
    /**
     * Pops the queue, so it gives null when no activity was started since the last call.
     */
    static Intent next() { return shadowOf(app()).getNextStartedActivity(); }
}
