/*
 * Maps ToggleItem objects to the CUSTOM_WHITE_LIST table for greenDAO, with the package name as
 * the key. Properties, createTable, bindValues and readEntity all use the same column order: app
 * name, package name, checked flag. bindValues fills insert and update statements, and readEntity
 * and readKey read rows back starting at a cursor offset.
 */
package com.doradosec.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.util.ToggleItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The user's white list: one row per app (ToggleItem: title = label, label = package name,
 * checked = white-listed).
 */
public class CustomWhiteListDao extends AbstractDao<ToggleItem, String> {

    public static final String TABLENAME = "CUSTOM_WHITE_LIST";

    public static class Properties {
        /**
         * Ordinals 0–2 are the column positions: bindValues uses them plus one and readEntity adds
         * them to the offset, so all three must change together.
         */
        public final static Property AppName = new Property(0, String.class, "title", false, "APP_NAME");
        public final static Property PkgName = new Property(1, String.class, "label", true, "PKG_NAME");
        public final static Property Checked = new Property(2, Boolean.class, "checked", false, "CHECKED");
    }

    public CustomWhiteListDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DBHelper passes true, so opening an existing database leaves the table and its rows
        // alone.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOM_WHITE_LIST' (" +
                "'APP_NAME' TEXT," +
                "'PKG_NAME' TEXT PRIMARY KEY NOT NULL ," +
                "'CHECKED' INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ToggleItem entity) {
        // The statement is reused; clearing it first makes a null title or checked flag store NULL
        // and not the previous entity's value.
        stmt.clearBindings();
        if (entity.title != null) {
            stmt.bindString(1, entity.title);
        }
        // Bound without a null check: label is the NOT NULL key, and bindString rejects null.
        stmt.bindString(2, entity.label);
        if (entity.checked != null) {
            stmt.bindLong(3, entity.checked ? 1L : 0L);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 1);
    }

    @Override
    protected ToggleItem readEntity(Cursor cursor, int offset) {
        ToggleItem entity = new ToggleItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ToggleItem entity, int offset) {
        entity.title = cursor.isNull(offset) ? null : cursor.getString(offset);
        entity.label = cursor.getString(offset + 1);
        // A NULL column stays null and does not become false, so an unset flag can be told apart;
        // any non-zero value reads as true.
        entity.checked = cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0;
    }

    @Override
    protected String updateKeyAfterInsert(ToggleItem entity, long rowId) {
        // The key is the package name, not the SQLite row id.
        return entity.label;
    }

    @Override
    protected String getKey(ToggleItem entity) {
        return entity != null ? entity.label : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
