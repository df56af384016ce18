/*
 * Exercises the main screen under Robolectric. setUp seeds the start-state preferences so the
 * activity goes straight to its main view, and posts a sticky battery broadcast at half charge. It
 * also installs three packages that all run and puts the third on the white list before building
 * the activity. Tests then reach into the stoppable-app list, the battery fragment, the drawer,
 * the pager and the start routing, idling the main looper after each action so posted work runs
 * before the asserts.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.doradosec.taskmaster.activities.KillAppActivity;
import com.doradosec.taskmaster.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * Kept so tests can drive pause, resume and new intents on the same activity that main points
     * to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks the guide as seen and setup as done; firstScreen shows that clearing these keys
        // routes the activity to the guide or to setup instead.
        app.getSharedPreferences("firstStartState", 0).edit()
                .putInt("guide_version", 1).putBoolean("isUnconfig", false).commit();
        // Sticky, so the activity still receives it when it registers later; level 50 of scale 100
        // is what the first test reads as 12 hours 00 minutes.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        install("com.a", "Alpha");
        install("com.b", "Beta");
        install("com.c", "Gamma");
        // All three packages run, but com.c is white-listed next, so the list shows two rows:
        // Alpha and Beta.
        run("com.a", "com.b", "com.c");
        new AppDataManager(app).addWhiteListApp("com.c", "Gamma");
        // A static field keeps its value between tests, so any click time left by an earlier test
        // is cleared here.
        AppItemAdapter.lastClickTime = 0L;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the list load and posted UI work finish before any test reads views.
        idle(400);
    }

    @After
    public void tearDown() {
        // Leaves no receiver of this screen in the process-wide LocalBroadcastManager.
        controller.pause().stop().destroy();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void run(String... pkgs) {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            // Each package gets its own process and a distinct pid counted up from 100.
            processes.add(new RunningAppProcessInfo(pkgs[i], 100 + i, new String[]{pkgs[i]}));
        }
        // Replaces the process list the shadow ActivityManager reports, so calling run again
        // mid-test changes what the next list reload sees.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.process_list);
    }

    @Test
    public void showsTimeLeftAndTheStoppableAppsAndStopsTheSelectedOnes() {
        View battery = main.findViewById(R.id.hours).getRootView();
        assertEquals("12", text(battery, R.id.hours));
        assertEquals("00", text(battery, R.id.minutes));
        assertEquals(2, list().getCount());
        // Rows start ticked: clicking row 0's box leaves it unchecked while row 1 stays checked,
        // so only com.b reaches the stop screen.
        View row = list().getChildAt(0);
        assertEquals("Alpha", text(row, R.id.app_name_text));
        assertEquals("0M", text(row, R.id.app_size_text));
        assertEquals("Beta", text(list().getChildAt(1), R.id.app_name_text));

        row.findViewById(R.id.check_select).performClick();
        idle(400);
        assertFalse(((CheckBox) list().getChildAt(0).findViewById(R.id.check_select)).isChecked());
        assertTrue(((CheckBox) list().getChildAt(1).findViewById(R.id.check_select)).isChecked());

        list().getChildAt(1).findViewById(R.id.click_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Beta", text(dialog.getWindow().getDecorView(), R.id.dialog_title_text));
        assertEquals("0.0%", text(dialog.getWindow().getDecorView(), R.id.detail_percent));
        assertEquals("0M", text(dialog.getWindow().getDecorView(), R.id.detail_size));
        dialog.dismiss();

        // Stop hands the ticked package names to KillAppActivity in a string-list extra.
        main.findViewById(R.id.stop_button).performClick();
        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals(KillAppActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(Arrays.asList("com.b"), stop.getStringArrayListExtra("com.doradosec.taskmaster.stop_list"));
    }

    @Test
    public void stopWithNothingTickedLeavesTheScreenAsItWas() {
        // Unticks both rows, which start ticked, idling after each click as the first test does.
        for (int i = 0; i < 2; i++) {
            list().getChildAt(i).findViewById(R.id.check_select).performClick();
            idle(400);
        }
        main.findViewById(R.id.stop_button).performClick();
        // With no row ticked, Stop starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A pause and resume must not tick the rows again.
        controller.pause().resume();
        assertFalse(((CheckBox) list().getChildAt(1).findViewById(R.id.check_select)).isChecked());
    }

    @Test
    public void addedMinutesShowAndCountIntoTheTimeLeft() {
        // Adds 5.0 minutes by broadcast; after 3000 ms of idling the badge reads +5 and the minute
        // field goes from 00 to 05.
        main.sendBroadcast(new Intent("com.doradosec.taskmaster.battery-life-increase")
                .putExtra("com.doradosec.taskmaster.battery-left-inc-minutes", 5.0));
        idle(3000);
        View battery = main.findViewById(R.id.hours).getRootView();
        assertEquals("+5", text(battery, R.id.added_minutes));
        assertEquals("05", text(battery, R.id.minutes));
    }

    @Test
    public void addedMinutesCountWhenTheViewIsGoneBeforeTheirAnimationEnds() {
        BatteryFragment battery = (BatteryFragment) main.getSupportFragmentManager().findFragmentById(R.id.battery_container);
        // Sets the pending minutes directly, removes the view, then ends the animation by hand
        // with a null animation: the 5 minutes must still reach remainingSeconds as 5 * 60 = 300
        // seconds.
        battery.addedMinutes = 5;
        // remainingSeconds is static, so the baseline is read just before the change.
        long left = BatteryFragment.remainingSeconds;
        batteryView(false);
        new TimeAddAnimationListener(battery).onAnimationEnd(null);
        assertEquals(left + 300, BatteryFragment.remainingSeconds);
    }

    /** Takes the battery fragment's view away, or makes it anew. */
    private void batteryView(boolean attach) {
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment battery = fragments.findFragmentById(R.id.battery_container);
        (attach ? fragments.beginTransaction().attach(battery) : fragments.beginTransaction().detach(battery)).commit();
        // Runs the commit now, so the view is gone or rebuilt by the time the caller goes on.
        fragments.executePendingTransactions();
    }

    @Test
    public void theNewItemBadgeShowsOnANewBatteryViewAndTakesANewColour() {
        // A new-item count of 2 for about under menu_badge; the rebuilt battery view must show the
        // badge.
        app.getSharedPreferences("menu_badge", 0).edit().putInt("about", 2).commit();
        batteryView(false);
        batteryView(true);
        // The badge is the second child of the menu button's parent.
        ViewGroup button = (ViewGroup) main.findViewById(R.id.menu_button).getParent();
        assertTrue(((BadgeView) button.getChildAt(1)).isShown());

        // A separate BadgeView checks that the chosen colour lands on the paint of its
        // ShapeDrawable background.
        BadgeView shown = new BadgeView(main);
        shown.setBadgeBackgroundColor(Color.BLUE);
        assertEquals(Color.BLUE, ((ShapeDrawable) shown.getBackground()).getPaint().getColor());
    }

    @Test
    public void drawerRowsShowOnlyTheirOwnKindOfIcon() {
        // An item holding only an icon resource, placed at position 0 ahead of the drawer menu
        // items.
        IconItem image = new IconItem();
        image.iconRes = R.drawable.logo;
        List<IconItem> items = new ArrayList<>(DrawerMenuItem.createList(main));
        items.add(0, image);
        IconItemAdapter adapter = new IconItemAdapter(main, new ArrayList<>(items));
        ViewGroup parent = (ViewGroup) main.findViewById(R.id.drawer_list);
        // Position 1 is drawn into the view made for position 0, then that view is reused for
        // position 0 again; each reuse must hide the layout the other kind of row used.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals(View.GONE, row.findViewById(R.id.icon_layout).getVisibility());
        row = adapter.getView(0, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.badge_layout).getVisibility());
    }

    @Test
    public void thePagerTakesTouchesAndARowSwipeStillTicksTheRow() {
        LockableViewPager pager = (LockableViewPager) main.findViewById(R.id.myviewpager);
        // A lone ACTION_DOWN on the pager must be consumed.
        assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        View row = list().getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Vertical middle of row 0 in window coordinates.
        float y = at[1] + row.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Twelve moves of 20 px each, 10 ms apart, take x from 300 to 60 with y fixed; ACTION_UP
        // then lands at t + 130 at x = 60.
        for (int i = 1; i <= 12; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 20 * i, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 60, y, 0));
        idle(500);
        // Row 0 starts ticked, so an unchecked box shows the horizontal swipe toggled the row.
        assertFalse(((CheckBox) list().getChildAt(0).findViewById(R.id.check_select)).isChecked());
    }

    @Test
    public void drawerOpensAndEveryItemReachesItsScreenAndClearsItsBadge() {
        // Sets a new-item count for about; pause and resume let the screen read it before the
        // drawer opens.
        app.getSharedPreferences("menu_badge", 0).edit().putInt("about", 2).commit();
        controller.pause().resume();
        main.findViewById(R.id.menu_button).performClick();
        // The drawer slides while it is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            idle(50);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((SlidingPanel) main.findViewById(R.id.drawer_layout)).isPanelOpen());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        List<String> reached = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Records the started activity's class name, or its action when it has no component,
            // or the latest toast text when nothing started.
            drawer.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            reached.add(next == null ? ShadowToast.getTextOfLatestToast()
                    : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        // Six entries in drawer order; the third is the update hint formatted with version 1.0,
        // shown as a toast.
        assertEquals(Arrays.asList(ConfigContext.class.getName(), AppListActivity2.class.getName(),
                main.getString(R.string.hint_update_default, "1.0"), WebHelpActivity.class.getName(),
                Intent.ACTION_SENDTO, AboutActivity.class.getName()), reached);
        // Visiting every item leaves no new-item count.
        assertEquals(0, new PrefsEditor(app).getNewItemCount());
    }

    @Test
    public void backAsksBeforeExiting() {
        // Back shows a confirm dialog and does not finish the activity.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void reloadFlagAndWhiteListInitReloadTheList() {
        // Only com.a runs; a new intent carrying reloadFlag makes the resumed screen rebuild its
        // list with one row.
        run("com.a");
        controller.pause().newIntent(new Intent(main, MainActivity.class).putExtra("reloadFlag", true)).resume();
        idle(400);
        assertEquals(1, list().getCount());
        run("com.a", "com.b");
        // With com.b running again, the white-list init-finish local broadcast reloads the list to
        // two rows.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.doradosec.utils.WhiteListUtil.init_finish"));
        idle(400);
        assertEquals(2, list().getCount());
    }

    @Test
    public void startsTheMonitorAndSendsANewUserToTheGuideThenSetup() {
        // Building the activity in setUp already started MonitorService.
        assertEquals(MonitorService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("firstStartState", 0);
        // Empty start-state preferences send a new user to the guide; with only guide_version set,
        // isUnconfig is absent and the user goes to setup.
        prefs.edit().clear().commit();
        assertEquals(GuideActivity.class.getName(), firstScreen());
        prefs.edit().putInt("guide_version", 1).commit();
        assertEquals(SetupActivity.class.getName(), firstScreen());
    }

    private String firstScreen() {
        // Only create is run: the routing happens there, the activity finishes, and its started
        // intent waits on the shadow.
        MainActivity started = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(started.isFinishing());
        return shadowOf(started).getNextStartedActivity().getComponent().getClassName();
    }
}
