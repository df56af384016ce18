package app.util;

import android.content.Context;

public final class StoreFactory {
    public static SessionStore create(Context context) {
        return new SessionStore(context);
    }
}
