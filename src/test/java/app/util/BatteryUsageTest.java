/*
 * Tests the battery-usage path end to end: stat files written under a temporary folder act as the
 * per-process CPU tick source for ProcessUsageMonitor, BatteryUsageReceiver samples them, and
 * BatteryUsageTracker loads the stored records and writes ranked share summaries through
 * BatteryDBProvider. MainActivity's process list then shows those shares as percents, and
 * MonitorService refreshes BatteryFragment.remainingSeconds from the sticky battery broadcast.
 * ProcessUsageMonitor.procRoot, ProcessUsageMonitor.lastTicks and BatteryFragment.remainingSeconds
 * are static, so they outlive a single test. setUp resets the first two before each test, and the
 * last test zeroes remainingSeconds itself.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.doradosec.taskmaster.activities.MainActivity;
import com.doradosec.taskmaster.batteryusgdao.BatteryDBProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatteryUsageTest {
    /**
     * A fresh folder for each test; its root becomes the monitor's proc root, so every stat() file
     * written here is what the receiver reads.
     */
    @Rule
    public TemporaryFolder proc = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the monitor at the temporary folder, so no real process files are read.
        ProcessUsageMonitor.procRoot = proc.getRoot().getPath();
        // Clearing the previous sample makes a test's first receiver run start from nothing,
        // instead of diffing against ticks left by an earlier test.
        ProcessUsageMonitor.lastTicks = null;
        // AsyncTasks run synchronously on the calling thread, so their results exist as soon as
        // the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // list fragments left by earlier tests reload on the start's init_finish broadcast
        run();
    }

    /**
     * Writes one line in the /proc/[pid]/stat field layout, with utime and stime as fields 14 and
     * 15. The command name contains a space inside the parentheses, so a reader that splits
     * naively on spaces would pick the wrong fields.
     */
    private void stat(int pid, long utime, long stime) throws IOException {
        File dir = new File(proc.getRoot(), String.valueOf(pid));
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "stat"))) {
            w.write(pid + " (my app) S 1 1 0 0 -1 4194560 100 0 0 0 " + utime + " " + stime + " 0 0 20 0 9 0 77\n");
        }
    }

    /**
     * The package list is the name up to the first colon, so "com.a:remote" is reported as a
     * second process of com.a.
     */
    private static RunningAppProcessInfo process(int pid, String name) {
        return new RunningAppProcessInfo(name, pid, new String[]{name.split(":")[0]});
    }

    @Test
    public void twoSamplesStoreTheTicksUsedBetweenThem() throws IOException {
        // The first sample only sets the baseline; the second stores differences. Process 101
        // gains 20+0 ticks and 102 gains 0+10, so com.a totals 30. Process 103 gains 5+5, so com.b
        // totals 10.
        run(process(101, "com.a"), process(102, "com.a:remote"), process(103, "com.b"));
        stat(101, 500, 40);
        stat(102, 7, 3);
        stat(103, 900, 100);
        // The first receiver run follows a reset of lastTicks, and the asserted totals equal only
        // the differences, so this run adds no ticks of its own.
        new BatteryUsageReceiver().onReceive(app, new Intent());
        stat(101, 520, 40);
        stat(102, 7, 13);
        stat(103, 905, 105);
        new BatteryUsageReceiver().onReceive(app, new Intent());

        BatteryUsageTracker tracker = new BatteryUsageTracker(app);
        // loadRecords fills usageMap, so it must hold an empty map before the call.
        tracker.usageMap = new HashMap<>();
        tracker.loadRecords(0, Long.MAX_VALUE);
        // The helper is closed before the asserts, so a failing assert doesn't leave the database
        // open.
        tracker.dbProvider.closeDBHelper();
        assertEquals(2, tracker.usageMap.size());
        assertEquals(30L, (long) tracker.usageMap.get("com.a").duration);
        assertEquals(10L, (long) tracker.usageMap.get("com.b").duration);
    }

    @Test
    public void theSummaryRanksAppsByShareDropsOldRecordsAndTheListShowsThePercents() {
        long now = System.currentTimeMillis();
        BatteryDBProvider db = new BatteryDBProvider(app);
        // The first Beta record ended 84,000,000 ms ago, before the window start of 82,800,000 ms
        // ago, so it falls outside the window. The window then holds 30 ticks for com.a and 10 for
        // com.b: 75% and 25%, ranked com.a first.
        db.updateBatteryUsgRecord(Arrays.asList(
                new AppInfo(0, 0, 0, "Beta", "com.b", now - 90000000L, now - 84000000L, 1000L, 0),
                new AppInfo(0, 0, 0, "Beta", "com.b", now - 4200000L, now - 3600000L, 10L, 0),
                new AppInfo(0, 0, 0, "Alpha", "com.a", now - 4200000L, now - 3600000L, 30L, 0)));
        BatteryUsageTracker tracker = new BatteryUsageTracker(app);
        tracker.usageMap = new HashMap<>();
        tracker.dbProvider = db;
        tracker.loadRecords(now - 82800000L, now);
        tracker.generateSample(now - 82800000L, now);
        // Truncation keeps 2 of the 3 records; the one outside the 23-hour window is removed.
        db.truncateBatteryUsgRecord();
        assertEquals(2, db.loadBatteryUsgRecords(0, Long.MAX_VALUE).size());
        // The rows with priority 1 are read in rank order, and their subtitles are compared with
        // the package names.
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT subtitle FROM battery_usage WHERE priority = 1 ORDER BY rank", null);
        List<String> ranked = new ArrayList<>();
        while (c.moveToNext()) {
            ranked.add(c.getString(0));
        }
        c.close();
        db.closeDBHelper();
        assertEquals(Arrays.asList("com.a", "com.b"), ranked);

        // These preferences make MainActivity open its main screen. On a first start it opens
        // GuideActivity instead.
        app.getSharedPreferences("firstStartState", 0).edit()
                .putInt("guide_version", 1).putBoolean("isUnconfig", false).commit();
        install("com.a", "Alpha");
        install("com.b", "Beta");
        // The list shows only processes the ActivityManager reports as running, so both apps are
        // running here and also installed with labels.
        run(process(101, "com.a"), process(103, "com.b"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the delayed main-looper work that fills the list finish before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView list = (ListView) main.get().findViewById(R.id.process_list);
        assertEquals("75.0%", percent(list.getChildAt(0)));
        assertEquals("25.0%", percent(list.getChildAt(1)));
        main.destroy();
    }

    private static String percent(View row) {
        return ((TextView) row.findViewById(R.id.app_percent_text)).getText().toString();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void run(RunningAppProcessInfo... processes) {
        // Replaces the ActivityManager's running-process list; with no arguments it empties it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
    }

    @Test
    public void sharesAreHundredthsOfAPercentOfTheTicksUsed() {
        BatteryUsageTracker tracker = new BatteryUsageTracker(app);
        tracker.dbProvider = new BatteryDBProvider(app);
        tracker.usageMap = new HashMap<>();
        // com.a used 1 tick and com.b 2 of the 3 in total: 1/3 is 3333 hundredths of a percent,
        // and 2/3 rounds to 6667.
        tracker.usageMap.put("com.a", new AppInfo(0, 0, 0, "A", "com.a", 0L, 1L, 1L, 0));
        tracker.usageMap.put("com.b", new AppInfo(0, 0, 0, "B", "com.b", 0L, 1L, 2L, 0));
        tracker.generateSample(0, 1);
        // nothing used: no new summary, the last one stands
        tracker.usageMap = new HashMap<>();
        tracker.generateSample(1, 2);
        Map<String, Integer> shares = tracker.dbProvider.loadShares();
        tracker.dbProvider.closeDBHelper();
        assertEquals(3333, (int) shares.get("com.a"));
        assertEquals(6667, (int) shares.get("com.b"));
    }

    @Test
    public void timeLeftIsRefreshedOnStartBatteryChangeAndUnlock() {
        // Sets lock_enabled in the stop_config preferences before the service is created.
        app.getSharedPreferences("stop_config", 0).edit().putBoolean("lock_enabled", true).commit();
        // Level 80 of scale 100 gives 69120 seconds, which is 0.8 × 86400. Level 20 below gives
        // 17280, which is 0.2 × 86400.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Zeroed first, so the assertion shows that the service's create step computed the value.
        BatteryFragment.remainingSeconds = 0;
        Robolectric.buildService(MonitorService.class).create();
        assertEquals(69120, BatteryFragment.remainingSeconds);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17280, BatteryFragment.remainingSeconds);
        // Zeroed again, so the value that follows can only come from the unlock broadcast
        // re-reading the sticky 20% intent.
        BatteryFragment.remainingSeconds = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17280, BatteryFragment.remainingSeconds);
    }
}
