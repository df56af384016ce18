package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The drawer's badge counts, one int per menu item; 0 means no badge.
 */
public final class PrefsEditor {
    static final String[] BADGE_KEYS = { "func_setting", "ignore_list", "update", "feed_back", "about" };

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PrefsEditor(Context context) {
        preferences = context.getSharedPreferences("menu_badge", Context.MODE_PRIVATE);
    }

    /** How many menu items carry a badge. */
    public final int getNewItemCount() {
        int count = 0;
        for (String key : BADGE_KEYS) {
            if (preferences.getInt(key, 0) > 0) {
                count++;
            }
        }
        return count;
    }

    public final void setFeedbackUnreadMessageCount(int count) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putInt("feed_back", count);
        editor.commit();
    }
}
