package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The default white list, read from the asset default_whitelist.txt.
 */
public final class WhiteListChecker {
    static final String ASSET = "default_whitelist.txt";

    /**
     * Callers close this handle when they are done with the checker. The list is read from a text
     * asset into memory, so no database is opened and it stays null.
     */
    SQLiteDatabase db;
    private int version;
    private final Map<String, Integer> flags = new HashMap<String, Integer>();

    public WhiteListChecker(Context context) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
            boolean versionRead = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (!versionRead) {
                    version = Integer.parseInt(parts[0]);
                    versionRead = true;
                } else {
                    flags.put(parts[0], Integer.valueOf(parts[1]));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("default white list unreadable", e);
        }
    }

    public final int getVersion() {
        return version;
    }

    /**
     * The listed flags of a package (bit 1 white-listed by default, bit 2 invisible); a package the
     * list leaves out is white-listed by default when it is a system app.
     */
    public final int getFlags(String packageName, boolean isSystem) {
        Integer listed = flags.get(packageName);
        if (listed != null) {
            return listed;
        }
        return isSystem ? 1 : 0;
    }
}
