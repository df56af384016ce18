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

/**
 * Long-lived service that registers the screen, package and stop-record receivers, schedules
 * battery sampling, and runs force-stop requests sent by the lock alarm.
 */
@SuppressLint({"NewApi"})
public class MonitorService extends Service {
    private static final String tag = MonitorService.class.getSimpleName();
    private static ConfigManager.ConfigValue sharedConfig = null;
    private static ConfigManager.ConfigState floatState = null;
    private ScreenStateReceiver screenReceiver = null;
    private BroadcastReceiver receiver = null;
    private PackageChangeReceiver packageChangeReceiver = null;
    private StopRecordReceiver stopRecordReceiver = null;
    private ConfigManager settings = null;
    private ContextWrapper kasWrapper = null;
    private Handler handler = new android.os.Handler();
    private ForceStopTimeout forceStopTimeout = null;
    private MonitorService self = this;
    private long lastForceStopTime = 0L;
    private Handler delayHandler = new Handler();
    private BatteryChangeReceiver batteryReceiver = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Rereads the config. ScreenStateReceiver is registered once and only while enabled; turning
    // auto-lock off later leaves it registered, and the copied enabled flag makes it return right
    // after the float toggle.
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

        // Values are copied on every call so config changes reach the already registered receiver.
        if(this.screenReceiver != null) {
            ScreenStateReceiver localReceiver = this.screenReceiver;
            localReceiver.config.lockDelay = sharedConfig.lockDelay;
            localReceiver.config.enabled = sharedConfig.enabled;
            localReceiver.config.lockScreen = sharedConfig.lockScreen;
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // On unsupported devices the service stops before any receiver is registered;
            // onDestroy null-checks each receiver for this case.
            if (!DeviceInfo.isSupported()) {
                stopSelf();
                return;
            }

            BatteryEstimator.refresh(self);

            applyFloatState();

            IntentFilter recordFilter = new IntentFilter();
            recordFilter.addAction("com.doradosec.taskmaster.stop-auto-force-stop");
            recordFilter.addAction("com.doradosec.taskmaster.stop-root-down");
            recordFilter.addAction("com.doradosec.taskmaster.am-restart-down");
            stopRecordReceiver = new StopRecordReceiver();
            // From API 33 (TIRAMISU) the flag is passed; RECEIVER_NOT_EXPORTED limits these
            // actions to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopRecordReceiver, recordFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopRecordReceiver, recordFilter);
            }

            IntentFilter packageChangeFilter = new IntentFilter();
            packageChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI; without this scheme the filter matches none
            // of them.
            packageChangeFilter.addDataScheme("package");
            this.packageChangeReceiver = new PackageChangeReceiver();
            registerReceiver(this.packageChangeReceiver, packageChangeFilter);
            this.batteryReceiver = new BatteryChangeReceiver();
            registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            AppInitializer.init(self);

            // Schedule Battery Use Monitor Task
            AlarmContext alarmContext = new AlarmContext(this, PendingIntent.getBroadcast(this, 0,
                    new Intent(this, BatteryUsageReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT), true);
            // When repeating, startTime is the first trigger; otherwise interval is passed as the
            // trigger time. FLAG_CANCEL_CURRENT replaces any earlier pending intent on each
            // onCreate.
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
            throw sneakyThrow(t);
        }
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        try {
            // This value is returned on every path, the debounce included.
            int result = super.onStartCommand(paramIntent, paramInt1, paramInt2);
            if (paramIntent != null) {

                // Did the config change?
                if (paramIntent.getBooleanExtra("com.doradosec.taskmaster.config_change", false)) {
                    applyFloatState();
                }
                else if(paramIntent.getBooleanExtra("com.doradosec.taskmater.service-disable-app", false)) {
                    AppDisabler localCw = new AppDisabler(this);
                    localCw.disableRecorded();
                }
                else if(paramIntent.getBooleanExtra("com.doradosec.taskmater.service-enable-app", false)) {
                    AppDisabler localCw = new AppDisabler(this);
                    localCw.enableRecorded();
                }
                else if(paramIntent.getBooleanExtra("com.doradosec.taskmater.service-force-stop", false)) {
                    boolean forceUseHelper = false;

                    // Debounce repeated force-stop requests
                    long now = SystemClock.elapsedRealtime();
                    // elapsedRealtime is monotonic. Requests within 4000 ms of the last accepted
                    // one are dropped: 3 s later is ignored, 5 s later runs.
                    if(now - lastForceStopTime <= 4000) {
                        return result;
                    }

                    // Set before any work, so a request that then fails still blocks the next 4 s.
                    lastForceStopTime = now;

                    // A kasWrapper left from an earlier request means this request only releases
                    // it, logs "error_dump", drops foreground and returns; the next request after
                    // 4 s starts a new one.
                    if (this.kasWrapper != null) {
                        if (this.forceStopTimeout != null) {
                            this.handler.removeCallbacks(this.forceStopTimeout);
                            this.forceStopTimeout = null;
                        }

                        ContextWrapper localCy = this.kasWrapper;
                        ((ForceStopper) localCy).release(forceUseHelper);
                        HashMap<String, String> localHashMap = new HashMap<String, String>();
                        localHashMap.put("debug", "mKasWrapper not release");
                        AnalyticsAgent.onEventWithMap(this, "error_dump", localHashMap);
                        stopForeground(true);
                        this.kasWrapper = null;
                        return result;
                    }

                    ActivityViewProvider.requestPermissions(self);

                    this.kasWrapper = new ForceStopper(this);
                    this.forceStopTimeout = new ForceStopTimeout();

                    // After 65 s ForceStopTimeout releases the request and drops foreground if
                    // StopRecordReceiver has not done so first.
                    this.handler.postDelayed(this.forceStopTimeout, 65000);
                    ContextWrapper localCy = this.kasWrapper;
                    boolean bool = ((ForceStopper) localCy).start(paramIntent);

                    // False means nothing was started: release at once and cancel the timeout.
                    // True keeps the service in the foreground under ID 1337 until a release.
                    if (!bool) {
                        localCy = this.kasWrapper;
                        ((ForceStopper) localCy).release(forceUseHelper);
                        this.kasWrapper = null;
                        this.handler.removeCallbacks(this.forceStopTimeout);
                        this.forceStopTimeout = null;
                    } else {
                        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(
                                getApplicationContext()).setSmallIcon(2130837565).
                                setContentTitle(getString(2131296381)).
                                setContentText(getString(2131296512));
                        Notification localNotification1 = localBuilder.build();
                        startForeground(1337, localNotification1);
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
        super.onTrimMemory(TRIM_MEMORY_BACKGROUND);
    }

    // Uses notification ID 1 with FLAG_AUTO_CANCEL; the "reloadFlag" extra reaches MainActivity,
    // and FLAG_UPDATE_CURRENT refreshes it on an existing pending intent.
    public static void showReloadNotification(MonitorService paramMonitorService, String paramString) {
        NotificationManager localNotificationManager =
                (NotificationManager) paramMonitorService.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(paramMonitorService.
                getApplicationContext()).setSmallIcon(2130837563).
                setContentTitle(paramMonitorService.getString(2131296381)).
                setContentText(paramString);
        Intent localIntent = new Intent(paramMonitorService, MainActivity.class);
        localIntent.putExtra("reloadFlag", true);
        localBuilder.setContentIntent(PendingIntent.getActivity(paramMonitorService, 0, localIntent, 268435456));
        Notification localNotification = localBuilder.build();
        localNotification.flags = (0x10 | localNotification.flags);
        localNotificationManager.notify(1, localNotification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

        // FloatService is stopped on destroy whatever its stored state.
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
        private final ArrayList<String> pkgList;

        public PendingStopTask(ArrayList<String> paramArrayList) {
            this.pkgList = paramArrayList;
        }

        @Override
        public final void run() {
            // Removing itself drops any second posting of this same instance.
            delayHandler.removeCallbacks(this);
            String str = tag;

            Intent i = new Intent(self, RecordStopService.class);
            i.putStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg", this.pkgList);
            self.getApplicationContext().startService(i);
        }
    }

    // Fires 65 s after a started request. It clears its own handle first so no one later removes a
    // finished runnable. kasWrapper stays set, so the next force-stop request takes the release
    // path.
    final class ForceStopTimeout implements Runnable {

        @Override
        public final void run() {
            try {
                boolean forceUseHelper = false;
                handler.removeCallbacks(this);
                forceStopTimeout = null;

                if (MonitorService.this.kasWrapper != null) {
                    String str = MonitorService.tag;
                    ContextWrapper localCy = MonitorService.this.kasWrapper;
                    ((ForceStopper) localCy).release(forceUseHelper);
                }

                stopForeground(true);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    // Receives the three in-app stop actions registered in onCreate and ends the active force-stop
    // request.
    final class StopRecordReceiver extends StopBroadcastReceiver {

        private StopRecordReceiver() {
        }

        @Override
        protected final void handleUnstopped(Context paramContext, Intent paramIntent) {
            try {
                String str = MonitorService.tag;
                ArrayList<String> localArrayList = paramIntent.
                        getStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg");
                // A non-empty list goes to RecordStopService 90 s later; each broadcast posts its
                // own task, even for the same packages.
                if ((localArrayList != null) && (!localArrayList.isEmpty())) {
                    MonitorService.PendingStopTask localPendingStopTask = new MonitorService.PendingStopTask(localArrayList);
                    delayHandler.postDelayed(localPendingStopTask, 90000);
                    str = MonitorService.tag;
                } else {
                    str = MonitorService.tag;
                }

                // Runs only while a request is active, and clears kasWrapper afterwards so the
                // next request starts a fresh one.
                if (MonitorService.this.kasWrapper != null) {
                    ContextWrapper localCy1 = MonitorService.this.kasWrapper;
                    String reloadMessage = ((ForceStopper) localCy1).finish(this.unstoppedPackages);
                    ContextWrapper localCy2 = MonitorService.this.kasWrapper;
                    ((ForceStopper) localCy2).clear();
                    MonitorService.this.kasWrapper = null;
                    ConfigManager localConfigManager = new ConfigManager(paramContext);

                    if(reloadMessage != null) {
                        // Refresh the config before checking whether a reload is needed
                        localConfigManager.refresh();

                        // A reload notification needs both a non-null message and the refreshed
                        // reloadNeeded flag.
                        if(ConfigManager.reloadNeeded.get()) {
                            showReloadNotification(self, reloadMessage);
                        }
                    }
                }

                // Cancelling the timeout keeps it from firing during a later request.
                if (MonitorService.this.forceStopTimeout != null) {
                    MonitorService.this.handler.removeCallbacks(MonitorService.this.forceStopTimeout);

                    MonitorService.this.forceStopTimeout = null;
                    str = MonitorService.tag;
                }

                // Foreground is dropped on every such broadcast, even when no request was active.
                MonitorService.this.stopForeground(true);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }
}
