/*
 * Merges the package names from an intent's string list extra into a stored set under "packages".
 * The work runs on IntentService's worker thread, and an intent without the extra changes nothing.
 */
package app.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the packages that stop runs could not stop, for AppDisabler.
 */
public class RecordStopService extends IntentService {

    public RecordStopService() {
        super("RecordStopService");
    }

    static SharedPreferences records(Context context) {
        // MODE_MULTI_PROCESS makes a read in another process reload the file instead of using a
        // stale copy.
        return context.getSharedPreferences("record_stop", Context.MODE_MULTI_PROCESS);
    }

    static Set<String> getRecorded(Context context) {
        return records(context).getStringSet("packages", new HashSet<String>());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> packages = intent.getStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg");
        if (packages != null) {
            // Copies the stored set before adding to it, since a set returned by getStringSet must
            // not be changed in place; duplicate names collapse in the set.
            Set<String> recorded = new HashSet<String>(getRecorded(this));
            recorded.addAll(packages);
            records(this).edit().putStringSet("packages", recorded).commit();
        }
    }
}
