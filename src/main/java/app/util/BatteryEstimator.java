package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Estimates the battery time left from the charge level of the sticky ACTION_BATTERY_CHANGED
 * broadcast: a full battery lasts FULL_CHARGE_SECONDS, so 50 of 100 gives 12 hours.
 */
public final class BatteryEstimator {
    static final long FULL_CHARGE_SECONDS = 24L * 3600L;

    public BatteryEstimator(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Without a battery report the last estimate stays.
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return;
        }
        BatteryFragment.remainingSeconds = FULL_CHARGE_SECONDS * level / scale;
        BatteryFragment.lastUpdateTime = System.currentTimeMillis();
    }

    public static void refresh(Context context) {
        new BatteryEstimator(context);
    }
}
