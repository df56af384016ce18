package app.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import com.doradosec.taskmaster.batteryusgdao.BatteryDBProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Apps faked as running for the stop tests: installed, with a process and a battery share. */
final class StopFixture {
    static final String STOP_LIST = "com.doradosec.taskmaster.stop_list";
    static final Application app = RuntimeEnvironment.getApplication();

    /** A killed app's processes end. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            List<RunningAppProcessInfo> left = new ArrayList<>();
            for (RunningAppProcessInfo process : getRunningAppProcesses()) {
                if (!Arrays.asList(process.pkgList).contains(packageName)) {
                    left.add(process);
                }
            }
            setProcesses(left);
        }
    }

    /** Installs and runs the apps (label = package in capitals), each using share/100 % of the battery. */
    static void running(int share, String... packages) {
        // the overlay of an earlier test's run is never removed from its window
        ProgressOverlay.instance = null;
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(new RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()}));
        List<AppInfo> shares = new ArrayList<>();
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.nonLocalizedLabel = name.toUpperCase();
            shadowOf(app.getPackageManager()).installPackage(info);
            processes.add(new RunningAppProcessInfo(name, 100 + processes.size(), new String[]{name}));
            shares.add(new AppInfo(1, 0, share, name, name, 0L, 1L, 1L, 0));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        new BatteryDBProvider(app).updateBatteryUsgRecord(shares);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // elapsedRealtime starts near 0 here, inside MonitorService's 4 s debounce
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    static void accessibility(boolean on) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService");
    }

    static MonitorService monitor(Intent intent) {
        return Robolectric.buildService(MonitorService.class, intent).create().startCommand(0, 1).get();
    }

    static Intent stopRequest(String... packages) {
        return new Intent(app, MonitorService.class).putExtra("com.doradosec.taskmater.service-force-stop", true)
                .putStringArrayListExtra(STOP_LIST, new ArrayList<>(Arrays.asList(packages)));
    }
}
