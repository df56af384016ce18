package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The stop settings: stop after the screen locks (with its delay in seconds) and the floating
 * button, kept in one preferences file.
 */
public final class ConfigManager {
    public static AtomicBoolean reloadNeeded = new AtomicBoolean(false);

    private SharedPreferences prefs;
    private ConfigValue config;
    private ConfigState state;

    public static final class ConfigValue {
        public boolean enabled;
        public int lockDelay;
        public boolean lockScreen;
    }

    public static final class ConfigState {
        public boolean floatStat;
        public boolean onlyLauncher;
    }

    public ConfigManager(Context context) {
        prefs = context.getSharedPreferences("stop_config", Context.MODE_MULTI_PROCESS);
        load();
    }

    private void load() {
        config = new ConfigValue();
        config.enabled = prefs.getBoolean("lock_enabled", false);
        config.lockDelay = prefs.getInt("lock_delay", 60);
        config.lockScreen = prefs.getBoolean("lock_screen", false);
        state = new ConfigState();
        state.floatStat = prefs.getBoolean("float_stat", false);
        state.onlyLauncher = prefs.getBoolean("float_only_launcher", false);
    }

    public final ConfigValue getConfig() {
        return config;
    }

    public final ConfigState getState() {
        return state;
    }

    /**
     * Stores the recommended setup: stop the apps 60 s after the screen locks.
     */
    public final void save() {
        config.enabled = true;
        config.lockScreen = true;
        config.lockDelay = 60;
        store();
    }

    /**
     * Writes the values that getConfig() and getState() hold.
     */
    final void store() {
        prefs.edit().putBoolean("lock_enabled", config.enabled)
                .putInt("lock_delay", config.lockDelay)
                .putBoolean("lock_screen", config.lockScreen)
                .putBoolean("float_stat", state.floatStat)
                .putBoolean("float_only_launcher", state.onlyLauncher)
                .commit();
    }

    /**
     * Re-reads the stored values; a reload of the list is wanted while stopping after the screen
     * locks is on.
     */
    public final void refresh() {
        load();
        reloadNeeded.set(config.enabled);
    }

    /**
     * The online parameter under key, split on commas; empty when it is not set.
     */
    public static List<String> getStringList(Context context, String key) {
        List<String> list = new ArrayList<String>();
        String value = AnalyticsAgent.getConfigParam(context, key);
        if (value != null) {
            for (String item : value.split(",")) {
                if (item.trim().length() > 0) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
