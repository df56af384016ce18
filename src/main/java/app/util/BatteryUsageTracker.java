package app.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.doradosec.taskmaster.batteryusgdao.BatteryDBProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Sums the usage records of a window per app and stores the summary: one AppInfo per app with
 * priority 1 (a summary), flags = its share of all ticks used in hundredths of a percent,
 * startTime/endTime = the window, duration = its ticks and rank = its place by share (1 = most).
 */
public final class BatteryUsageTracker extends ContextWrapper {
    HashMap<String, AppInfo> usageMap;
    BatteryDBProvider dbProvider;

    public BatteryUsageTracker(Context context) {
        super(context);
    }

    final void loadRecords(long from, long to) {
        if (dbProvider == null) {
            dbProvider = new BatteryDBProvider(this);
        }
        for (AppInfo record : dbProvider.loadBatteryUsgRecords(from, to)) {
            AppInfo sum = usageMap.get(record.subtitle);
            if (sum == null) {
                usageMap.put(record.subtitle, record);
            } else {
                sum.duration += record.duration;
            }
        }
    }

    final void generateSample(long from, long to) {
        long total = 0;
        for (AppInfo sum : usageMap.values()) {
            total += sum.duration;
        }
        if (total == 0) {
            return;
        }
        List<AppInfo> summary = new ArrayList<>();
        for (AppInfo sum : usageMap.values()) {
            summary.add(new AppInfo(1, 0, share(sum.duration, total), sum.title, sum.subtitle, from, to,
                    sum.duration, 0));
        }
        Collections.sort(summary, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return Long.compare(b.duration, a.duration);
            }
        });
        for (int i = 0; i < summary.size(); i++) {
            summary.get(i).rank = i + 1;
        }
        dbProvider.updateBatteryUsgRecord(summary);
    }

    /** Share of used in total, in hundredths of a percent, rounded. */
    private static int share(long used, long total) {
        return (int) Math.round(used * 10000.0 / total);
    }
}
