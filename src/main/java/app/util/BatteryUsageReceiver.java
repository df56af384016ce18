/*
 * Samples per-process battery usage off the main thread each time this broadcast arrives.
 * onReceive stores the context and starts UsageTask. The task builds a ProcessUsageMonitor, fills
 * the static app cache once, collects and analyzes usage, writes the sample through a
 * BatteryDBProvider and then closes that provider. In the first ten minutes of an hour it also
 * loads the last 23 hours of records into a BatteryUsageTracker and calls
 * truncateBatteryUsgRecord.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.doradosec.taskmaster.batteryusgdao.BatteryDBProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class BatteryUsageReceiver extends BroadcastReceiver {
    /**
     * Each onReceive sets this before the task starts, and the task reads it later on a background
     * thread, so a newer broadcast can replace it while an earlier task still runs.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        new UsageTask().execute();
    }

    // Task for sampling battery usage
    public final class UsageTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... values) {
            ProcessUsageMonitor monitor = new ProcessUsageMonitor(context.getApplicationContext());
            monitor.sampleTime = System.currentTimeMillis();
            monitor.currentSample = new HashMap<>();
            // The cache is static and is loaded only while it is still null, so the first sample
            // pays for the load and later samples reuse it.
            if (ProcessUsageMonitor.appCache == null) {
                ProcessUsageMonitor.appCache = new AppCacheLoader(monitor.context).load();
            }
            monitor.collectProcessUsage();
            monitor.analyzeUsage();
            BatteryDBProvider dbProvider = new BatteryDBProvider(monitor);
            dbProvider.updateBatteryUsgRecord(new ArrayList<>(monitor.currentSample.values()));
            dbProvider.closeDBHelper();
            // During the first ten minutes of each hour, summarize the last 23 hours
            if (System.currentTimeMillis() % 3600000L < 600000L) {
                BatteryUsageTracker tracker = new BatteryUsageTracker(context.getApplicationContext());
                tracker.usageMap = new HashMap<>();
                long now = System.currentTimeMillis();
                long from = now - 82800000L;
                tracker.loadRecords(from, now);
                tracker.generateSample(from, now);
                // Reuses a provider the tracker already holds, else opens one; it is closed and
                // cleared afterwards.
                if (tracker.dbProvider == null) {
                    tracker.dbProvider = new BatteryDBProvider(tracker);
                }
                tracker.dbProvider.truncateBatteryUsgRecord();
                if (tracker.dbProvider != null) {
                    tracker.dbProvider.closeDBHelper();
                    tracker.dbProvider = null;
                }
            }
            return true;
        }
    }
}
