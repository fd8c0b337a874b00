/*
 * Lists running app processes and kills the selected ones to free memory, showing memory use as a
 * percent, an icon and an animated ring. onResume calls refresh at most every ten minutes; refresh
 * animates the ring and starts LoadProcessesTask to fill the process list. The clean button sends
 * message 1 to MemoryBoostHandler and starts a CleanThread. The package-visible fields and final
 * methods are left open to the helper classes that receive this activity in their constructors.
 * Edits to the shared processes list made here happen under lock. scanProcesses and
 * updateProcessMemory are static and need only a Context or ActivityManager.
 */
package com.teldaria.saverdoctor.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.analytics.Analytics;
import com.teldaria.saverdoctor.fuelgauge.PowerConsumptionActivity;
import com.teldaria.saverdoctor.model.ProcessItem;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.util.AppCleanUtils;
import com.teldaria.saverdoctor.util.MemoryUtils;
import com.teldaria.saverdoctor.util.RootUtils;
import com.teldaria.saverdoctor.ztui.MemoryBoostView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoryBoostActivity extends Activity implements View.OnClickListener {

    private ProcessAdapter adapter = null;
    private ListView listView = null;
    /**
     * Backing list for ProcessAdapter; items with selected set are the ones counted in
     * killableCount.
     */
    ArrayList<ProcessItem> processes = new ArrayList<ProcessItem>();
    private AppSettings settings;
    PackageManager packageManager;
    boolean paused;
    boolean cleaning;
    /**
     * Count of selected, non-whitelisted processes; below 1 the clean button only shows the
     * all-cleared toast.
     */
    int killableCount;
    /**
     * Zero means no load has happened yet, which forces the first onResume to refresh.
     */
    private long lastRefreshTime = 0;
    private TextView memoryPercentText;
    private ImageView memoryIcon;
    private MemoryBoostView memoryBoostView;
    private TextView cleanButton;
    private View powerButton;
    private View menuButton;
    private int memoryPercent;
    PopupWindow popupWindow;
    /**
     * Guards removals from processes against concurrent access from the helper classes.
     */
    Object lock = new Object();
    private TextView emptyText;
    private View emptyContainer;
    private long lastBackPressTime;
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    MemoryBoostHandler handler;
    ActivityManager activityManager;
    AppCleanUtils cleaner;
    Analytics analytics;

    /**
     * Clears paused, starts the ring animation from the last memoryPercent, then reloads the list
     * asynchronously.
     */
    final void refresh() {
        paused = false;
        updateMemoryView();
        loadProcesses();
    }

    final void resetCleanButton() {
        cleanButton.setBackgroundResource(R.drawable.mboost_btn_clean_normal);
    }

    /**
     * The toast must be built before removeCheckedProcesses, because that call sets killableCount
     * to zero and the freed amounts are derived from it.
     */
    final void showCleanResult() {
        cleanButton.setBackgroundResource(R.drawable.mboost_btn_complete);
        Toast.makeText(
                this,
                getString(R.string.msg_clean_result,
                        AppCleanUtils.getFreedMemory(killableCount),
                        AppCleanUtils.getFreedCount(killableCount)),
                Toast.LENGTH_SHORT).show();
        removeCheckedProcesses();
        updateMemoryPercent();
    }

    /**
     * Walks backwards so removing an item only shifts entries already visited; with five items,
     * removing index 2 moves indices 3 and 4, which were checked first.
     */
    private void removeCheckedProcesses() {
        synchronized (this.lock) {
            this.killableCount = 0;
            for (int i = this.processes.size() - 1; i >= 0; --i)
                if (this.processes.get(i).selected)
                    this.processes.remove(i);
            this.adapter.notifyDataSetChanged();
        }
    }

    // Asks for root access at most once a day
    final void requestRootIfDue() {
        // The default of 0 makes the first call always qualify.
        long lastRequestTime = this.settings.getLong("REQUEST_ROOT_TIME", 0);
        if (System.currentTimeMillis() - lastRequestTime > DateUtils.DAY_IN_MILLIS) {
            if (!RootUtils.getInstance().isRooted())
                cleaner.requestRoot();
            // The time is stored even when the device is already rooted, so the check itself runs
            // at most once a day.
            this.settings.putLong("REQUEST_ROOT_TIME", System
                    .currentTimeMillis());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mboost_activity);

        analytics = Analytics.getInstance(getApplicationContext());
        powerButton = (Button) findViewById(R.id.btn_map);
        powerButton.setVisibility(View.VISIBLE);
        powerButton.setOnClickListener(this);
        powerButton.setBackgroundResource(R.drawable.btn_top_map_selector);
        this.settings = AppSettings.getInstance(getApplicationContext());
        this.packageManager = getPackageManager();
        this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        this.cleaner = AppCleanUtils.getInstance(getApplicationContext());

        handler = new MemoryBoostHandler(this);
        memoryPercentText = (TextView) findViewById(R.id.text_memory_percent);
        memoryIcon = (ImageView) findViewById(R.id.boost_status);
        // Sets memoryPercent before the first refresh, which reads it to size the ring.
        updateMemoryPercent();

        memoryBoostView = (MemoryBoostView) findViewById(R.id.boost_view);
        emptyText = (TextView) findViewById(R.id.text_empty);
        listView = (ListView) findViewById(R.id.list_app);
        // Starts hidden; once set as the list's empty view, the ListView shows it whenever the
        // adapter is empty.
        emptyText.setVisibility(View.GONE);
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new ProcessAdapter(this);
        listView.setAdapter(adapter);
        
        emptyContainer = findViewById(R.id.container_empty);
        emptyContainer.setOnClickListener(this);
        cleanButton = (TextView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(this);
        menuButton = (Button) findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);

    }
    
    private void updateMemoryPercent(){
        memoryPercent = MemoryUtils.getMemoryPercent(activityManager);
        memoryPercentText.setText(memoryPercent + getString(R.string.text_percent));
        // Percent below 61 picks the first icon, 61 to 80 the second, 81 and above the third; for
        // example, 75 selects memory_ico_almost_full.
        if (memoryPercent < 61) {
            memoryIcon.setBackgroundResource(R.drawable.memory_ico_full);
        } else if (memoryPercent < 81) {
            memoryIcon.setBackgroundResource(R.drawable.memory_ico_almost_full);
        } else {
            memoryIcon.setBackgroundResource(R.drawable.memory_ico_almost_empty);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Reload at most every ten minutes
        if (lastRefreshTime == 0
                || System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000) {
            // The timestamp is taken before refresh, so the ten-minute window counts from when
            // loading started.
            lastRefreshTime = System.currentTimeMillis();
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked elsewhere. onResume clears it again.
        paused = true;
    }

    private void updateMemoryView() {
        // Converts percent to degrees of the ring: 75 percent gives 75 * 360 / 100 = 270.
        memoryBoostView.setEndProgress(memoryPercent * 360 / 100);
        memoryBoostView.animateProgress();
    }

    /** Also the scan of AppCleanUtils.cleanAll. Returns the killable count. */
    public static int scanProcesses(Context context, List<ProcessItem> processes) {
        // Appends to the caller's list without clearing it.
        AppCleanUtils cleaner = AppCleanUtils.getInstance(context);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        int killableCount = 0;
        try {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                    .getRunningAppProcesses();
            if (runningProcesses != null) {
                ArrayList<String> whitelist = cleaner.getWhitelist();
                ArrayList<String> ignorelist = cleaner.getIgnoredProcesses();
                for (ActivityManager.RunningAppProcessInfo pi : runningProcesses) {
                    try {
                        // Processes on the ignore list never appear in the list or the count.
                        if (ignorelist.contains(pi.processName)) {
                                continue;
                            }
                        // A process whose name is not an installed package name throws here, and
                        // the inner catch drops only that process.
                        ApplicationInfo applicationInfo = packageManager
                                .getApplicationInfo(pi.processName,
                                        PackageManager.GET_UNINSTALLED_PACKAGES);
                        if (applicationInfo == null)
                            continue;
                        ProcessItem info = new ProcessItem();
                        info.setIcon(new SoftReference<Drawable>(applicationInfo.loadIcon(packageManager)));
                        info.setPackageName(applicationInfo.packageName);
                        info.setLabel(applicationInfo.loadLabel(packageManager).toString());
                        info.setPid(pi.pid);
                        // Whitelisted apps are still listed but start unselected and are not
                        // counted; for example, five listed apps with two whitelisted return 3.
                        if (!whitelist.contains(applicationInfo.packageName)) {
                            info.selected = true;
                            killableCount++;
                        }
                        processes.add(info);
                    } catch (Exception e) {
                    }
                }
                // Sorts the whole list, including any entries the caller already had in it.
                Collections.sort(processes, ProcessItem.comparator);
            }
        } catch (Exception e) {
        }
        // Any failure outside a single process returns the count reached so far; a null process
        // list returns 0.
        return killableCount;
    }

    public static void updateProcessMemory(ActivityManager activityManager, List<ProcessItem> processes) {
            int count = processes.size();
            int[] pids = new int[count];
            for (int i = 0; i < count ; i++) {
                pids[i] = processes.get(i).getPid();
            }

            try {
                // One MemoryInfo is returned per pid, in the same order, so index i matches
                // processes.get(i).
                Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
                for (int i = 0; i < count ; i++) {
                    // Total PSS is reported in kilobytes and stored in bytes: 2048 kB becomes
                    // 2,097,152.
                    processes.get(i).setMemory((long) (getTotalPssOf(memoryInfos[i]) * 1024));
                }
            } catch (Exception e) {
            }
    }

    private static int getTotalPssOf(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getTotalPss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity runs as a child of BatteryTabActivity; an open drawer consumes Back
            // before the exit logic runs.
            boolean isOpen = ((BatteryTabActivity) getParent()).closeDrawerIfOpen();
            if (isOpen) {
                return true;
            }
            // Back must be pressed twice within two seconds to exit
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // lastBackPressTime starts at 0, so the first press always shows the toast; a
                // second press 1.5 s later finishes the activity, while one 3 s later shows the
                // toast again.
                if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
                    Toast.makeText(this, getString(R.string.msg_exit),
                            Toast.LENGTH_SHORT).show();
                    this.lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_clean:
            analytics.trackEvent("ui_action", "btn_press", "optimized", null);
            if (killableCount < 1) {
                Toast.makeText(this, R.string.msg_all_cleared,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // While cleaning is set, further presses do nothing; message 1 is queued before the
            // thread starts.
            if (!cleaning) {
                handler.sendEmptyMessage(1);
                new CleanThread(this).start();
                return;
            }
            break;
        case R.id.btn_map:
            Intent intent = new Intent(this, PowerConsumptionActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_menu:
            showPopupMenu(view);
            break;
        }

    }

    final void showEmptyState() {
        emptyContainer.setVisibility(View.VISIBLE);
        // The text view doubles as the list's empty view, so its text switches between the empty
        // message and the loading message.
        emptyText.setText(R.string.text_empty_mboost);
    }

    final void hideEmptyState() {
        emptyContainer.setVisibility(View.GONE);
        emptyText.setText(R.string.text_loading);
        // Redraws the list after the state change.
        adapter.notifyDataSetChanged();
    }
    
    private void loadProcesses(){
     // refresh process list
        new LoadProcessesTask(this).execute();
    }
    
    private void showPopupMenu(View anchorView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.top_menu_items_layout, null);

        // Creating the PopupWindow
        popupWindow = new PopupWindow(popupView,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.popmenu_bg));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
     
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupView.setFocusableInTouchMode(true);
        
        popupWindow.showAsDropDown(anchorView);
        popupWindow.update();
        // Each menu entry gets its own listener, which receives this activity.
        popupView.findViewById(R.id.btn_about).setOnClickListener(new PopupItemClickListener(this));
        popupView.findViewById(R.id.btn_settings).setOnClickListener(new PopupItemClickListener(this));
        popupView.findViewById(R.id.btn_help).setOnClickListener(new PopupItemClickListener(this));
    }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result reloads the list.
        if (resultCode == RESULT_OK) {
            // Any other result is ignored; an OK result queues message 4 for the handler to reload
            // the list.
            handler.sendEmptyMessage(4);
        }
    }
}
