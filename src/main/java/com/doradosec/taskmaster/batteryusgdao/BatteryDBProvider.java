/*
 * Stores battery usage rows in one SQLite table, each written and read back in the order of
 * AppInfo's nine constructor arguments. updateBatteryUsgRecord writes a batch in one transaction.
 * loadBatteryUsgRecords returns samples in a time range, loadShares returns the subtitle-to-flags
 * map of the newest summary, and truncateBatteryUsgRecord drops rows older than the window.
 * Samples and summaries share the table and differ only in priority.
 */
package com.doradosec.taskmaster.batteryusgdao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppInfo;

/**
 * The battery usage table: one row per AppInfo, a column for each argument of its nine-argument
 * constructor. Priority 0 rows are usage samples, priority 1 rows summaries (see BatteryUsageTracker).
 */
public class BatteryDBProvider extends SQLiteOpenHelper {
    private static final String TABLE = "battery_usage";
    /** How long records are kept: the 23 hours a summary covers. */
    private static final long WINDOW = 82800000L;

    public BatteryDBProvider(Context context) {
        // Database file name and schema version; onCreate builds the table only when the file is
        // new.
        super(context, "battery_usage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER,"
                + " status INTEGER, flags INTEGER, title TEXT, subtitle TEXT, start_time INTEGER,"
                + " end_time INTEGER, duration INTEGER, rank INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateBatteryUsgRecord(List<AppInfo> records) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows go in one transaction: if an insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch is rolled back. An empty list commits
        // nothing.
        db.beginTransaction();
        try {
            for (AppInfo record : records) {
                ContentValues values = new ContentValues();
                values.put("priority", record.priority);
                values.put("status", record.status);
                values.put("flags", record.flags);
                values.put("title", record.title);
                values.put("subtitle", record.subtitle);
                values.put("start_time", record.startTime);
                values.put("end_time", record.endTime);
                values.put("duration", record.duration);
                values.put("rank", record.rank);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The usage samples that ended in (from, to]. */
    public List<AppInfo> loadBatteryUsgRecords(long from, long to) {
        List<AppInfo> records = new ArrayList<>();
        // Columns are read back by index 0 to 8, so their order must match AppInfo's constructor.
        // Example: from 1000 and to 2000 return a sample ending at 2000 but not one ending at
        // 1000, so back-to-back ranges never count a sample twice.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"priority", "status", "flags", "title",
                "subtitle", "start_time", "end_time", "duration", "rank"},
                "priority = 0 AND end_time > ? AND end_time <= ?",
                new String[]{String.valueOf(from), String.valueOf(to)}, null, null, null);
        try {
            while (c.moveToNext()) {
                records.add(new AppInfo(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4),
                        c.getLong(5), c.getLong(6), c.getLong(7), c.getInt(8)));
            }
        } finally {
            // Closed in finally, so an exception while building AppInfo objects does not leak the
            // cursor.
            c.close();
        }
        return records;
    }

    /** Removes the records that ended before the window. */
    public void truncateBatteryUsgRecord() {
        // Deletes samples and summaries alike. Example: at now = 100,000,000 the cutoff is
        // 17,200,000, and every row that ended before it goes.
        getWritableDatabase().delete(TABLE, "end_time < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - WINDOW)});
    }

    /** Latest share of battery use per package, in hundredths of a percent. */
    public Map<String, Integer> loadShares() {
        Map<String, Integer> shares = new HashMap<>();
        // Only summary rows stamped with the newest summary end_time count. With no summary rows
        // the subquery yields NULL, the comparison is never true, and the map comes back empty. A
        // value of 1250 reads as 12.5%.
        Cursor c = getReadableDatabase().rawQuery("SELECT subtitle, flags FROM " + TABLE
                + " WHERE priority = 1 AND end_time = (SELECT MAX(end_time) FROM " + TABLE
                + " WHERE priority = 1)", null);
        try {
            while (c.moveToNext()) {
                // If two of the newest rows share a subtitle, the one read last wins.
                shares.put(c.getString(0), c.getInt(1));
            }
        } finally {
            c.close();
        }
        return shares;
    }

    public void closeDBHelper() {
        // Closes the helper's cached database; a later getReadableDatabase or getWritableDatabase
        // call opens it again.
        close();
    }
}
