package app.util;

import android.content.Context;

/**
 * When the reporter last sent and when the app was first activated (stored in Preferences).
 */
public final class AppState {
    public final Context context;
    public long lastSendTime;
    public long firstActivateTime;

    public AppState(Context context) {
        this.context = context;
        lastSendTime = Preferences.Store.get(context).getLong("last_send_time", 0L);
    }

    /** True until a first activation time is stored; reloads firstActivateTime. */
    public boolean isFirstActivation() {
        firstActivateTime = Preferences.Store.get(context).getLong("first_activate_time", 0L);
        return firstActivateTime == 0L;
    }

    public void onSent() {
        lastSendTime = System.currentTimeMillis();
        Preferences.Store.get(context).edit().putLong("last_send_time", lastSendTime).commit();
    }
}
