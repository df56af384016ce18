package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.doradosec.taskmaster.batteryusgdao.BatteryDBProvider;
import com.doradosec.taskmaster.dao.CustomWhiteListDao;
import com.doradosec.taskmaster.dao.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the installed and running apps and the white-list tables. An app is white-listed while its
 * custom row is checked.
 */
public final class AppDataManager {
    public static List<ApplicationInfo> installedApps;
    public int runningCount;

    private final Context context;
    private final PackageManager packageManager;

    public AppDataManager(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public final void load() {
        installedApps = packageManager.getInstalledApplications(0);
    }

    /**
     * The installed apps the white-list screens show: all but the invisible ones and this app.
     */
    public final List<AppInfo> loadApps() {
        load();
        Set<String> hidden = hiddenPackages();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ApplicationInfo info : installedApps) {
            if (!hidden.contains(info.packageName)) {
                apps.add(toAppInfo(info));
            }
        }
        return apps;
    }

    /**
     * Re-reads the installed apps and has the screens that show the white list reload it.
     */
    public final void refresh() {
        load();
        AppListActivity2.needsRefresh = true;
        ProcessListFragment.whitelistChanged = true;
    }

    /** One Boolean per app, in order: true while the app is white-listed. */
    public final List<Boolean> checkWhitelist(List<AppInfo> apps) {
        Set<String> whiteListed = whiteListedPackages();
        List<Boolean> result = new ArrayList<Boolean>();
        for (AppInfo app : apps) {
            result.add(whiteListed.contains(app.subtitle));
        }
        return result;
    }

    public final List<Boolean> getExcludedFlags(List<AppInfo> apps) {
        return checkWhitelist(apps);
    }

    public final void addWhiteListApp(String packageName, String label) {
        setWhiteListed(packageName, label, true);
    }

    public final void addToSelection(String packageName, String label) {
        setWhiteListed(packageName, label, true);
    }

    public final void removeWhiteListApp(String packageName, String label) {
        setWhiteListed(packageName, label, false);
    }

    public final void removeFromSelection(String packageName, String label) {
        setWhiteListed(packageName, label, false);
    }

    /** The installed app with this package name, or null when there is none. */
    public final AppInfo findAppInfo(String packageName) {
        try {
            return toAppInfo(packageManager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The running processes grouped by package, this app and the invisible ones left out, in the
     * order of the first process of each. With details, each also gets its memory in MB (status),
     * battery share in hundredths of a percent (flags), the packages whose use keeps it running
     * (keys) and whether it runs a service (expanded). runningCount is set to their number.
     */
    public final List<AppInfo> getRunningApps(boolean withDetails) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // null when no process runs
        if (processes == null) {
            processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
        Set<String> hidden = hiddenPackages();
        Map<Integer, ActivityManager.RunningAppProcessInfo> byPid =
                new HashMap<Integer, ActivityManager.RunningAppProcessInfo>();
        Map<String, AppInfo> apps = new LinkedHashMap<String, AppInfo>();
        Map<String, List<Integer>> pids = new HashMap<String, List<Integer>>();
        Map<String, Set<String>> keys = new HashMap<String, Set<String>>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            byPid.put(process.pid, process);
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            for (String packageName : process.pkgList) {
                if (hidden.contains(packageName)) {
                    continue;
                }
                if (!apps.containsKey(packageName)) {
                    AppInfo app = findAppInfo(packageName);
                    if (app == null) {
                        continue;
                    }
                    apps.put(packageName, app);
                    pids.put(packageName, new ArrayList<Integer>());
                    keys.put(packageName, new HashSet<String>());
                }
                pids.get(packageName).add(process.pid);
                ActivityManager.RunningAppProcessInfo client = byPid.get(process.importanceReasonPid);
                if (client != null
                        && process.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                    for (String clientPackage : client.pkgList) {
                        if (!clientPackage.equals(packageName)) {
                            keys.get(packageName).add(clientPackage);
                        }
                    }
                }
            }
        }
        runningCount = apps.size();
        if (withDetails) {
            Set<String> withService = new HashSet<String>();
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                withService.add(service.service.getPackageName());
            }
            BatteryDBProvider provider = new BatteryDBProvider(context);
            Map<String, Integer> shares = provider.loadShares();
            provider.closeDBHelper();
            for (AppInfo app : apps.values()) {
                List<Integer> appPids = pids.get(app.subtitle);
                int[] pidArray = new int[appPids.size()];
                for (int i = 0; i < pidArray.length; i++) {
                    pidArray[i] = appPids.get(i);
                }
                int kilobytes = 0;
                Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(pidArray);
                // A host that keeps process memory to itself gives no figures here.
                if (memory != null) {
                    for (Debug.MemoryInfo info : memory) {
                        kilobytes += info.getTotalPss();
                    }
                }
                app.status = kilobytes / 1024;
                Integer share = shares.get(app.subtitle);
                app.flags = share == null ? 0 : share;
                Set<String> appKeys = keys.get(app.subtitle);
                app.keys = appKeys.isEmpty() ? null : appKeys.toArray(new String[appKeys.size()]);
                app.expanded = withService.contains(app.subtitle);
            }
        }
        return new ArrayList<AppInfo>(apps.values());
    }

    /** The apps that may be stopped: white-listed and invisible apps and this app are dropped. */
    public final List<AppInfo> filterStopList(List<AppInfo> apps) {
        Set<String> kept = hiddenPackages();
        kept.addAll(whiteListedPackages());
        List<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfo app : apps) {
            if (!kept.contains(app.subtitle)) {
                result.add(app);
            }
        }
        return result;
    }

    private AppInfo toAppInfo(ApplicationInfo info) {
        AppInfo app = new AppInfo();
        app.title = packageManager.getApplicationLabel(info).toString();
        app.subtitle = info.packageName;
        app.icon = packageManager.getApplicationIcon(info);
        app.rank = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
        return app;
    }

    /** The invisible apps and this app. */
    private Set<String> hiddenPackages() {
        Set<String> hidden = new HashSet<String>(new WhiteListManager(context).getInvisiblePackages());
        hidden.add(context.getPackageName());
        return hidden;
    }

    private Set<String> whiteListedPackages() {
        DBHelper dbHelper = new DBHelper(context);
        Set<String> packages = new HashSet<String>();
        for (ToggleItem item : dbHelper.getCustomWhiteListDao().queryBuilder()
                .where(CustomWhiteListDao.Properties.Checked.eq(true)).list()) {
            packages.add(item.label);
        }
        dbHelper.destroyMainDb();
        return packages;
    }

    private void setWhiteListed(String packageName, String label, boolean whiteListed) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.getCustomWhiteListDao().insertOrReplace(new ToggleItem(label, packageName, whiteListed));
        dbHelper.destroyMainDb();
    }
}
