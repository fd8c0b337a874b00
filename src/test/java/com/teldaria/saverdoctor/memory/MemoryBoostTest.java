/*
 * Robolectric tests for the memory boost screen and the screens around it: the ignore list reached
 * from the smart saver, one-tap clean, power consumption and the timed auto clean. running() fakes
 * the running process list and installs a matching package for each com.* name. AsyncTask work is
 * run inline, and await polls with short real sleeps plus looper idles for work that finishes on
 * other threads. labels and checked read rows by asking the adapter for a view rather than reading
 * the ListView's laid-out children. AppSettings is one shared settings object that the tests also
 * write to directly, for flags and root-request times.
 */
package com.teldaria.saverdoctor.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.activity.AboutActivity;
import com.teldaria.saverdoctor.activity.BatteryTabActivity;
import com.teldaria.saverdoctor.activity.HelpActivity;
import com.teldaria.saverdoctor.activity.IgnoreListActivity;
import com.teldaria.saverdoctor.activity.MemoryBoostActivity;
import com.teldaria.saverdoctor.activity.SettingsActivity;
import com.teldaria.saverdoctor.fuelgauge.PowerConsumptionActivity;
import com.teldaria.saverdoctor.mode.SmartSaverActivity;
import com.teldaria.saverdoctor.onetab.OneTabActivity;
import com.teldaria.saverdoctor.prefs.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The memory boost, ignore list, one-tap clean, power consumption and auto clean. */
@RunWith(RobolectricTestRunner.class)
public class MemoryBoostTest {
    private Application app;
    private ActivityManager am;
    private AppSettings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The same settings instance the screens read, so values put here are seen by the code
        // under test.
        settings = AppSettings.getInstance(app);
        // AsyncTask background work runs on whichever thread executes it, not on a pool. Results
        // posted to the main looper still need an idle to arrive.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // com.ime is the default input method, so whitelisted.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.ime/.Ime");
    }

    @Test
    public void boostListsRunningAppsAndShowsUsedMemory() throws Exception {
        // Total 1000 and available 250 leave 750 used, which is 75%.
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 1000;
        mem.availMem = 250;
        shadowOf(am).setMemoryInfo(mem);
        // The screen's own package and system_server are not installed by install(), and the
        // expected list below leaves them out.
        running("com.zeta", "com.ime", "com.alpha", app.getPackageName(), "system_server");
        MemoryBoostActivity boost = boost();
        // Runs main-looper tasks due within the next five seconds, so delayed display updates have
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        ListView list = boost.findViewById(R.id.list_app);
        // Killable apps appear sorted and checked. The whitelisted input method comes last and
        // unchecked.
        assertEquals("[com.alpha, com.zeta, com.ime]", labels(list));
        assertTrue(checked(list, 0) && checked(list, 1) && !checked(list, 2));
        assertEquals("75%", ((TextView) boost.findViewById(R.id.text_memory_percent)).getText().toString());
        assertEquals(R.drawable.memory_ico_almost_full,
                shadowOf(boost.findViewById(R.id.boost_status).getBackground()).getCreatedFromResId());
        // 270 is 75% of 360, so the progress value follows the used-memory share.
        assertEquals(270, field(boost.findViewById(R.id.boost_view), "progress"));
    }

    @Test
    public void rowTapTogglesSelection() throws Exception {
        running("com.alpha");
        ListView list = boost().findViewById(R.id.list_app);
        // Rows start checked. Each tap flips the row, so two taps return it to checked.
        list.performItemClick(null, 0, 0);
        assertFalse(checked(list, 0));
        list.performItemClick(null, 0, 0);
        assertTrue(checked(list, 0));
    }

    @Test
    public void cleanKillsSelectedAppsAndReportsResult() throws Exception {
        running("com.alpha", "com.ime");
        MemoryBoostActivity boost = boost();
        clean(boost);
        // Memory info never changes in the shadow, so the freed amount is 0.0MB. Only the checked
        // com.alpha is counted.
        assertEquals("0.0MB freed, 1 apps closed", ShadowToast.getTextOfLatestToast());
        // getBackgroundPackage reports the package last passed to killBackgroundProcesses.
        assertEquals("com.alpha", shadowOf(am).getBackgroundPackage());
        assertEquals("[com.ime]", labels(boost.findViewById(R.id.list_app)));
    }

    @Test
    public void popupMenuAndPowerButtonOpenTheirScreens() {
        MemoryBoostActivity boost = boost();
        boost.findViewById(R.id.btn_map).performClick();
        assertStarted(boost, PowerConsumptionActivity.class);
        int[] items = { R.id.btn_about, R.id.btn_settings, R.id.btn_help };
        Class<?>[] screens = { AboutActivity.class, SettingsActivity.class, HelpActivity.class };
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again for each item, because choosing an item is expected to
            // close the popup.
            boost.findViewById(R.id.btn_menu).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
            assertStarted(boost, screens[i]);
        }

        // The sticky battery intent gives level 40 of scale 100, which the power screen shows as
        // 40%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PowerConsumptionActivity power = Robolectric.buildActivity(PowerConsumptionActivity.class).setup().get();
        // The power screen's content is a ScrollView whose first child is a single TextView
        // holding the whole report.
        ScrollView scroll = (ScrollView) ((ViewGroup) power.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("Battery level: 40%") && text.contains("Screen timeout"));
    }

    /** From the tab screen by a finger's taps: smart saver, ignore list (Cancel, then OK), back to the boost tab. */
    @Test
    public void ignoreListFromTheSmartSaverReachesTheBoostTab() throws Exception {
        running("com.music", "com.chat", "com.maps");
        BatteryTabActivity tabs = Robolectric.buildActivity(BatteryTabActivity.class).setup().get();
        Activity status = tabs.getLocalActivityManager().getActivity("tab_battery_info");
        shadowOf(status).setParent(tabs);  // Robolectric's ShadowActivity answers getParent() from its own field
        MemoryBoostActivity boost = (MemoryBoostActivity) showTab(tabs, R.id.radio_button_other, "tab_battery_kill");
        ListView boostList = boost.findViewById(R.id.list_app);
        // First Cancel, then OK. Only the OK round may change the boost list.
        for (boolean ok : new boolean[] {false, true}) {
            showTab(tabs, R.id.radio_button_default, "tab_battery_info");
            tap(tabs, status.findViewById(R.id.battery_mode_smart));
            Intent smartIntent = shadowOf((Activity) tabs).getNextStartedActivity();
            assertEquals(SmartSaverActivity.class.getName(), smartIntent.getComponent().getClassName());
            SmartSaverActivity smart = Robolectric.buildActivity(SmartSaverActivity.class, smartIntent).setup().get();
            smart.findViewById(R.id.spinner_ignore_list).performClick();
            Intent ignoreIntent = shadowOf(smart).getNextStartedActivity();
            IgnoreListActivity ignore = Robolectric.buildActivity(IgnoreListActivity.class, ignoreIntent).setup().get();
            ListView list = ignore.findViewById(R.id.aplist);
            // The ignore list loads its apps asynchronously, so the adapter is null until loading
            // ends.
            await(() -> list.getAdapter() != null);
            assertEquals("[com.chat, com.maps, com.music]", labels(list));
            list.performItemClick(null, 0, 0);
            // Rows start unchecked. Checking com.chat and com.music, then pressing OK, leaves only
            // com.maps for the boost tab.
            list.performItemClick(null, 2, 2);
            assertTrue(checked(list, 0) && settings.getBoolean("HAS_SHOWN_IGNORE_TIPS", false));
            ignore.findViewById(ok ? R.id.positive_btn : R.id.cancel_btn).performClick();
            assertTrue(ignore.isFinishing());
            // The system hands each result to the screen that asked for it; a tab's result goes through the tab
            // screen by the tab's id, as a device's ActivityThread does (Robolectric's receiveResult drops the id).
            shadowOf(smart).receiveResult(ignoreIntent, shadowOf(ignore).getResultCode(), null);
            smart.finish();
            // Activity.dispatchActivityResult is called with the child's id, "tab_battery_info",
            // as who. The tab screen passes the result on to the child activity, giving request
            // code 0 and the smart saver's result code.
            ReflectionHelpers.callInstanceMethod(tabs, "dispatchActivityResult", from(String.class, "tab_battery_info"),
                    from(int.class, 0), from(int.class, shadowOf(smart).getResultCode()), from(Intent.class, null),
                    from(ComponentCaller.class, null), from(String.class, "result"));
            showTab(tabs, R.id.radio_button_other, "tab_battery_kill");
            assertEquals(ok ? "[com.maps]" : "[com.chat, com.maps, com.music]", labels(boostList));
        }
        int toasts = ShadowToast.shownToastCount();
        // A real touch on the clean button. It must kill only the one app left after the ignore
        // list was saved.
        tap(tabs, boost.findViewById(R.id.btn_clean));
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("com.maps", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void oneTapCleansShowsResultAndCloses() {
        running("com.alpha", "com.ime");
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settingsScreen.findViewById(R.id.item_onetab).performClick();
        Intent intent = shadowOf(settingsScreen).getNextStartedActivity();
        // create() alone is enough: the one-tap screen cleans, shows its toast and finishes itself
        // during creation.
        OneTabActivity oneTap = Robolectric.buildActivity(OneTabActivity.class, intent).create().get();
        assertEquals("com.alpha", shadowOf(am).getBackgroundPackage());
        assertEquals("0.0MB freed, 1 apps closed", ShadowToast.getTextOfLatestToast());
        assertTrue(oneTap.isFinishing());
    }

    @Test
    public void autoCleanRunsEveryHalfHourWhileOn() {
        running("com.alpha");
        // With AUTO_CLEAN off, 31 minutes pass without any kill.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.MINUTES);
        assertNull(shadowOf(am).getBackgroundPackage());
        settings.putBoolean("AUTO_CLEAN", true);
        // Once AUTO_CLEAN is on, a clean must happen within the next 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MINUTES);
        assertEquals("com.alpha", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void scanRulesEmptyStateAndReloadEveryTenMinutes() throws Exception {
        running(app.getPackageName());
        ActivityController<MemoryBoostActivity> controller = Robolectric.buildActivity(MemoryBoostActivity.class).setup();
        MemoryBoostActivity boost = controller.get();
        // With only the screen's own package running, the scan finds nothing and shows the empty
        // view and its text.
        assertEquals(View.VISIBLE, boost.findViewById(R.id.container_empty).getVisibility());
        TextView empty = boost.findViewById(R.id.text_empty);
        assertEquals(app.getString(R.string.text_empty_mboost), empty.getText().toString());
        running("com.alpha");
        // A quick pause and resume must not rescan, so the new com.alpha stays unlisted and the
        // adapter stays empty.
        controller.pause().resume();
        assertEquals(false, field(boost, "paused"));
        assertEquals(0, ((ListView) boost.findViewById(R.id.list_app)).getAdapter().getCount());
        // 601000 ms is just over ten minutes, so the next resume counts the list as stale and
        // reloads it.
        setField(boost, "lastRefreshTime", System.currentTimeMillis() - 601000L);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.alpha]", labels(boost.findViewById(R.id.list_app)));
        assertEquals(View.GONE, boost.findViewById(R.id.container_empty).getVisibility());
        // The reload hides the empty container and resets its text to the loading message.
        assertEquals(app.getString(R.string.text_loading), empty.getText().toString());
    }

    @Test
    public void cleanRulesKillableCountSecondPressAndRootOnceADay() throws Exception {
        running("com.alpha", "com.beta");
        MemoryBoostActivity boost = boost();
        ListView list = boost.findViewById(R.id.list_app);
        // Both rows unchecked means there is nothing to kill. The clean reports msg_all_cleared
        // and calls no kill.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        boost.findViewById(R.id.btn_clean).performClick();
        assertEquals(app.getString(R.string.msg_all_cleared), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(am).getBackgroundPackage());

        long hourAgo = System.currentTimeMillis() - 3600000L;
        // A root request an hour ago is within the once-a-day limit, so this clean must not
        // request root again.
        settings.putLong("REQUEST_ROOT_TIME", hourAgo);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        boost.findViewById(R.id.btn_clean).performClick();
        // Runs only the first queued main-looper task, so the second press arrives while the first
        // clean's later steps are still queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        boost.findViewById(R.id.btn_clean).performClick();
        // The second press must leave no message with what 1 pending on the screen's handler.
        assertFalse(((Handler) field(boost, "handler")).hasMessages(1));
        // Two toasts in the whole test: msg_all_cleared and one result. The second press adds none
        // of its own.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(hourAgo, settings.getLong("REQUEST_ROOT_TIME", 0));

        // A request more than a day old: this clean must request root and store a time later than
        // before.
        settings.putLong("REQUEST_ROOT_TIME", hourAgo - 86400000L);
        list.performItemClick(null, 0, 0);
        clean(boost);
        assertTrue(settings.getLong("REQUEST_ROOT_TIME", 0) > hourAgo);
    }

    private static Activity showTab(BatteryTabActivity tabs, int radio, String tag) {
        tabs.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getLocalActivityManager().getActivity(tag);
    }

    /** A finger's tap at the view's centre, through the tab screen's window, where a covering view would take it. */
    private static void tap(Activity window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre, so the touch lands on it unless another view
        // covers that point.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, are sent through the decor view, so normal
        // hit testing picks the target.
        window.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MemoryBoostActivity boost() {
        return Robolectric.buildActivity(MemoryBoostActivity.class).setup().get();
    }

    private void running(String... names) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Pids are 100 plus the index. The package list is left null.
            list.add(new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null));
        }
        install(names);
        shadowOf(am).setProcesses(list);
    }

    private void install(String... names) {
        for (String name : names) {
            // Only com.* names other than this app are installed, so entries such as system_server
            // have no package.
            if (name.startsWith("com.") && !name.equals(app.getPackageName())) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.nonLocalizedLabel = name;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
    }

    private static void clean(MemoryBoostActivity boost) throws Exception {
        // The count is taken before the click, so await waits for a new toast rather than
        // accepting one that was already shown.
        int toasts = ShadowToast.shownToastCount();
        boost.findViewById(R.id.btn_clean).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. The sleep gives other threads time and
        // the idle delivers what they post.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    private static String labels(ListView list) {
        List<CharSequence> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Child 1 of a row is a group whose first child is the label.
            labels.add(((TextView) ((ViewGroup) row(list, i).getChildAt(1)).getChildAt(0)).getText());
        }
        return labels.toString();
    }

    private static boolean checked(ListView list, int i) {
        return ((CheckBox) row(list, i).getChildAt(2)).isChecked();
    }

    /** The adapter's row: icon, texts (label, memory), check. */
    private static ViewGroup row(ListView list, int i) {
        // getView with no view to recycle builds a fresh row from the adapter's current data.
        return (ViewGroup) list.getAdapter().getView(i, null, list);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
