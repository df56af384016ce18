/*
 * Long-running service that wires the monitoring pieces together. onCreate stops at once on
 * unsupported devices; otherwise it applies the config (screen receiver, floating window),
 * registers receivers for stop results, package changes and battery changes, and schedules the
 * BatteryUsageReceiver alarm. onStartCommand dispatches on boolean extras: a config reload,
 * disabling or enabling recorded apps, or a force-stop request. A force-stop request creates a
 * ForceStopper and runs in the foreground until StopRecordReceiver gets the result,
 * ForceStopTimeout fires, or a later request releases it. forceStopper and forceStopTimeout are
 * the state shared by that cycle.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.doradosec.taskmaster.activities.MainActivity;
import com.doradosec.taskmaster.receiver.BatteryChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"NewApi"})
public class MonitorService extends Service {
    private static final String tag = MonitorService.class.getSimpleName();
    // Static, so the config last read by applyFloatState outlives a single service instance.
    private static ConfigManager.ConfigValue sharedConfig = null;
    private static ConfigManager.ConfigState floatState = null;
    private ScreenStateReceiver screenReceiver = null;
    private BroadcastReceiver receiver = null;
    private PackageChangeReceiver packageChangeReceiver = null;
    private StopRecordReceiver stopRecordReceiver = null;
    private ConfigManager settings = null;
    // Holds a ForceStopper while a force-stop request is open, and every use casts it back.
    // Non-null means a request is active or was left open after the timeout fired.
    private ContextWrapper forceStopper = null;
    // Both handlers use the looper of the thread that constructs the service. This one carries the
    // timeout; delayHandler carries PendingStopTask.
    private Handler handler = new Handler();
    private ForceStopTimeout forceStopTimeout = null;
    // Elapsed-realtime of the last accepted force-stop request, used for the 4 s debounce. Because
    // it starts at 0, the first request passes once elapsedRealtime exceeds 4000.
    private long lastForceStopTime = 0L;
    private Handler delayHandler = new Handler();
    private BatteryChangeReceiver batteryReceiver = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Re-reads the config and applies it. The screen receiver is registered only the first time
    // the feature is enabled, FloatService is started or stopped to match floatStat, and the lock
    // settings are copied into the receiver. Disabling later leaves the receiver registered; it
    // then returns early on config.enabled being false.
    private void applyFloatState(){
        if (settings == null) {
            settings = new ConfigManager(this);
        }
        settings.refresh();

        sharedConfig = settings.getConfig();
        floatState = settings.getState();

        if(sharedConfig.enabled && this.screenReceiver == null) {
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
            
            this.screenReceiver = new ScreenStateReceiver();
            registerReceiver(this.screenReceiver, screenStateFilter);
        }

        Intent floatIntent = new Intent(this, FloatService.class);
        floatIntent.putExtra("com.doradosec.taskmaster.float_stat", floatState.floatStat);
        floatIntent.putExtra("com.doradosec.taskmaster.float_only_launcher", floatState.onlyLauncher);

        if(floatState.floatStat) {
            startService(floatIntent);
        }
        else {
            stopService(floatIntent);
        }

        if(this.screenReceiver != null) {
            // The receiver acts on its own config copy, so these three values must be copied on
            // every refresh or it keeps old settings.
            this.screenReceiver.config.lockDelay = sharedConfig.lockDelay;
            this.screenReceiver.config.enabled = sharedConfig.enabled;
            this.screenReceiver.config.lockScreen = sharedConfig.lockScreen;
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // On an unsupported device nothing is registered; the null checks in onDestroy cover
            // this case.
            if (!DeviceInfo.isSupported()) {
                stopSelf();
                return;
            }

            BatteryEstimator.refresh(this);

            applyFloatState();

            IntentFilter recordFilter = new IntentFilter();
            recordFilter.addAction("com.doradosec.taskmaster.stop-auto-force-stop");
            recordFilter.addAction("com.doradosec.taskmaster.stop-root-down");
            recordFilter.addAction("com.doradosec.taskmaster.am-restart-down");
            stopRecordReceiver = new StopRecordReceiver();
            // From API 33 this flag keeps these app-internal actions from being delivered by other
            // apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopRecordReceiver, recordFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopRecordReceiver, recordFilter);
            }

            IntentFilter packageChangeFilter = new IntentFilter();
            packageChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            packageChangeFilter.addDataScheme("package");
            this.packageChangeReceiver = new PackageChangeReceiver();
            registerReceiver(this.packageChangeReceiver, packageChangeFilter);
            this.batteryReceiver = new BatteryChangeReceiver();
            registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            AppInitializer.init(this);

            // Schedule Battery Use Monitor Task
            AlarmContext alarmContext = new AlarmContext(this, PendingIntent.getBroadcast(this, 0,
                    new Intent(this, BatteryUsageReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT), true);
            // The broadcast pending intent fires BatteryUsageReceiver, and FLAG_CANCEL_CURRENT
            // replaces one left from an earlier onCreate.
            try {
                if (alarmContext.repeat) {
                    alarmContext.getAlarmManager().setRepeating(alarmContext.alarmType, alarmContext.startTime,
                            alarmContext.intervalMillis, alarmContext.pendingIntent);
                } else {
                    alarmContext.getAlarmManager().set(alarmContext.alarmType, alarmContext.intervalMillis,
                            alarmContext.pendingIntent);
                }
            } catch (Exception e) {
                // scheduling failures are ignored
            }
            AnalyticsAgent.initAnalytics(this);
        } catch (Throwable t) {
            // sneakyThrow rethrows any Throwable unchanged, checked ones included, without
            // wrapping. Its return type only lets the call follow throw.
            throw sneakyThrow(t);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // This superclass result is returned on every path, including the debounced and
            // release paths.
            int result = super.onStartCommand(intent, flags, startId);
            // A null intent does nothing beyond returning the result.
            if (intent != null) {

                // Did the config change?
                if (intent.getBooleanExtra("com.doradosec.taskmaster.config_change", false)) {
                    applyFloatState();
                }
                else if(intent.getBooleanExtra("com.doradosec.taskmater.service-disable-app", false)) {
                    AppDisabler disabler = new AppDisabler(this);
                    disabler.disableRecorded();
                }
                else if(intent.getBooleanExtra("com.doradosec.taskmater.service-enable-app", false)) {
                    AppDisabler disabler = new AppDisabler(this);
                    disabler.enableRecorded();
                }
                else if(intent.getBooleanExtra("com.doradosec.taskmater.service-force-stop", false)) {
                    boolean forceUseHelper = false;

                    // Debounce repeated force-stop requests
                    long now = SystemClock.elapsedRealtime();
                    // Example: an accepted request at 10,000 ms and another at 13,500 ms differ by
                    // 3,500, at most 4000, so the second is dropped without updating
                    // lastForceStopTime; one at 14,001 passes.
                    if(now - lastForceStopTime <= 4000) {
                        return result;
                    }

                    lastForceStopTime = now;

                    // A forceStopper left from an earlier request means this request only releases
                    // it, logs "error_dump", drops foreground and returns; the next request after
                    // 4 s starts a new one.
                    if (this.forceStopper != null) {
                        if (this.forceStopTimeout != null) {
                            this.handler.removeCallbacks(this.forceStopTimeout);
                            this.forceStopTimeout = null;
                        }

                        ((ForceStopper) this.forceStopper).release(forceUseHelper);
                        HashMap<String, String> details = new HashMap<String, String>();
                        details.put("debug", "mKasWrapper not release");
                        AnalyticsAgent.onEventWithMap(this, "error_dump", details);
                        stopForeground(true);
                        this.forceStopper = null;
                        return result;
                    }

                    ActivityViewProvider.requestPermissions(this);

                    this.forceStopper = new ForceStopper(this);
                    this.forceStopTimeout = new ForceStopTimeout();

                    // The timeout is posted before start so that a request which start leaves open
                    // is released after 65,000 ms if no result broadcast arrives.
                    this.handler.postDelayed(this.forceStopTimeout, 65000);
                    boolean started = ((ForceStopper) this.forceStopper).start(intent);

                    // A failed start undoes everything at once and leaves forceStopper null, so
                    // the next request starts fresh instead of taking the release path.
                    if (!started) {
                        ((ForceStopper) this.forceStopper).release(forceUseHelper);
                        this.forceStopper = null;
                        this.handler.removeCallbacks(this.forceStopTimeout);
                        this.forceStopTimeout = null;
                    } else {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                getApplicationContext()).setSmallIcon(2130837565).
                                setContentTitle(getString(2131296381)).
                                setContentText(getString(2131296512));
                        Notification notification = builder.build();
                        // Foreground lasts for the whole request. Each way a request can end calls
                        // stopForeground(true), which removes this notification.
                        startForeground(1337, notification);
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // The superclass always receives TRIM_MEMORY_BACKGROUND, whatever level arrived.
        super.onTrimMemory(TRIM_MEMORY_BACKGROUND);
    }

    // Uses notification ID 1 with FLAG_AUTO_CANCEL; the "reloadFlag" extra reaches MainActivity,
    // and FLAG_CANCEL_CURRENT replaces an existing pending intent with one that carries it.
    public static void showReloadNotification(MonitorService service, String message) {
        NotificationManager notificationManager =
                (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service.
                getApplicationContext()).setSmallIcon(2130837563).
                setContentTitle(service.getString(2131296381)).
                setContentText(message);
        Intent intent = new Intent(service, MainActivity.class);
        intent.putExtra("reloadFlag", true);
        builder.setContentIntent(PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        Notification notification = builder.build();
        notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
        notificationManager.notify(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was registered, then nulled, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        stopForeground(true);
        if (this.stopRecordReceiver != null) {
            unregisterReceiver(this.stopRecordReceiver);
            this.stopRecordReceiver = null;
        }

        if (this.packageChangeReceiver != null) {
            unregisterReceiver(this.packageChangeReceiver);
            this.packageChangeReceiver = null;
        }
        if (this.batteryReceiver != null) {
            unregisterReceiver(this.batteryReceiver);
            this.batteryReceiver = null;
        }
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }

        // Stops FloatService with float_stat false so the floating window does not outlive the
        // service.
        Intent i = new Intent(this, FloatService.class);
        i.putExtra("com.doradosec.taskmaster.float_stat", false);
        stopService(i);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Hands the packages that were not stopped to RecordStopService
    final class PendingStopTask implements Runnable {
        /**
         * The list from the result broadcast, passed on unchanged.
         */
        private final ArrayList<String> pkgList;

        public PendingStopTask(ArrayList<String> packages) {
            this.pkgList = packages;
        }

        @Override
        public final void run() {
            // Drops any still-queued post of this same runnable before handing the list on.
            delayHandler.removeCallbacks(this);

            Intent i = new Intent(MonitorService.this, RecordStopService.class);
            i.putStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg", this.pkgList);
            getApplicationContext().startService(i);
        }
    }

    // Fires 65 s after a started request. It clears its own handle first so no one later removes a
    // finished runnable. forceStopper stays set, so the next force-stop request takes the release
    // path.
    final class ForceStopTimeout implements Runnable {

        @Override
        public final void run() {
            try {
                boolean forceUseHelper = false;
                handler.removeCallbacks(this);
                forceStopTimeout = null;

                if (MonitorService.this.forceStopper != null) {
                    ((ForceStopper) MonitorService.this.forceStopper).release(forceUseHelper);
                }

                stopForeground(true);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    final class StopRecordReceiver extends StopBroadcastReceiver {

        private StopRecordReceiver() {
        }

        @Override
        protected final void handleUnstopped(Context context, Intent intent) {
            try {
                ArrayList<String> packages = intent.
                        getStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg");
                if ((packages != null) && (!packages.isEmpty())) {
                    MonitorService.PendingStopTask task = new MonitorService.PendingStopTask(packages);
                    // Each broadcast posts its own task, and 90,000 ms later RecordStopService
                    // receives the list.
                    delayHandler.postDelayed(task, 90000);
                }

                // Runs only while a request is active, and clears forceStopper afterwards so the
                // next request starts a fresh one.
                if (MonitorService.this.forceStopper != null) {
                    // unstoppedPackages comes from StopBroadcastReceiver.
                    String reloadMessage = ((ForceStopper) MonitorService.this.forceStopper).finish(this.unstoppedPackages);
                    ((ForceStopper) MonitorService.this.forceStopper).clear();
                    MonitorService.this.forceStopper = null;
                    ConfigManager configManager = new ConfigManager(context);

                    if(reloadMessage != null) {
                        // Refresh the config before checking whether a reload is needed
                        configManager.refresh();

                        // reloadNeeded is a static flag read after the refresh. The notification
                        // shows only when finish returned a message and the refreshed config asks
                        // for a reload.
                        if(ConfigManager.reloadNeeded.get()) {
                            showReloadNotification(MonitorService.this, reloadMessage);
                        }
                    }
                }

                // Cancels the pending 65 s timeout so it cannot stop foreground during a later
                // request.
                if (MonitorService.this.forceStopTimeout != null) {
                    MonitorService.this.handler.removeCallbacks(MonitorService.this.forceStopTimeout);

                    MonitorService.this.forceStopTimeout = null;
                }

                MonitorService.this.stopForeground(true);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }
}
