// Stand-in for the Umeng analytics SDK (MobclickAgent); not the vendor's code. It hands the app's
// events and sessions to the project's own reporter u.aly.j and sends nothing to the vendor.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import app.util.ErrorEvent;
import app.util.MapEvent;
import app.util.SimpleEvent;
import app.util.StackTraceLogger;
import app.util.StoreFactory;
import u.aly.j;

/**
 * Online parameters come from the SharedPreferences file "analytics_online_config" (key to string
 * value), which a setting or a test fills; "report_policy" and "report_interval" there set the
 * report policy.
 */
public class MobclickAgent {
    private static final String ONLINE_CONFIG = "analytics_online_config";

    private static j reporter;
    private static Context reporterContext;
    private static long sessionContinueMillis = 30000L;

    /** One reporter per application. */
    private static synchronized j reporter(Context context) {
        Context app = context.getApplicationContext();
        if (reporter == null || reporterContext != app) {
            reporter = new j(app);
            reporterContext = app;
        }
        return reporter;
    }

    private static SharedPreferences onlineConfig(Context context) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE);
    }

    public static void updateOnlineConfig(Context context) {
        SharedPreferences config = onlineConfig(context);
        if (config.contains("report_policy")) {
            reporter(context).a(Integer.parseInt(config.getString("report_policy", "1")),
                    Long.parseLong(config.getString("report_interval", "0")));
        }
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void setDebugMode(boolean debug) {
        StackTraceLogger.DEBUG = debug;
    }

    /** The online parameter, or "" when none is set. */
    public static String getConfigParams(Context context, String key) {
        return onlineConfig(context).getString(key, "");
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new HashMap());
    }

    public static void onEvent(Context context, String eventId, HashMap attributes) {
        reporter(context).onEvent(new MapEvent(eventId, attributes));
    }

    /**
     * A resume after a pause longer than the session continue time launches a new session; what is
     * queued is folded into the stored payload first, under the session it was logged in.
     */
    public static void onResume(Context context) {
        reporter(context).sendQueuedData();
        SimpleEvent launch = StoreFactory.create(context).resume(context.getClass().getName(), sessionContinueMillis);
        if (launch != null) {
            reporter(context).onEvent(launch);
        }
    }

    public static void onPause(Context context) {
        StoreFactory.create(context).pause();
    }

    public static void reportError(Context context, Throwable error) {
        reporter(context).onEvent(new ErrorEvent(error));
    }

    public static void reportError(Context context, String error) {
        reporter(context).onEvent(new ErrorEvent(error));
    }
}
