/*
 * Collects what a payload needs. add and putTimeRecord feed the queued events and the pending
 * record under this object's lock. The take methods read counters and pages back from
 * Preferences.Store. The build methods assemble the header, the control map and the extras from
 * the package, Build, the report policy and WhiteListManager.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The events waiting for the next payload, the pending first-activation record, and the parts of
 * a payload that come from the device and from SessionStore.
 */
public final class EventQueue {
    public final Context context;
    public final List<Event> events = new ArrayList<Event>();
    public TimeRecord pendingRecord;

    public EventQueue(Context context) {
        this.context = context;
    }

    /** Queues the event; an error also counts toward the errors since the last accepted upload. */
    public synchronized void add(Event event) {
        events.add(event);
        if (event instanceof ErrorEvent) {
            SharedPreferences prefs = Preferences.Store.get(context);
            // Reads the count, adds one and commits synchronously, so the new count is stored
            // before add returns.
            prefs.edit().putInt("errors", prefs.getInt("errors", 0) + 1).commit();
        }
    }

    public synchronized int size() {
        return events.size();
    }

    public synchronized void putTimeRecord(TimeRecord record) {
        pendingRecord = record;
    }

    public int takeLaunches() {
        // Returns the stored count, or 0 when none is stored; nothing here resets it.
        return Preferences.Store.get(context).getInt("launches", 0);
    }

    public int takeErrors() {
        return Preferences.Store.get(context).getInt("errors", 0);
    }

    /** The pages SessionStore recorded; null when there are none. */
    public List<JsonEntry> takePages() {
        String stored = Preferences.Store.get(context).getString("pages", null);
        if (stored == null) {
            return null;
        }
        List<JsonEntry> pages = new ArrayList<JsonEntry>();
        try {
            JSONArray array = new JSONArray(stored);
            // Every element must itself be a JSON array, so an outer array holding two inner
            // arrays gives two entries. Malformed JSON ends the loop, and the entries built so far
            // are returned.
            for (int i = 0; i < array.length(); i++) {
                pages.add(new JsonEntry(array.getJSONArray(i).toString()));
            }
        } catch (JSONException ignored) {
        }
        return pages;
    }

    public Map<String, String> buildHeader() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("package", context.getPackageName());
        try {
            // If the package cannot be looked up, version is simply left out of the header.
            header.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        header.put("manufacturer", Build.MANUFACTURER);
        header.put("model", Build.MODEL);
        header.put("os", Build.VERSION.RELEASE);
        return header;
    }

    /** The report policy in force and its parameter. */
    public Map<String, String> buildControl() {
        int[] policy = AnalyticsConfig.getReportPolicy(context);
        Map<String, String> control = new HashMap<String, String>();
        // Takes the first two values of the report policy array and stores them as decimal
        // strings.
        control.put("policy", String.valueOf(policy[0]));
        control.put("interval", String.valueOf(policy[1]));
        return control;
    }

    public TrafficDelta buildExtras() {
        return WhiteListManager.readTrafficDelta(context);
    }
}
