package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Opens the ROM's autostart or protected-apps screen (Xiaomi, Huawei, Meizu), where
 * TaskmasterAccessibilityService switches this app on while the config is pending.
 */
public final class RomAutoConfig extends ContextWrapper {
    private static String pendingRom;
    private static String pendingScreenPackage;

    public RomAutoConfig(Context context) {
        super(context);
    }

    public final boolean isSupported() {
        Intent intent = screenIntent();
        return intent != null && getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Opens the screen and records it as pending; false when this ROM has none here. */
    public final boolean openAutoStartScreen() {
        if (!isSupported()) {
            return false;
        }
        Intent intent = screenIntent();
        pendingRom = romName();
        pendingScreenPackage = intent.getComponent().getPackageName();
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** The ROM key ("xiaomi", "huawei", "meizu") of the config pending on a screen of this package, else null. */
    public static String pendingRom(CharSequence screenPackage) {
        if (pendingRom == null || screenPackage == null || !pendingScreenPackage.equals(screenPackage.toString())) {
            return null;
        }
        return pendingRom;
    }

    public static void clearPending() {
        pendingRom = null;
        pendingScreenPackage = null;
    }

    private static String romName() {
        if (DeviceInfo.isXiaomi()) {
            return "xiaomi";
        }
        if (DeviceInfo.isHuawei()) {
            return "huawei";
        }
        if (DeviceInfo.isMeizu()) {
            return "meizu";
        }
        return null;
    }

    private Intent screenIntent() {
        Intent intent = new Intent();
        if (DeviceInfo.isXiaomi()) {
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            intent.putExtra("extra_pkgname", getPackageName());
        } else if (DeviceInfo.isHuawei()) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        } else if (DeviceInfo.isMeizu()) {
            intent.setComponent(new ComponentName("com.meizu.safe",
                    "com.meizu.safe.permission.SmartBGActivity"));
            intent.putExtra("packageName", getPackageName());
        } else {
            return null;
        }
        return intent;
    }
}
