package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * The installed apps by package, as AppInfo(title = label, subtitle = package, rank = 1 for a
 * system app), for naming usage records.
 */
final class AppCacheLoader {
    private final PackageManager pm;

    AppCacheLoader(Context context) {
        this.pm = context.getPackageManager();
    }

    final HashMap<String, AppInfo> load() {
        HashMap<String, AppInfo> apps = new HashMap<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            int system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
            apps.put(info.packageName, new AppInfo(0, 0, 0, String.valueOf(info.loadLabel(pm)),
                    info.packageName, null, null, null, system));
        }
        return apps;
    }
}
