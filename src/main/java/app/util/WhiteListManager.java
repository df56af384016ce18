/*
 * Maintains three whitelist tables, default, custom and invisible, from installed apps and the
 * flag values WhiteListChecker returns for each package. InitTask, in the background, either keeps
 * a default table that already holds rows at the checker's version or rebuilds it, copies missing
 * rows to the custom table and records invisible apps; either way it broadcasts init_finish and
 * marks MainActivity up to date. The 1 bit of an entry's flags sets its custom checked state, and
 * the 2 bit adds it to the invisible table. Methods that open a DBHelper call destroyMainDb on it
 * once their work is done.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.doradosec.taskmaster.activities.MainActivity;
import com.doradosec.taskmaster.dao.CustomWhiteListDao;
import com.doradosec.taskmaster.dao.DBHelper;
import com.doradosec.taskmaster.dao.DefaultWhiteListDao;
import com.doradosec.taskmaster.dao.InvisbleAppListDao;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WhiteListManager {
    Context context;
    private PackageManager packageManager;
    /**
     * Created by whichever method first needs installed apps or a refresh, and reused afterwards.
     */
    AppDataManager appLoader;
    /**
     * Cached checker for toDefaultEntry; InitTask and updateInvisibleApps use their own instances.
     */
    private WhiteListChecker whiteListChecker;

    /**
     * Set when InitTask rebuilds the default table; nothing here clears it, so every later
     * InitTask run on this manager also refreshes the app loader.
     */
    boolean dirty = false;

    /**
     * Runs runInit on a background thread against the enclosing manager, whose fields it reads and
     * updates.
     */
    public final class InitTask extends AsyncTask<Void,Void,Boolean> {

        private WhiteListManager owner;

        public InitTask() {
            owner = WhiteListManager.this;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return runInit();
        }

        private Boolean runInit() {
            DBHelper dbHelper = new DBHelper(owner.context, true);
            DefaultWhiteListDao defaultDao = dbHelper.getDefaultWhiteListDao();
            QueryBuilder<CountItem> queryBuilder = defaultDao.queryBuilder();
            List<CountItem> entries;
            WhiteListChecker whiteListChecker = new WhiteListChecker(owner.context);
            int defaultVersion = dbHelper.getMainDBVersion();
            int initVersion = whiteListChecker.getVersion();
            // Skips the rebuild when the default table has rows and the stored version's bits
            // above the low byte equal the checker's version: with checker version 3, a stored 800
            // gives 800 >> 8 = 3 and skips, while 1024 gives 4 and rebuilds.
            if ( queryBuilder.buildCount().count() > 0 && defaultVersion >> 8 == initVersion ) {
                dbHelper.destroyMainDb();
            } else {
                // Marking dirty here makes the end of this run refresh the loader.
                owner.dirty = true;
                if (null != owner.appLoader) {
                    // The list read below is the static AppDataManager.installedApps, so load()
                    // runs first.
                    owner.appLoader.load();
                } else {
                    owner.appLoader = new AppDataManager(owner.context);
                    owner.appLoader.load();
                }
                List<ApplicationInfo> packages = AppDataManager.installedApps;
                entries = new ArrayList<CountItem>();
                for (ApplicationInfo entry : packages) {
                    entries.add(owner.toDefaultEntry(entry));
                }

                if (!entries.isEmpty()) {
                    try {
                        // A failed batch is swallowed, and the version update and custom sync
                        // still run.
                        defaultDao.insertOrReplaceInTx(entries);
                    } catch (Exception ignore){
                        ignore.getMessage();
                    }

                }
                // The stored version is reset only outside init<<8 .. ((init+1)<<8) - 1, so its low
                // byte survives otherwise. For example, with init 3 the range is 768..1023: 800 is
                // kept, and 700 and 1024 become 768.
                if (
                    defaultVersion < initVersion << 8 ||
                    defaultVersion >= (initVersion + 1) << 8
                    ) {
                    dbHelper.setMainDBVersion(initVersion << 8);
                }
                dbHelper.destroyMainDb();
                // The checker's database is closed and nulled once its flags are no longer needed.
                if (whiteListChecker.db != null) {
                    whiteListChecker.db.close();
                    whiteListChecker.db = null;
                }
                // Custom rows are synced only after the default table is written, since they are
                // copied from it.
                owner.syncDefaultToCustom();
                owner.updateInvisibleApps();
            }

            if (owner.dirty) {
                if (null != owner.appLoader) {
                    owner.appLoader.refresh();
                } else {
                    owner.appLoader = new AppDataManager(owner.context);
                    owner.appLoader.refresh();
                }
            }
            // Sent on every completed run, rebuilt or not, through LocalBroadcastManager, so only
            // this process receives it.
            Intent intent = new Intent("com.doradosec.utils.WhiteListUtil.init_finish");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            MainActivity.isUpToDate = true;

            return true;
        }
    }

    public WhiteListManager() {
        //do nothing
    }

    public WhiteListManager(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Adds the provided app to the default and custom whitelist tables.
     * @param application The AppInfo object representing the package
     * @return true if entry successfully added, false otherwise
     */
    public final boolean saveWhiteListApp(AppInfo application) {
        DBHelper dbHelper = new DBHelper(context);
        DefaultWhiteListDao defaultDao = dbHelper.getDefaultWhiteListDao();
        CustomWhiteListDao customDao = dbHelper.getCustomWhiteListDao();
        // The default entry is built first and the custom entry is derived from its flags, so both
        // tables agree on the checked state.
        CountItem whiteListEntry = toDefaultEntry(application);
        try {
            defaultDao.insertOrReplace(whiteListEntry);
            customDao.insertOrReplace(toCustomEntry(whiteListEntry));
            // Only entries whose flags have the 2 bit also get an invisible-table row; for example
            // flags 3 writes all three tables.
            if ( (whiteListEntry.count & 2) != 0 ) {
                InvisbleAppListDao invisbleAppListDao = dbHelper.getInvisbleAppListDao();
                invisbleAppListDao.insertOrReplace(toInvisibleEntry(application));
            }
        } catch (Exception ignore) {
            // Any failure returns false, but rows written before it stay; finally still calls
            // destroyMainDb, and no refresh happens.
            ignore.getMessage();
            return false;
        } finally {
            dbHelper.destroyMainDb();
        }
        // The loader is refreshed only after a successful save.
        if (null != this.appLoader) {
            this.appLoader.refresh();
        } else {
            this.appLoader = new AppDataManager(context);
            this.appLoader.refresh();
        }

        return true;
    }

    public final void syncDefaultToCustom() {
        DBHelper dbHelper = new DBHelper(context, true);
        DefaultWhiteListDao defaultDao = dbHelper.getDefaultWhiteListDao();
        CustomWhiteListDao customDao = dbHelper.getCustomWhiteListDao();
        // Reads every default row; forCurrentThread gives a query instance usable on the calling
        // thread.
        Query<CountItem> query = defaultDao.queryBuilder().build().forCurrentThread();
        Iterator iterator = new ResultIterator(query, 0, true);
        List<ToggleItem> entries = new ArrayList<ToggleItem>();
        while (iterator.hasNext()) {
            CountItem dbEntry = (CountItem) iterator.next();
            // Counts custom rows with this package name, so only apps missing from the custom
            // table are added and existing custom rows are left as they are.
            if ( customDao.queryBuilder().where(
                    new WhereCondition.PropertyCondition(
                            CustomWhiteListDao.Properties.PkgName,
                            "=?",
                            dbEntry.label)
            ).buildCount().count() < 1 ) {
                entries.add(toCustomEntry(dbEntry));
            }
        }
        if (!entries.isEmpty()) {
            try {
                // All new rows go in one transaction, and a failure there is swallowed.
                customDao.insertOrReplaceInTx(entries);
            } catch (Exception ignore) {
                ignore.getMessage();
            }
        }
        dbHelper.destroyMainDb();
    }

    public final void updateInvisibleApps() {
        DBHelper dbHelper = new DBHelper(context, true);
        InvisbleAppListDao invisbleAppListDao = dbHelper.getInvisbleAppListDao();
        // A fresh checker is used rather than the cached one, and its database is closed at the
        // end.
        WhiteListChecker checker = new WhiteListChecker(context);
        if (null != this.appLoader) {
            this.appLoader.load();
        } else {
            this.appLoader = new AppDataManager(context);
            this.appLoader.load();
        }
        List<ApplicationInfo> packages = AppDataManager.installedApps;
        List<StringPair> entries = new ArrayList<StringPair>();
        for (ApplicationInfo app : packages) {
            // The system flag passed to the checker comes from ApplicationInfo.FLAG_SYSTEM.
            int flags = checker.getFlags(app.packageName, (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if ((flags & 2) != 0) {
                entries.add(toInvisibleEntry(app));
            }
        }
        // Rows are only inserted or replaced; apps no longer flagged are not removed here.
        if (!entries.isEmpty()) {
            try {
                invisbleAppListDao.insertOrReplaceInTx(entries);
            } catch (Exception ignore){
                ignore.getMessage();
            }
        }
        dbHelper.destroyMainDb();
        if (checker.db != null) {
            checker.db.close();
            checker.db = null;
        }
    }

    final CountItem toDefaultEntry(Object input) {
        CountItem entry = new CountItem();

        // ApplicationInfo supplies label, package name and system flag; for AppInfo, subtitle
        // serves as the package name and the 1 bit of rank as the system flag.
        if (input instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) input;
            // Uses packageManager, so this path needs the context constructor.
            entry.title = packageManager.getApplicationLabel(info).toString();
            entry.label = info.packageName;
            WhiteListChecker checker;
            // The checker is created once and cached for later calls.
            if (null != whiteListChecker) {
                checker = whiteListChecker;
            } else {
                whiteListChecker = new WhiteListChecker(context);
                checker = whiteListChecker;
            }
            entry.count = checker.getFlags(info.packageName,
                    ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
        } else if (input instanceof AppInfo){
            AppInfo info = (AppInfo) input;
            entry.title = info.title;
            entry.label = info.subtitle;
            WhiteListChecker checker;
            if (null != whiteListChecker) {
                checker = whiteListChecker;
            } else {
                whiteListChecker = new WhiteListChecker(context);
                checker = whiteListChecker;
            }
            entry.count = checker.getFlags(info.subtitle, ((info.rank & 1) != 0));
        }

        // Any other input type yields a CountItem with default fields.
        return entry;
    }

    /**
     * Returns the package names, stored in second, of every invisible row.
     */
    public final ArrayList getInvisiblePackages() {
        DBHelper dbHelper = new DBHelper(this.context);
        InvisbleAppListDao invisbleAppListDao = dbHelper.getInvisbleAppListDao();
        QueryBuilder<StringPair> queryBuilder = invisbleAppListDao.queryBuilder();
        ArrayList<String> pkgNames = new ArrayList<>();
        for (StringPair aResult : queryBuilder.build().list()) {
            pkgNames.add(aResult.second);
        }
        dbHelper.destroyMainDb();
        return pkgNames;
    }

    private StringPair toInvisibleEntry(Object input) {
        StringPair entry = new StringPair();

        if (input instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) input;
            entry.first = packageManager.getApplicationLabel(info).toString();
            entry.second = info.packageName;
        } else if (input instanceof AppInfo){
            AppInfo info = (AppInfo) input;
            entry.first = info.title;
            entry.second = info.subtitle;
        }

        return entry;
    }

    /**
     * Checked mirrors the 1 bit of the default entry's flags: count 3 or 1 gives true, 2 or 0
     * gives false.
     */
    private static ToggleItem toCustomEntry(CountItem input) {
        ToggleItem entry = new ToggleItem();

        entry.title = input.title;
        entry.label = input.label;
        if ( (input.count & 1) != 0 ) {
            entry.checked = true;
        } else {
            entry.checked = false;
        }

        return entry;
    }

    /**
     * Reports this app's received and sent bytes since the previous call, or null on the first
     * call, on non-positive counters or deltas, or on any failure.
     */
    public static TrafficDelta readTrafficDelta(Context context) {
        try {
            TrafficDelta delta = new TrafficDelta();
            // TrafficStats is reached by reflection; getUidRxBytes and getUidTxBytes both take the
            // uid as an int.
            Class<?> clazz = Class.forName("android.net.TrafficStats");

            Method methodRx = clazz.getMethod("getUidRxBytes",
                    new Class[]{Integer.TYPE});
            Method methodTx = clazz.getMethod("getUidTxBytes",
                    new Class[]{Integer.TYPE});
            int uid = context.getApplicationInfo().uid;
            long[] stats;
            if (uid == -1) {
                stats = null;
            } else {
                stats = new long[]{
                        (long) methodRx.invoke(null, uid),
                        (long) methodTx.invoke(null, uid)};
            }
            if (!(stats[0] > 0 && stats[1] > 0)) {
                return null;
            }
            SharedPreferences storage = Preferences.Accessor.getPreferences(context);
            // -1 marks a missing baseline.
            long savedTx = storage.getLong("uptr", -1);
            long savedRx = storage.getLong("dntr", -1);
            // The new totals are stored before the checks below, so every call that gets this far
            // resets the baseline even when it returns null.
            storage.edit()
                    .putLong("uptr", stats[1])
                    .putLong("dntr", stats[0])
                    .commit();
            if (!(savedTx > 0 && savedRx > 0)) {
                return null;
            }
            // Example: saved rx 1000 and tx 400, now rx 1500 and tx 700, gives rx 500 and tx 300
            // with flags 3; a counter that fell below its saved value gives null.
            stats[0] -= savedRx;
            stats[1] -= savedTx;
            if (!(stats[0] > 0 && stats[1] > 0)) {
                return null;
            }
            // Deltas are narrowed to int; flag 2 marks rx as set and flag 1 marks tx.
            delta.rxBytes = (int) stats[0];
            delta.flags |= 2;
            delta.txBytes = (int) stats[1];
            delta.flags |= 1;
            return delta;

        } catch (Exception e) {
            // Reflection errors and any other exception all end here with null.
            StackTraceLogger.noOpReset();
            return null;
        }
    }

}
