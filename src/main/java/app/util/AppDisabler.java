/*
 * Sets every package that RecordStopService.getRecorded returns to disabled, or back to its
 * default state. Both public methods share setRecorded, which varies only the state passed.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Disables, or enables again, the packages RecordStopService recorded as not stopped.
 */
public final class AppDisabler {
    private Context context;

    public AppDisabler(Context context) {
        this.context = context;
    }

    public final void disableRecorded() {
        setRecorded(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public final void enableRecorded() {
        // DEFAULT restores the state declared in the manifest instead of forcing the package
        // enabled.
        setRecorded(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    private void setRecorded(int state) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : RecordStopService.getRecorded(context)) {
            try {
                packageManager.setApplicationEnabledSetting(packageName, state, 0);
            } catch (SecurityException | IllegalArgumentException e) {
                AnalyticsAgent.reportError(context, packageName + ": " + e.getMessage());
            }
        }
    }
}
