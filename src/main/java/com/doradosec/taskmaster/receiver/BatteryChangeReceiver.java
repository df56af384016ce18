package com.doradosec.taskmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.util.BatteryEstimator;

/** Registered by MonitorService for ACTION_BATTERY_CHANGED: refreshes the time-left estimate. */
public class BatteryChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryEstimator.refresh(context);
    }

    public static final class AppVersion {
        /** The installed version name, or null when the package is not found. */
        public static String getVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
