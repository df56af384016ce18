// Stand-in for the Umeng update SDK (com.umeng.update): not the vendor's code.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the installed versionCode against the latest version that the local setting names:
 * shared preferences {@link #PREFS}, int {@link #KEY_VERSION_CODE} and its name
 * {@link #KEY_VERSION}.
 */
public class UmengUpdateAgent {
    public static final String PREFS = "umeng_update";
    public static final String KEY_VERSION_CODE = "latest_version_code";
    public static final String KEY_VERSION = "latest_version";

    private static boolean onlyWifi = true;
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;

    /** The stand-in reads no update keys from the manifest, so there is nothing to check. */
    public static void setUpdateCheckConfig(boolean check) {
    }

    /** The stand-in downloads nothing, whole or in parts. */
    public static void setDeltaUpdate(boolean delta) {
    }

    /** The update dialog has one style. */
    public static void setUpdateUIStyle(int style) {
    }

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        int status;
        UpdateResponse response = null;
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            status = 3;
        } else if (onlyWifi && network.getType() != ConnectivityManager.TYPE_WIFI) {
            status = 2;
        } else {
            SharedPreferences latest = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            int latestCode = latest.getInt(KEY_VERSION_CODE, 0);
            if (latestCode > installedVersionCode(context)) {
                status = 0;
                response = new UpdateResponse(
                        latest.getString(KEY_VERSION, String.valueOf(latestCode)));
            } else {
                status = 1;
            }
        }
        if (status == 0 && autoPopup) {
            showUpdateDialog(context, response);
        }
        if (listener != null) {
            listener.onUpdateReturned(status, response);
        }
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("Update")
                .setMessage("Version " + response.version + " is available.")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
