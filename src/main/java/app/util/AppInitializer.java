package app.util;

import android.content.Context;
import android.content.Intent;

/**
 * Work started once the monitor service is up: the white-list tables and the environment report.
 */
public final class AppInitializer {

    public static void init(Context context) {
        new WhiteListManager(context).new InitTask().execute();
        context.startService(new Intent(context, RunEnvService.class));
    }
}
