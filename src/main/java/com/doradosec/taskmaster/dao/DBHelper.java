package com.doradosec.taskmaster.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Opens the white-list database and its three DAOs. The database's user version holds the version
 * of the default list the tables were last filled from.
 */
public class DBHelper {
    private static final String DB_NAME = "whitelist.db";

    private final SQLiteDatabase db;
    private final DefaultWhiteListDao defaultWhiteListDao;
    private final CustomWhiteListDao customWhiteListDao;
    private final InvisbleAppListDao invisbleAppListDao;

    public DBHelper(Context context) {
        this(context, false);
    }

    /**
     * Both forms open the database for reading and writing: saveWhiteListApp writes through the
     * one-argument form too.
     */
    public DBHelper(Context context, boolean writable) {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        DefaultWhiteListDao.createTable(db, true);
        CustomWhiteListDao.createTable(db, true);
        InvisbleAppListDao.createTable(db, true);
        defaultWhiteListDao = new DefaultWhiteListDao(new DaoConfig(db, DefaultWhiteListDao.class));
        customWhiteListDao = new CustomWhiteListDao(new DaoConfig(db, CustomWhiteListDao.class));
        invisbleAppListDao = new InvisbleAppListDao(new DaoConfig(db, InvisbleAppListDao.class));
    }

    public DefaultWhiteListDao getDefaultWhiteListDao() {
        return defaultWhiteListDao;
    }

    public CustomWhiteListDao getCustomWhiteListDao() {
        return customWhiteListDao;
    }

    public InvisbleAppListDao getInvisbleAppListDao() {
        return invisbleAppListDao;
    }

    public int getMainDBVersion() {
        return db.getVersion();
    }

    public void setMainDBVersion(int version) {
        db.setVersion(version);
    }

    /** Closes the database; the DAOs are unusable afterwards. */
    public void destroyMainDb() {
        db.close();
    }
}
