package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Flyme's power white list lives in Meizu's security app; an app is put on it from the app's
 * page there, which this opens once per package.
 */
public final class MeizuSafeHelper {
    private static final String SHOW_APP_SECURITY = "com.meizu.safe.security.SHOW_APPSEC";

    /** A Meizu device with AppOpsManager (API 19 and up). */
    public static boolean isDeviceSupported() {
        return DeviceInfo.isMeizu() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Whether Flyme's app ops let this app draw its floating window and overlays. */
    public static boolean isAppOpsEnabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow("android:system_alert_window", context.getApplicationInfo().uid,
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Whether this Flyme has the security app's power white list to add to. */
    public static boolean isFlymePowerWhitelisted(Context context) {
        return whitelistIntent(context.getPackageName()).resolveActivity(context.getPackageManager()) != null;
    }

    public static void addPowerWhitelist(Context context, String packageName) {
        if (context.getSharedPreferences("meizu_power_whitelist", Context.MODE_PRIVATE).getBoolean(packageName, false)) {
            return;
        }
        context.startActivity(whitelistIntent(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        context.getSharedPreferences("meizu_power_whitelist", Context.MODE_PRIVATE).edit().putBoolean(packageName, true).commit();
    }

    private static Intent whitelistIntent(String packageName) {
        Intent intent = new Intent(SHOW_APP_SECURITY);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", packageName);
        return intent;
    }
}
