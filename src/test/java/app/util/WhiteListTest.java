/*
 * Robolectric tests of the white list: four fake packages are installed before each test, the list
 * is built either by starting MonitorService or by running WhiteListManager.InitTask directly, and
 * the tests then check the database tables, the stored version, and AppDataManager's running and
 * stop lists. tables() and version() each open their own DBHelper and release it before returning.
 * Background tasks run on the calling thread, and each test idles the main looper so posted
 * results and broadcasts land before it asserts.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.doradosec.taskmaster.activities.MainActivity;
import com.doradosec.taskmaster.dao.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {
    static final String GAME = "com.example.game", SYS = "com.example.sys",
            LAUNCHER = "com.android.launcher3", UI = "com.android.systemui";
    private Application app;

    /**
     * Installs Game (user app), Sys Tool (system, off the list), Launcher (listed 1) and System UI
     * (listed 3), and has AsyncTasks run at once.
     */
    static void installApps(Application app) {
        install(app, GAME, "Game", false);
        install(app, SYS, "Sys Tool", true);
        install(app, LAUNCHER, "Launcher", true);
        install(app, UI, "System UI", true);
        // Task bodies run at once on the calling thread, but callers still idle the main looper
        // before reading results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void install(Application app, String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only system apps get FLAG_SYSTEM; a user app such as Game gets no flags.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static void init(Context context) {
        // InitTask is an inner class, so it needs a WhiteListManager instance; the idle lets the
        // task's posted completion run.
        new WhiteListManager(context).new InitTask().execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApps(app);
    }

    /** package -> default flags, plus "+" for a checked custom row and "-" for an invisible one. */
    private String tables() {
        DBHelper db = new DBHelper(app);
        TreeMap<String, String> rows = new TreeMap<String, String>();
        for (CountItem item : db.getDefaultWhiteListDao().loadAll()) rows.put(item.label, "" + item.count);
        // A custom row with no default row for its package would read "null+".
        for (ToggleItem item : db.getCustomWhiteListDao().loadAll()) rows.put(item.label, rows.get(item.label) + (item.checked ? "+" : ""));
        // Invisible rows are keyed by their second field, not by a label.
        for (StringPair item : db.getInvisbleAppListDao().loadAll()) rows.put(item.second, rows.get(item.second) + "-");
        // Each read releases its helper, so a later call starts from a new DBHelper.
        db.destroyMainDb();
        return rows.toString();
    }

    private int version(Integer set) {
        DBHelper db = new DBHelper(app);
        // With null this only reads; with a number it writes that number and returns what is then
        // stored.
        if (set != null) db.setMainDBVersion(set);
        int version = db.getMainDBVersion();
        db.destroyMainDb();
        return version;
    }

    @Test
    public void monitorServiceFillsTablesOnFirstStartAndAddsInstalledPackages() {
        final List<String> finished = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent.getAction());
            }
        }, new IntentFilter("com.doradosec.utils.WhiteListUtil.init_finish"));
        // This is cleared first, so the assertion below proves that the service set it.
        MainActivity.isUpToDate = false;
        Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.size());
        assertTrue(MainActivity.isUpToDate);
        // For example, "com.android.systemui=3+-" means a default count of 3, a checked custom row
        // and an invisible row; Game has only a default row of 0.
        assertEquals("{com.android.launcher3=1+, com.android.systemui=3+-, com.doradosec.taskmaster=3+-, "
                + "com.example.game=0, com.example.sys=1+}", tables());

        install(app, "com.example.app", "New App", false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        shadowOf(Looper.getMainLooper()).idle();
        // The trailing comma requires exactly "0": no checked custom row and no invisible row for
        // the new package.
        assertTrue(tables().contains("com.example.app=0,"));
    }

    @Test
    public void anUpdateKeepsTheUsersChoice() {
        Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The user unchecks Launcher and checks Game before both packages are updated.
        new AppDataManager(app).removeWhiteListApp(LAUNCHER, "Launcher");
        new AppDataManager(app).addWhiteListApp(GAME, "Game");
        for (String pkg : new String[]{LAUNCHER, GAME}) {
            // Each package gets an ADDED broadcast with EXTRA_REPLACING and then a REPLACED
            // broadcast.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                    .putExtra(Intent.EXTRA_REPLACING, true));
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Launcher keeps 1 without "+", and Game keeps its "+", so neither update resets the
        // user's choice.
        assertTrue(tables().startsWith("{com.android.launcher3=1, ") && tables().contains(GAME + "=0+,"));
    }

    @Test
    public void initRebuildsWhenTablesAreEmptyOrTheListVersionChangedAndKeepsUserChoices() {
        int list = new WhiteListChecker(app).getVersion();
        init(app);
        // The stored version is the list version shifted left by 8 bits; with a list version of 2
        // it would be 512.
        assertEquals(list << 8, version(null));
        new AppDataManager(app).removeWhiteListApp(LAUNCHER, "Launcher");
        DBHelper db = new DBHelper(app);
        db.getDefaultWhiteListDao().deleteByKey(GAME);
        db.destroyMainDb();

        // Only the low byte changes (+5), so init keeps the tables: Launcher stays unchecked and
        // Game's deleted default row stays gone.
        version((list << 8) + 5);
        init(app);
        assertEquals((list << 8) + 5, version(null));
        assertTrue(tables().startsWith("{com.android.launcher3=1, ") && !tables().contains(GAME + "=0"));

        // The shifted list version now differs, so init rebuilds the rows, bringing Game's row
        // back, keeps Launcher unchecked, and resets the version to list << 8.
        version((list + 2) << 8);
        init(app);
        assertEquals(list << 8, version(null));
        assertTrue(tables().startsWith("{com.android.launcher3=1, ") && tables().contains(GAME + "=0"));

        db = new DBHelper(app);
        // An empty default table forces a rebuild even though the version, low byte 7 included, is
        // left as it was.
        db.getDefaultWhiteListDao().deleteAll();
        db.destroyMainDb();
        version((list << 8) + 7);
        init(app);
        assertEquals((list << 8) + 7, version(null));
        assertTrue(tables().contains(GAME + "=0"));
    }

    private static RunningAppProcessInfo process(int pid, String pkg) {
        return new RunningAppProcessInfo(pkg, pid, new String[]{pkg});
    }

    @Test
    public void runningAppsLeaveOutInvisibleAndThisAppAndStopListLeavesOutWhiteListed() {
        init(app);
        RunningAppProcessInfo sys = process(5, SYS);
        // The Sys Tool process is marked as in use through pid 1, which is Game's process.
        sys.importanceReasonCode = RunningAppProcessInfo.REASON_SERVICE_IN_USE;
        sys.importanceReasonPid = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process(1, GAME), process(2, LAUNCHER), process(3, UI), process(4, app.getPackageName()), sys));
        AppDataManager manager = new AppDataManager(app);
        List<AppInfo> running = manager.getRunningApps(true);
        // System UI (invisible) and this app's own process are left out of the result.
        assertEquals("[Game, Launcher, Sys Tool]", titles(running));
        assertEquals(3, manager.runningCount);
        // Index 2 is Sys Tool, whose first key is Game, the package using it, with rank 1; Game
        // itself has no keys.
        assertEquals(GAME, running.get(2).keys[0]);
        assertEquals(1, (int) running.get(2).rank);
        assertNull(running.get(0).keys);
        // Launcher and Sys Tool are white-listed by default, so they are dropped; once Sys Tool is
        // removed from the list, it is returned again.
        assertEquals("[Game]", titles(manager.filterStopList(running)));
        manager.removeWhiteListApp(SYS, "Sys Tool");
        assertEquals("[Game, Sys Tool]", titles(manager.filterStopList(running)));
    }

    static String titles(List<?> apps) {
        List<String> titles = new ArrayList<String>();
        for (Object app : apps) titles.add(((AppInfo) app).title);
        return titles.toString();
    }
}
