package app.util;

import static app.util.StopFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.doradosec.taskmaster.activities.KillAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StopFixture.KillingActivityManager.class)
public class ForceStopTest {

    @Test
    public void handStopStopsBothAndOpensTheResultWithTheGainedMinutes() {
        StopFixture.running(1500, "com.a", "com.b");
        StopFixture.accessibility(false);
        ActivityController<KillAppActivity> kill = Robolectric.buildActivity(KillAppActivity.class,
                StopFixture.stopRequest("com.a", "com.b")).setup();
        StopFixture.monitor(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new AppDataManager(app).getRunningApps(false).isEmpty());
        Intent result = shadowOf(kill.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), result.getComponent().getClassName());
        // 30 % of the use times 12 h left
        assertEquals(216.0, result.getDoubleExtra("com.doradosec.taskmaster.battery-left-inc-minutes", 0), 1e-6);
        assertEquals(216L, app.getSharedPreferences("power_svae_record", 0).getLong("total_increase_time", 0));
        assertTrue(kill.get().isFinishing());
    }

    @Test
    public void backMidRunReleasesTheRun() {
        StopFixture.running(100, "com.a");
        StopFixture.accessibility(true);
        KillAppActivity kill = Robolectric.buildActivity(KillAppActivity.class, StopFixture.stopRequest("com.a")).setup().get();
        MonitorService service = StopFixture.monitor(shadowOf(app).getNextStartedService());
        assertNotNull(ForceStopper.getCurrent());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(app).clearStartedServices();
        kill.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertTrue(stop.getBooleanExtra("com.doradosec.taskmaster.stop_running", false));
        service.onStartCommand(stop, 0, 2);
        assertNull(ForceStopper.getCurrent());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void requestsWithin4sOfTheLastAreDropped() {
        StopFixture.running(100, "com.a");
        StopFixture.accessibility(true);
        MonitorService service = StopFixture.monitor(StopFixture.stopRequest("com.a"));
        ForceStopper run = ForceStopper.getCurrent();
        assertNotNull(run);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        service.onStartCommand(StopFixture.stopRequest("com.a"), 0, 2);
        assertEquals("dropped", run, ForceStopper.getCurrent());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        service.onStartCommand(StopFixture.stopRequest("com.a"), 0, 3);
        assertNull("a request past 4 s releases the pending run", ForceStopper.getCurrent());
    }

    @Test
    public void runStillGoingAfter65sIsReleased() {
        StopFixture.running(100, "com.a");
        StopFixture.accessibility(true);
        MonitorService service = StopFixture.monitor(StopFixture.stopRequest("com.a"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertNotNull(ForceStopper.getCurrent());
        assertFalse(shadowOf(service).isForegroundStopped());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ForceStopper.getCurrent());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
