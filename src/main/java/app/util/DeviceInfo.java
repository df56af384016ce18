/*
 * Static checks of the device's manufacturer, API level and vendor UI version properties.
 */
package app.util;

import android.os.Build;

public final class DeviceInfo {

    /** The API levels the app handles (its minSdkVersion and up). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * True only on Meizu devices.
     */
    public static boolean isTargetDevice() {
        return isMeizu();
    }

    public static boolean isHuawei() {
        // Build.MANUFACTURER is compared ignoring case, so any capitalisation of the name matches.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getEmuiVersion() {
        return getSystemProperty("ro.build.version.emui");
    }

    public static String getMiuiVersion() {
        return getSystemProperty("ro.miui.ui.version.name");
    }

    /** android.os.SystemProperties is hidden from apps, so it is reached by reflection; "" when unset. */
    private static String getSystemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            // Any reflection failure also yields an empty string, for example when the class or
            // its get method is not found.
            return "";
        }
    }
}
