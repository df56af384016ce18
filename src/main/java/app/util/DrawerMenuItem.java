/*
 * Builds the fixed drawer menu, with each entry's badge count read from stored preferences.
 */
package app.util;

import java.util.ArrayList;

/**
 * A drawer menu entry; type is what BatteryFragment's click handler opens, badge the count
 * stored for it in PrefsEditor.
 */
public final class DrawerMenuItem extends IconItem {
    public int type;
    public int badge;

    public static ArrayList createList(ActivityRef activity) {
        PrefsEditor prefs = new PrefsEditor(activity);
        ArrayList list = new ArrayList();
        // Types run 0 to 5 in list order. help has no badge key, so its badge stays 0.
        list.add(create(activity, prefs, 0, "fa-cog", R.string.menu_settings, "func_setting"));
        list.add(create(activity, prefs, 1, "fa-list", R.string.menu_ignore_list, "ignore_list"));
        list.add(create(activity, prefs, 2, "fa-refresh", R.string.menu_check_update, "update"));
        list.add(create(activity, prefs, 3, "fa-question", R.string.menu_help, null));
        list.add(create(activity, prefs, 4, "fa-envelope", R.string.feedback, "feed_back"));
        list.add(create(activity, prefs, 5, "fa-info", R.string.about_title, "about"));
        return list;
    }

    private static DrawerMenuItem create(ActivityRef activity, PrefsEditor prefs, int type, String iconCode,
            int label, String badgeKey) {
        DrawerMenuItem item = new DrawerMenuItem();
        item.type = type;
        item.iconCode = iconCode;
        item.label = activity.getString(label);
        // A key that was never stored reads as 0. badgeCount is set to the same value as badge.
        item.badge = badgeKey == null ? 0 : prefs.preferences.getInt(badgeKey, 0);
        item.badgeCount = item.badge;
        return item;
    }
}
