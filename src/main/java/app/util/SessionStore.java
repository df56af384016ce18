package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.UUID;

/**
 * The analytics session in Preferences: its id, the page in front, and the launches, errors and
 * pages (name, milliseconds) recorded since the last accepted upload.
 */
public final class SessionStore {
    private final SharedPreferences prefs;

    public SessionStore(Context context) {
        prefs = Preferences.Store.get(context);
    }

    /**
     * Brings page to the front. Starts a new session when there is none or the last pause is more
     * than continueMillis ago, and returns its launch; otherwise null.
     */
    public synchronized SimpleEvent resume(String page, long continueMillis) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit().putString("page", page).putLong("page_start", now);
        SimpleEvent launch = null;
        if (prefs.getString("session_id", null) == null || now - prefs.getLong("session_end", 0L) > continueMillis) {
            launch = new SimpleEvent();
            launch.id = UUID.randomUUID().toString();
            launch.timestamp = now;
            editor.putString("session_id", launch.id).putInt("launches", prefs.getInt("launches", 0) + 1);
        }
        editor.commit();
        return launch;
    }

    /** Records the time on the page in front and closes it; the session may continue. */
    public synchronized void pause() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        recordPage(editor, now);
        editor.remove("page").putLong("session_end", now).commit();
    }

    /** Records the time on the page in front so far, so the next payload carries it. */
    public synchronized void flush() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (recordPage(editor, now)) {
            editor.putLong("page_start", now).commit();
        }
    }

    /** The server has what was recorded: start counting again. */
    public synchronized void onUploaded() {
        prefs.edit().remove("launches").remove("errors").remove("pages").commit();
    }

    private boolean recordPage(SharedPreferences.Editor editor, long now) {
        String page = prefs.getString("page", null);
        if (page == null) {
            return false;
        }
        try {
            JSONArray pages = new JSONArray(prefs.getString("pages", "[]"));
            pages.put(new JSONArray().put(page).put(now - prefs.getLong("page_start", now)));
            editor.putString("pages", pages.toString());
        } catch (JSONException ignored) {
        }
        return true;
    }
}
