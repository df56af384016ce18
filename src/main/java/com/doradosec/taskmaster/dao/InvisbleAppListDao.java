/*
 * Maps StringPair objects to the two-column INVISIBLE_APP_LIST table for greenDAO, keyed by the
 * package name in second, with the app name in first. Properties, createTable, bindValues and
 * readEntity share that column order.
 */
package com.doradosec.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.util.StringPair;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The apps left off every list (StringPair: first = label, second = package name).
 */
public class InvisbleAppListDao extends AbstractDao<StringPair, String> {

    public static final String TABLENAME = "INVISIBLE_APP_LIST";

    public static class Properties {
        public final static Property AppName = new Property(0, String.class, "first", false, "APP_NAME");
        /**
         * Ordinal 1 is the key column: bound at index 2, and read at offset + 1 by readKey and
         * readEntity.
         */
        public final static Property PkgName = new Property(1, String.class, "second", true, "PKG_NAME");
    }

    public InvisbleAppListDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Has no third column, unlike the two white-list tables; DBHelper calls this with true on
        // each open.
        db.execSQL("CREATE TABLE " + constraint + "'INVISIBLE_APP_LIST' (" +
                "'APP_NAME' TEXT," +
                "'PKG_NAME' TEXT PRIMARY KEY NOT NULL );");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StringPair entity) {
        // Clearing drops the last row's bindings, so a null first is stored as NULL.
        stmt.clearBindings();
        if (entity.first != null) {
            stmt.bindString(1, entity.first);
        }
        // second is the NOT NULL primary key; bindString rejects a null value.
        stmt.bindString(2, entity.second);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 1);
    }

    @Override
    protected StringPair readEntity(Cursor cursor, int offset) {
        StringPair entity = new StringPair();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, StringPair entity, int offset) {
        // Only the name may be NULL; the key column never is.
        entity.first = cursor.isNull(offset) ? null : cursor.getString(offset);
        entity.second = cursor.getString(offset + 1);
    }

    @Override
    protected String updateKeyAfterInsert(StringPair entity, long rowId) {
        // The key stays the package name, whatever row id SQLite assigns.
        return entity.second;
    }

    @Override
    protected String getKey(StringPair entity) {
        return entity != null ? entity.second : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
