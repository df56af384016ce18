package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One battery-usage sample: the CPU time (utime + stime of /proc/&lt;pid&gt;/stat, in clock ticks) of
 * every running app process, turned into one usage record per app for the change since the last
 * sample. A record is AppInfo(priority 0, status 0, flags 0, title = label, subtitle = package,
 * startTime = last sample time, endTime = this sample time, duration = ticks used, rank = 1 for a
 * system app). The first sample in a process only takes the readings the next one compares with.
 */
public final class ProcessUsageMonitor extends ContextWrapper {
    static HashMap<String, AppInfo> appCache;
    /** Where the per-process stat files are read. */
    static String procRoot = "/proc";
    /** Ticks per "pid package" at the last sample, and its time; null before the first sample. */
    static HashMap<String, Long> lastTicks;
    private static long lastSampleTime;
    Context context;
    long sampleTime;
    HashMap<String, AppInfo> currentSample;
    private final HashMap<String, Long> ticks = new HashMap<>();

    public ProcessUsageMonitor(Context context) {
        super(context);
        this.context = context;
    }

    final void collectProcessUsage() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            try {
                ticks.put(process.pid + " " + process.pkgList[0], readTicks(process.pid));
            } catch (IOException e) {
                // the process ended before its stat file was read
            }
        }
    }

    final void analyzeUsage() {
        if (lastTicks != null) {
            for (Map.Entry<String, Long> entry : ticks.entrySet()) {
                Long last = lastTicks.get(entry.getKey());
                long now = entry.getValue();
                // a process started since the last sample, or a reused pid, counts from zero
                long used = last == null || now < last ? now : now - last;
                if (used == 0) {
                    continue;
                }
                String pkg = entry.getKey().substring(entry.getKey().indexOf(' ') + 1);
                AppInfo record = currentSample.get(pkg);
                if (record == null) {
                    AppInfo app = appCache.get(pkg);
                    record = new AppInfo(0, 0, 0, app != null ? app.title : pkg, pkg, lastSampleTime,
                            sampleTime, 0L, app != null ? app.rank : 0);
                    currentSample.put(pkg, record);
                }
                record.duration += used;
            }
        }
        lastTicks = ticks;
        lastSampleTime = sampleTime;
    }

    private static long readTicks(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(new File(procRoot, pid + "/stat")));
        try {
            String line = reader.readLine();
            // the name in parentheses may hold spaces; field 3 (state) follows its ")"
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } finally {
            reader.close();
        }
    }
}
