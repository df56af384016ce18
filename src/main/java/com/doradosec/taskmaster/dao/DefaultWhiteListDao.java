/*
 * Maps CountItem objects to the DEFAULT_WHITE_LIST table for greenDAO, keyed by package name, with
 * the app name and an integer flags value in the other columns. The same column order runs through
 * Properties, createTable, bindValues and readEntity. bindValues fills statements before an insert
 * or update, and readEntity rebuilds an item from a cursor row starting at the given offset.
 */
package com.doradosec.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.util.CountItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The default white list: one row per installed app with the default list's flags (CountItem:
 * title = label, label = package name, count = flags).
 */
public class DefaultWhiteListDao extends AbstractDao<CountItem, String> {

    public static final String TABLENAME = "DEFAULT_WHITE_LIST";

    public static class Properties {
        public final static Property AppName = new Property(0, String.class, "title", false, "APP_NAME");
        public final static Property PkgName = new Property(1, String.class, "label", true, "PKG_NAME");
        /**
         * The flags live in CountItem's count field; ordinal 2 is the third column, bound at index
         * 3 and read at offset + 2.
         */
        public final static Property Flags = new Property(2, Integer.class, "count", false, "FLAGS");
    }

    public DefaultWhiteListDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DBHelper calls this with true on every open, so an existing table and its rows survive.
        db.execSQL("CREATE TABLE " + constraint + "'DEFAULT_WHITE_LIST' (" +
                "'APP_NAME' TEXT," +
                "'PKG_NAME' TEXT PRIMARY KEY NOT NULL ," +
                "'FLAGS' INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CountItem entity) {
        // Clearing the reused statement lets a null title or count go in as NULL and not as the
        // previous row's value.
        stmt.clearBindings();
        if (entity.title != null) {
            stmt.bindString(1, entity.title);
        }
        // The package name is the primary key and must not be null; bindString rejects null.
        stmt.bindString(2, entity.label);
        if (entity.count != null) {
            // The Integer is widened to a long for binding.
            stmt.bindLong(3, entity.count);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 1);
    }

    @Override
    protected CountItem readEntity(Cursor cursor, int offset) {
        CountItem entity = new CountItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CountItem entity, int offset) {
        entity.title = cursor.isNull(offset) ? null : cursor.getString(offset);
        entity.label = cursor.getString(offset + 1);
        // A NULL column gives a null count, not 0.
        entity.count = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
    }

    @Override
    protected String updateKeyAfterInsert(CountItem entity, long rowId) {
        // Returns the package name as the key; the row id is ignored.
        return entity.label;
    }

    @Override
    protected String getKey(CountItem entity) {
        return entity != null ? entity.label : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
