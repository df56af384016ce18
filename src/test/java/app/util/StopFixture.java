/*
 * Static helpers shared by the stop tests, which call them in order to build a scene. running
 * installs packages, lists their processes, writes battery-use records and sends a battery level.
 * accessibility sets the secure settings, monitor builds MonitorService, and toMonitor forwards
 * queued start requests to it. screen sends a broadcast and runs the looper. lockAlarm finds the
 * wall-clock wakeup alarm, and stopRequest builds the force-stop intent. KillingActivityManager
 * takes effect only in tests that install it as a shadow.
 */
package app.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.doradosec.taskmaster.batteryusgdao.BatteryDBProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Apps faked as running for the stop tests: installed, with a process and a battery share. */
final class StopFixture {
    /**
     * Extra key for the list of packages to stop, read by stopRequest and by tests.
     */
    static final String STOP_LIST = "com.doradosec.taskmaster.stop_list";

    /** A killed app's processes end. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Works on a copy and stores the rest back, so only processes whose package list
            // contains packageName disappear; an unknown package leaves the list as it was.
            List<RunningAppProcessInfo> left = new ArrayList<>(getRunningAppProcesses());
            left.removeIf(process -> Arrays.asList(process.pkgList).contains(packageName));
            setProcesses(left);
        }
    }

    /** Runs the apps (labelled with their package names), each with share/100 % of the battery use. */
    static void running(int share, String... packages) {
        // an earlier test's overlay is never taken off its window
        ProgressOverlay.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        // The app's own process comes first with pid 1; each faked app gets 100 plus the list
        // size, so the first is 101 and the second 102.
        processes.add(new RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()}));
        List<AppInfo> shares = new ArrayList<>();
        for (String name : packages) {
            shadowOf(app.getPackageManager()).addPackage(name);
            processes.add(new RunningAppProcessInfo(name, 100 + processes.size(), new String[]{name}));
            // The same share value goes into every record, and the package name is passed twice,
            // as label and as package.
            shares.add(new AppInfo(1, 0, share, name, name, 0L, 1L, 1L, 0));
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(processes);
        new BatteryDBProvider(app).updateBatteryUsgRecord(shares);
        // Sticky, so any later read of the battery state sees level 50 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // elapsedRealtime starts near 0, inside MonitorService's 4 s debounce
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    static List<String> runningPackages() {
        // Returns each running app's subtitle, in the order AppDataManager returns them.
        return new AppDataManager(RuntimeEnvironment.getApplication()).getRunningApps(false).stream()
                .map(info -> info.subtitle).collect(Collectors.toList());
    }

    /**
     * Only the enabled flag follows the argument; the service list names the app's service both
     * ways.
     */
    static void accessibility(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService");
    }

    static MonitorService monitor(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(MonitorService.class, intent).create().startCommand(0, 1).get();
    }

    /** The host's part: the app's start requests for MonitorService go to the one that runs. */
    static void toMonitor(MonitorService service) {
        Application app = RuntimeEnvironment.getApplication();
        // Copied before clearing, since the clear empties the shadow's own list. Intents for other
        // services are dropped. An intent without an explicit component throws
        // NullPointerException.
        List<Intent> started = new ArrayList<>(shadowOf(app).getAllStartedServices());
        shadowOf(app).clearStartedServices();
        for (Intent intent : started) {
            if (MonitorService.class.getName().equals(intent.getComponent().getClassName())) {
                // Start id 2 follows the id 1 that monitor used.
                service.onStartCommand(intent, 0, 2);
            }
        }
    }

    /** App code reads the real wall clock, so the guard's screen-on time is set here. */
    static void screenOnAgo(long millis) {
        // Stores now minus millis, so a guard that compares against the current time sees the
        // screen as on for that long.
        ReflectionHelpers.setStaticField(ScreenStateReceiver.class, "lastScreenOnTime", System.currentTimeMillis() - millis);
    }

    static void screen(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Runs the main looper so receivers finish before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm ScreenStateReceiver sets (the battery sampling alarm uses elapsed time). */
    static ScheduledAlarm lockAlarm() {
        // Returns the first RTC_WAKEUP alarm, or null if none is scheduled.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(alarm -> alarm.type == AlarmManager.RTC_WAKEUP).findFirst().orElse(null);
    }

    static Intent stopRequest(String... packages) {
        // The extra key is used as it stands; the packages are copied into a new ArrayList for the
        // extra.
        return new Intent(RuntimeEnvironment.getApplication(), MonitorService.class)
                .putExtra("com.doradosec.taskmater.service-force-stop", true)
                .putStringArrayListExtra(STOP_LIST, new ArrayList<>(Arrays.asList(packages)));
    }
}
