package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One force-stop run of MonitorService. With TaskmasterAccessibilityService enabled it opens each
 * app's details screen in turn for the service to press Force stop and OK; otherwise it kills the
 * apps' background processes. Either way it ends with a broadcast to StopRecordReceiver that
 * names the apps still running.
 */
public final class ForceStopper extends ContextWrapper {
    private static ForceStopper current;

    /** Set once Force stop was pressed on the current app's screen, until OK is pressed. */
    private boolean confirming;
    private AppInfo app;
    private final List<AppInfo> items = new ArrayList<AppInfo>();
    private final LinkedList<AppInfo> pending = new LinkedList<AppInfo>();
    private boolean screenOff;
    private ProgressListener overlay;

    public ForceStopper(Context context) {
        super(context);
    }

    /**
     * Starts stopping the running apps that stop_list names; false when there is none.
     */
    public final boolean start(Intent intent) {
        List<String> stopList = intent.getStringArrayListExtra("com.doradosec.taskmaster.stop_list");
        screenOff = intent.getBooleanExtra("com.doradosec.taskmaster.screen_off", false);
        if (stopList == null) {
            return false;
        }
        for (AppInfo info : new AppDataManager(this).getRunningApps(true)) {
            if (stopList.contains(info.subtitle)) {
                items.add(info);
            }
        }
        if (items.isEmpty()) {
            return false;
        }
        if (!screenOff) {
            overlay = isToastDevice() ? new TimedOverlay(this) : new ProgressOverlay(this);
            overlay.show(new ArrayList<AppInfo>(items), 100);
        }
        if (AccessibilityHelper.isServiceEnabled(this)) {
            pending.addAll(items);
            current = this;
            next();
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (AppInfo info : items) {
                activityManager.killBackgroundProcesses(info.subtitle);
            }
            sendFinish("com.doradosec.taskmaster.am-restart-down");
        }
        return true;
    }

    private boolean isToastDevice() {
        DeviceConfig deviceConfig = new DeviceConfig(this);
        for (String device : deviceConfig.deviceList) {
            if (deviceConfig.deviceInfo.toLowerCase().contains(device.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** The run the accessibility service works through, null when none. */
    public static ForceStopper getCurrent() {
        return current;
    }

    /** Label of the app whose details screen is open. */
    public final String getLabel() {
        return app.title;
    }

    public final boolean isConfirming() {
        return confirming;
    }

    public final void setConfirming() {
        confirming = true;
    }

    /**
     * Opens the details screen of the next app; false when none is left and the run has ended.
     */
    public final boolean next() {
        confirming = false;
        app = pending.poll();
        if (app == null) {
            current = null;
            sendFinish("com.doradosec.taskmaster.stop-auto-force-stop");
            return false;
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.subtitle, null));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(details);
        return true;
    }

    private void sendFinish(String action) {
        ArrayList<String> unstopped = new ArrayList<String>();
        for (AppInfo running : new AppDataManager(this).getRunningApps(false)) {
            for (AppInfo info : items) {
                if (info.subtitle.equals(running.subtitle)) {
                    unstopped.add(info.subtitle);
                }
            }
        }
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg", unstopped);
        sendBroadcast(intent);
    }

    /**
     * Hides the progress and forgets the run.
     */
    public final void release(boolean forceUseHelper) {
        if (current == this) {
            current = null;
        }
        pending.clear();
        if (overlay != null) {
            overlay.hide(null);
            overlay = null;
        }
    }

    /**
     * Works out the minutes gained, the stopped apps' share of battery use (hundredths of a
     * percent) times the time left, broadcasts them and adds them to the stored total. Returns
     * the message for the reload notification after a run with the screen off, else null.
     */
    public final String finish(List<String> unstoppedPackages) {
        double share = 0;
        for (AppInfo info : items) {
            if (!unstoppedPackages.contains(info.subtitle)) {
                share += info.flags;
            }
        }
        double minutes = share / 10000 * BatteryFragment.remainingSeconds / 60;
        Intent intent = new Intent("com.doradosec.taskmaster.battery-life-increase");
        intent.putExtra("com.doradosec.taskmaster.battery-left-inc-minutes", minutes);
        sendBroadcast(intent);
        SharedPreferences record = getSharedPreferences("power_svae_record", MODE_MULTI_PROCESS);
        record.edit().putLong("total_increase_time", record.getLong("total_increase_time", 0L) + (long) minutes).commit();
        String message = getString(R.string.estimated_battery_level, (int) minutes);
        if (screenOff) {
            return message;
        }
        if (overlay != null) {
            overlay.hide(message);
            overlay = null;
        }
        return null;
    }

    public final void clear() {
        if (current == this) {
            current = null;
        }
        items.clear();
        pending.clear();
        app = null;
        overlay = null;
    }
}
