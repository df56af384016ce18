/*
 * Tests the settings screen and the floating button. Clicks on ConfigContext are stored through
 * ConfigManager. Once StopFixture.toMonitor passes the change to a running MonitorService, that
 * service starts or stops FloatService. The delay slider stores the value of its nearest dot.
 * FloatService shows how many running apps are not whitelisted, and a tap on it starts
 * KillAppActivity with them. In launcher-only mode it stays hidden unless the home app is in
 * front. The class-level shadow comes from StopFixture, so the running-process state set through
 * StopFixture applies in every test here.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.doradosec.taskmaster.activities.KillAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The settings screen and the floating button it turns on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StopFixture.KillingActivityManager.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aChangeIsStoredAndReachesTheRunningMonitorServiceAsConfigChange() {
        // The monitor must be running before the change, so toMonitor has a service to deliver it
        // to.
        MonitorService service = StopFixture.monitor(new Intent(app, MonitorService.class));
        ConfigContext screen = Robolectric.buildActivity(ConfigContext.class).setup().get();
        screen.findViewById(R.id.config_float).performClick();
        // The first click turns the floating button on and the second makes it show only on the
        // home screen; the stored state must hold both.
        screen.findViewById(R.id.config_float_launcher).performClick();
        ConfigManager stored = new ConfigManager(app);
        assertTrue(stored.getState().floatStat && stored.getState().onlyLauncher);

        StopFixture.toMonitor(service);
        // The start request for FloatService must carry the launcher-only flag as an extra.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(intent -> FloatService.class.getName()
                .equals(intent.getComponent().getClassName())
                && intent.getBooleanExtra("com.doradosec.taskmaster.float_only_launcher", false)));
        // Drains the stopped-services queue, so the next getNextStoppedService returns only the
        // stop that the second change causes.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // Cleared so the isEmpty check below sees only requests made after the second click.
        shadowOf(app).clearStartedServices();
        // config_float is on at this point, so this click turns the button off: no start, just a
        // stop of FloatService.
        screen.findViewById(R.id.config_float).performClick();
        StopFixture.toMonitor(service);
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theDelaySliderSnapsToTheNearestDot() {
        ConfigContext screen = Robolectric.buildActivity(ConfigContext.class).setup().get();
        DelaySlider slider = screen.findViewById(R.id.config_delay);
        // of the five dots the fourth, 300 s, is nearest
        float x = slider.getWidth() * 0.7f;
        // A down and an up at the same point with no move between, so the stored delay comes from
        // the release point alone.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
        assertEquals(300, new ConfigManager(app).getConfig().lockDelay);
    }

    /**
     * Builds FloatService with the launcher-only extra and runs create and one start command, so
     * its button exists when this returns.
     */
    private FloatService floatButton(boolean onlyLauncher) {
        return Robolectric.buildService(FloatService.class, new Intent()
                .putExtra("com.doradosec.taskmaster.float_only_launcher", onlyLauncher)).create().startCommand(0, 1).get();
    }

    /**
     * Makes the ActivityManager report a single task, whose top activity belongs to packageName.
     */
    private void inFront(String packageName) {
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void floatingButtonCountsTheStoppableAppsAndATapOpensTheStopScreen() {
        StopFixture.running(100, "com.a", "com.b", "com.c");
        // com.c is whitelisted, so of the three running apps only com.a and com.b count, and the
        // button shows 2.
        new AppDataManager(app).addWhiteListApp("com.c", "com.c");
        FloatService service = floatButton(false);
        assertEquals("2", service.button.getText().toString());

        service.button.performClick();
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals(KillAppActivity.class.getName(), stop.getComponent().getClassName());
        // The stop screen receives just the non-whitelisted packages, in their running order.
        assertEquals(Arrays.asList("com.a", "com.b"), stop.getStringArrayListExtra(StopFixture.STOP_LIST));
    }

    @Test
    public void homeScreenOnlyButtonShowsWhileTheHomeAppIsInFront() {
        StopFixture.running(100, "com.a");
        ComponentName home = new ComponentName("com.home", "com.home.Main");
        // An activity with a MAIN/HOME filter makes com.home the home app that the button checks
        // against.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        inFront("com.a");
        FloatService service = floatButton(true);
        // com.a is in front and the button is launcher-only, so it stays hidden.
        assertEquals(View.GONE, service.button.getVisibility());

        inFront("com.home");
        // Three seconds of main-looper time run the button's delayed check, which now finds the
        // home app in front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, service.button.getVisibility());
    }
}
