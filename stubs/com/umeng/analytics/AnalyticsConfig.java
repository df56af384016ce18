// Stand-in for the Umeng analytics SDK (its configuration); not the vendor's code.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app key (manifest meta-data UMENG_APPKEY) and the report policy in force: policy number
 * (0 real time, 1 at launch, 4 daily, 5 Wi-Fi only, 6 interval, 7 queue size) and its parameter
 * (milliseconds for 6, events for 7). Batch at launch until the online configuration names another.
 */
public class AnalyticsConfig {
    private static int reportPolicy = 1;
    private static int reportParameter = 0;

    public static String getAppkey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static synchronized int[] getReportPolicy(Context context) {
        return new int[]{reportPolicy, reportParameter};
    }

    public static synchronized void setReportPolicy(int policy, int parameter) {
        reportPolicy = policy;
        reportParameter = parameter;
    }
}
