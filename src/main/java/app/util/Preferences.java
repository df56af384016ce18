package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics state file: session, send times, traffic baseline and the report address
 * ("report_url").
 */
public final class Preferences {
    private static final String NAME = "analytics";

    public static final class Store {
        public static SharedPreferences get(Context context) {
            return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public static final class Accessor {
        public static SharedPreferences getPreferences(Context context) {
            return Store.get(context);
        }
    }
}
