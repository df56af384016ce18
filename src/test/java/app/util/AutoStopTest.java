/*
 * Checks the screen-lock auto stop in MonitorService. On screen off, an alarm is set for the
 * configured delay with the running apps that are not white-listed; screen on cancels it; the
 * alarm's intent runs the stop and posts a notification. Each test starts with com.a and com.b
 * running, com.b white-listed, the accessibility flag on, the service started, and lock stop
 * enabled at 120 s on the settings screen. Every settings change is followed by
 * StopFixture.toMonitor(service) before the next screen event.
 */
package app.util;

import static app.util.StopFixture.lockAlarm;
import static app.util.StopFixture.screen;
import static app.util.StopFixture.screenOnAgo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StopFixture.KillingActivityManager.class)
public class AutoStopTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MonitorService service;
    private ConfigContext settings;

    @Before
    public void setUp() {
        // The screen went on 60 s ago, outside the 30 s window in which a screen off is ignored.
        screenOnAgo(60000);
        StopFixture.running(2500, "com.a", "com.b");
        // com.b is white-listed, so only com.a ends up on stop lists.
        new AppDataManager(app).addWhiteListApp("com.b", "com.b");
        StopFixture.accessibility(true);
        service = StopFixture.monitor(new Intent(app, MonitorService.class));
        // on the settings screen: stop after the screen locks, its delay on the middle dot (120 s)
        settings = Robolectric.buildActivity(ConfigContext.class).setup().get();
        settings.findViewById(R.id.config_lock_stop).performClick();
        DelaySlider slider = settings.findViewById(R.id.config_delay);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 20, 0));
        StopFixture.toMonitor(service);
    }

    /**
     * Both the reload notification and the setup notification are read from id 1.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void screenOffSchedulesTheStoppableAppsAndScreenOnCancels() {
        long before = System.currentTimeMillis();
        screen(Intent.ACTION_SCREEN_OFF);
        ScheduledAlarm alarm = lockAlarm();
        // The trigger time must lie 120 s after some moment between the start of the test and now.
        assertTrue(alarm.triggerAtTime >= before + 120000 && alarm.triggerAtTime <= System.currentTimeMillis() + 120000);
        Intent stop = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Arrays.asList("com.a"), stop.getStringArrayListExtra(StopFixture.STOP_LIST));
        assertTrue(stop.getBooleanExtra("com.doradosec.taskmaster.screen_off", false));

        screen(Intent.ACTION_SCREEN_ON);
        assertNull(lockAlarm());
    }

    @Test
    public void aDestroyedServiceSchedulesNothingOnScreenOff() {
        // After onDestroy, a screen off no longer schedules anything.
        service.onDestroy();
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockAlarm());
    }

    @Test
    public void turnedOffScreenOffSchedulesNothing() {
        // A second click unticks lock stop.
        settings.findViewById(R.id.config_lock_stop).performClick();
        StopFixture.toMonitor(service);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockAlarm());
    }

    @Test
    public void screenOnLeavesTheFloatingButtonOffOnceUnticked() {
        settings.findViewById(R.id.config_float).performClick();
        StopFixture.toMonitor(service);
        screen(Intent.ACTION_SCREEN_ON);
        // The second click unticks the floating button; started services are then cleared, so only
        // the next screen on is checked.
        settings.findViewById(R.id.config_float).performClick();
        StopFixture.toMonitor(service);
        shadowOf(app).clearStartedServices();
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void alarmRunsABackgroundStopThenTheReloadNotification() {
        screen(Intent.ACTION_SCREEN_OFF);
        Intent stop = shadowOf(lockAlarm().operation).getSavedIntent();
        // with the service off at run time the run kills the background processes
        StopFixture.accessibility(false);
        // Delivers the alarm's intent as the system would; idling the main looper runs the work it
        // posts.
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // com.a was killed, and the white-listed com.b still runs.
        assertEquals(Arrays.asList("com.b"), StopFixture.runningPackages());
        assertEquals("Battery time gained: 180 minutes", shadowOf(notification()).getContentText());
        // The notification opens with reloadFlag set, which is the extra MainActivity reads to set
        // ProcessListFragment.needsReload.
        assertTrue(shadowOf(notification().contentIntent).getSavedIntent().getBooleanExtra("reloadFlag", false));
    }

    @Test
    public void serviceOffScreenOffPostsTheSetupNotification() {
        // With the accessibility flag off at screen off, no alarm is set and the setup
        // notification is posted instead.
        StopFixture.accessibility(false);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockAlarm());
        assertEquals(app.getString(R.string.notify_setup_needed), shadowOf(notification()).getContentText());
    }

    @Test
    public void screenOffWithin30sOfScreenOnIsIgnored() {
        // A screen off right after screen on, or 20 s after it, sets no alarm; one 31 s after
        // does.
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockAlarm());

        screenOnAgo(20000);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockAlarm());

        screenOnAgo(31000);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNotNull(lockAlarm());
    }
}
