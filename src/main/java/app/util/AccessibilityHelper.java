/*
 * Checks whether TaskmasterAccessibilityService is enabled in the system accessibility settings
 * and sends the user there. isSetupPending is the negation of isServiceEnabled. openSettings
 * launches the settings screen and shows a TimerToastView guide on top, resetting its static
 * dismissal state first.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService;

public final class AccessibilityHelper {

    public static boolean isSetupPending(Context context) {
        return !isServiceEnabled(context);
    }

    /**
     * Opens the system accessibility settings and lays the timed guide toast over them.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK lets a non-activity context, such as a service, start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        TimerToastView guide = new TimerToastView(context);
        // The static fields are reset before show and post so a guide dismissed earlier starts
        // fresh.
        TimerToastView.dismissed = false;
        TimerToastView.lastInteractionTime = System.currentTimeMillis();
        guide.toast.show();
        guide.post(guide.refresher);
    }

    /** True when accessibility is on and TaskmasterAccessibilityService is among the enabled services. */
    public static boolean isServiceEnabled(Context context) {
        // With the accessibility master switch off, no service is running even if one is listed.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, TaskmasterAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names, split here one entry
        // at a time.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // Comparing ComponentName objects accepts both the full and the short ".Class" form of
            // the entry; a malformed entry gives null, which never equals.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
