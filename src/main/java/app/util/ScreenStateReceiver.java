/*
 * Reacts to the screen-off, screen-on and user-present broadcasts that MonitorService registers it
 * for. Every action first starts or stops FloatService through setFloatService, and the rest runs
 * only while config.enabled is true. On screen-off it collects the running apps allowed by the
 * stop list and sets a wake-up alarm lockDelay seconds later that sends MonitorService a
 * force-stop request. Screen-on and user-present cancel that alarm. The static skip flags let
 * other code suppress the handling of the next screen-on or screen-off once.
 */
package app.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * Static one-shot flags shared by all instances. The suppress methods set them, and the next
     * matching broadcast clears them.
     */
    private static AtomicBoolean skipScreenOn = new AtomicBoolean(false);
    private static AtomicBoolean skipScreenOff = new AtomicBoolean(false);
    /**
     * Static wall-clock time of the last screen-on, used to ignore a screen-off that comes within
     * 30 s.
     */
    private static long lastScreenOnTime = 0;
    private Context context;
    private AlarmManager alarmManager = null;
    private Intent stopIntent = null;
    /**
     * MonitorService.applyFloatState writes this; it holds default values until then.
     */
    public ConfigManager.ConfigValue config = new ConfigManager
            .ConfigValue();
    private Intent floatIntent = null;
    private ConfigManager settings = null;
    private static ConfigManager.ConfigState floatState;


    public static void suppressScreenOn() {
        ScreenStateReceiver.skipScreenOn.set(true);
    }

    public static void suppressScreenOff() {
        ScreenStateReceiver.skipScreenOff.set(true);
    }

    /**
     * Looks up the pending intent with FLAG_NO_CREATE, so nothing is created when no
     * alarm is pending. The lookup needs the same service component and request code 0 used when
     * scheduling, otherwise it returns null and stopIntent stays set.
     */
    private void cancelLockAlarm() {
        if (this.stopIntent != null) {
            final PendingIntent pendingIntent = PendingIntent.getService(
                    this.context, 0, this.stopIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                this.alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                AnalyticsAgent.onEvent(this.context, "unreg_lock_stop");
                this.stopIntent = null;
            }
        }
    }

    public ScreenStateReceiver() {
    }

    /**
     * p is 1 to start and 0 to stop FloatService, and other values do nothing. Nothing happens
     * when floatStat is false, so a window turned off in settings is never started here.
     */
    private void setFloatService(int p) {
        if (settings == null) {
            settings = new ConfigManager(context);
        }
        settings.refresh();

        // read the floating window settings
        floatState = settings.getState();

        if (floatState.floatStat) {
            floatIntent = new Intent(context, FloatService.class);
            floatIntent.putExtra("com.doradosec.taskmaster.float_stat", floatState.floatStat);
            floatIntent.putExtra("com.doradosec.taskmaster.float_only_launcher", floatState.onlyLauncher);
            if (p == 1) {
                context.startService(floatIntent);
            } else if (p == 0) {
                context.stopService(floatIntent);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            if ((intent != null)
                    && (intent.getAction() != null)) {
                // Any action other than SCREEN_OFF, USER_PRESENT included, starts the floating
                // window.
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {

                    setFloatService(0);
                } else {

                    setFloatService(1);

                }
                // This return comes after the float handling, so the window follows the screen
                // even with locking disabled.
                if (!this.config.enabled) {
                    return;
                }
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    // A suppressed screen-off is consumed here and schedules nothing.
                    if (skipScreenOff.get()) {
                        skipScreenOff.set(false);
                        AnalyticsAgent.onEvent(this.context, "auto_lock_stop");
                        return;
                    }
                    // ignore a screen-off that follows a screen-on too closely
                    if (System.currentTimeMillis() - lastScreenOnTime < 30000L) {
                        return;
                    }
                    boolean setupPending = AccessibilityHelper.isSetupPending(this.context);
                    // When the accessibility setup is still pending, a notification leading to
                    // SetupActivity is shown and no stop is scheduled.
                    if (setupPending) {
                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context
                                .getApplicationContext()).setSmallIcon(2130837565).
                                setContentTitle(context.getString(2131296381)).
                                setContentText(context.getString(2131296556));
                        builder.setContentIntent(PendingIntent.getActivity(context, 0, new
                                Intent(context, SetupActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
                        Notification notification = builder.build();
                        // FLAG_AUTO_CANCEL makes a tap dismiss it. ID 1 is shared with
                        // MonitorService.showReloadNotification, so either one replaces the other.
                        notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
                        notificationManager.notify(1, notification);
                    } else {

                        AppDataManager dataManager = new AppDataManager(this.context);
                        List<AppInfo> runningApps = dataManager.getRunningApps(true);
                        List<AppInfo> filteredResults = dataManager.filterStopList(runningApps);
                        // runningCount falls back to the list size when the manager reports 0.
                        int runningCount = dataManager.runningCount == 0 ? runningApps.size() : dataManager.runningCount;
                        // With nothing to stop, no alarm is set, and an earlier pending alarm
                        // stays in place.
                        if (filteredResults.size() != 0) {
                            ArrayList<String> stopList = new ArrayList<>();
                            Iterator<AppInfo> iterator = filteredResults.iterator();
                            // Adds each non-null app's subtitle to stopList. When the iterator
                            // runs out it schedules the alarm once and breaks.
                            while (true) {
                                if (!iterator.hasNext()) {

                                    // lockDelay is in seconds: 60 gives a trigger 60,000 ms from
                                    // now.
                                    long lockTime = System.currentTimeMillis() + this.config.lockDelay * 1000;
                                    alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                                    // The intent targets MonitorService with the force-stop key,
                                    // so the alarm enters onStartCommand's force-stop branch,
                                    // subject to its 4 s debounce.
                                    stopIntent = new Intent(this.context, MonitorService.class);
                                    stopIntent.putStringArrayListExtra("com.doradosec.taskmaster.stop_list", stopList);
                                    stopIntent.putExtra("com.doradosec.taskmaster.screen_off", true);
                                    stopIntent.putExtra("com.doradosec.taskmater.service-force-stop", true);
                                    stopIntent.putExtra("com.doradosec.taskmaster.running_count", runningCount);
                                    // Request code 0 with FLAG_CANCEL_CURRENT makes a
                                    // later screen-off overwrite the extras of an earlier pending
                                    // alarm, and lets cancelLockAlarm find it.
                                    final PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    // RTC_WAKEUP: a wall-clock trigger that wakes the
                                    // device.
                                    this.alarmManager.set(AlarmManager.RTC_WAKEUP, lockTime, pendingIntent);
                                    AnalyticsAgent.onEvent(this.context, "reg_lock_stop");
                                    break;
                                }
                                AppInfo app = iterator.next();
                                if (app != null) {
                                    stopList.add(app.subtitle);
                                }
                            }
                        }
                    }
                }
                if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    // This is recorded before the skip check, so even a suppressed screen-on
                    // starts the 30 s window.
                    lastScreenOnTime = System.currentTimeMillis();
                    // A suppressed screen-on leaves a pending stop alarm scheduled, while an
                    // unsuppressed one cancels it.
                    if (skipScreenOn.get()) {
                        skipScreenOn.set(false);
                    } else {
                        BatteryEstimator.refresh(this.context);
                        cancelLockAlarm();
                    }
                }
                // USER_PRESENT cancels the alarm regardless of the skip flags.
                if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                    BatteryEstimator.refresh(this.context);
                    cancelLockAlarm();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
