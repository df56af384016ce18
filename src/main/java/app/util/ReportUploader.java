package app.util;

import android.content.Context;

import java.util.HashMap;

public final class ReportUploader {
    /** Logs the text as the analytics event "report_<kind>", under the attribute kind. */
    public static void upload(Context context, String kind, String text) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(kind, text);
        AnalyticsAgent.onEventWithMap(context, "report_" + kind, attributes);
    }
}
