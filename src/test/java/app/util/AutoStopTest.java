package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StopFixture.KillingActivityManager.class)
public class AutoStopTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MonitorService service;

    @Before
    public void setUp() {
        screenOnAgo(60000);
        ConfigManager config = new ConfigManager(app);
        config.save();
        config.getConfig().lockDelay = 30;
        config.store();
        StopFixture.running(2500, "com.a", "com.b");
        new AppDataManager(app).addWhiteListApp("com.b", "com.b");
        StopFixture.accessibility(true);
        service = StopFixture.monitor(new Intent(app, MonitorService.class));
    }

    /** App code reads the real wall clock, so the guard's screen-on time is set here. */
    private static void screenOnAgo(long millis) {
        ReflectionHelpers.setStaticField(ScreenStateReceiver.class, "lastScreenOnTime", System.currentTimeMillis() - millis);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm ScreenStateReceiver sets (the battery sampling alarm uses elapsed time). */
    private ScheduledAlarm lockAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms()
                .stream().filter(alarm -> alarm.type == AlarmManager.RTC_WAKEUP).findFirst().orElse(null);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void screenOffSchedulesTheStoppableAppsAndScreenOnCancels() {
        long before = System.currentTimeMillis();
        screen(Intent.ACTION_SCREEN_OFF);
        ScheduledAlarm alarm = lockAlarm();
        assertTrue(alarm.triggerAtTime >= before + 30000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30000);
        Intent stop = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Arrays.asList("com.a"), stop.getStringArrayListExtra(StopFixture.STOP_LIST));
        assertTrue(stop.getBooleanExtra("com.doradosec.taskmaster.screen_off", false));

        screen(Intent.ACTION_SCREEN_ON);
        assertNull(lockAlarm());
    }

    @Test
    public void alarmRunsABackgroundStopThenTheReloadNotification() {
        screen(Intent.ACTION_SCREEN_OFF);
        Intent stop = shadowOf(lockAlarm().operation).getSavedIntent();
        // with the service off at run time the run kills the background processes
        StopFixture.accessibility(false);
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.b"), StopFixture.runningPackages());
        assertEquals("Battery time gained: 180 minutes", shadowOf(notification()).getContentText());
        assertTrue(shadowOf(notification().contentIntent).getSavedIntent().getBooleanExtra("reloadFlag", false));
    }

    @Test
    public void serviceOffScreenOffPostsTheSetupNotification() {
        StopFixture.accessibility(false);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockAlarm());
        assertEquals(app.getString(R.string.notify_setup_needed), shadowOf(notification()).getContentText());
    }

    @Test
    public void screenOffWithin30sOfScreenOnIsIgnored() {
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
