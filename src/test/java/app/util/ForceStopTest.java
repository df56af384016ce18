/*
 * Tests stopping apps, both by hand and through the accessibility service. KillAppActivity and
 * StopFixture.stopRequest hand stop requests to MonitorService, which drives a single ForceStopper
 * run held in ForceStopper.getCurrent(). The run shows a ProgressOverlay, or a toast on some
 * devices. It drops requests that come within 4 s of the last one, and it is released on back,
 * after 65 s, or once every app is done. The accessibility service reads each app's details
 * screen, presses Force stop and OK, then goes back. Apps it could not stop are recorded by
 * RecordStopService and can be disabled or enabled again. The current run is static, so endTheRun
 * releases any run a test leaves.
 */
package app.util;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService;
import com.doradosec.taskmaster.activities.KillAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StopFixture.KillingActivityManager.class)
public class ForceStopTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A run left going keeps its overlay's timer thread posting into the next tests. */
    @After
    public void endTheRun() {
        if (ForceStopper.getCurrent() != null) {
            ForceStopper.getCurrent().release(false);
        }
    }

    @Test
    public void handStopStopsBothAndShowsTheGainedMinutes() {
        StopFixture.running(1500, "com.a", "com.b");
        ActivityController<KillAppActivity> kill = Robolectric.buildActivity(KillAppActivity.class,
                StopFixture.stopRequest("com.a", "com.b")).setup();
        // The stop screen's first started service is the stop request; the fixture hands it to the
        // monitor.
        StopFixture.monitor(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.emptyList(), StopFixture.runningPackages());
        Intent result = shadowOf(kill.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), result.getComponent().getClassName());
        // 30 % of the use times 12 h left
        assertEquals(216.0, result.getDoubleExtra("com.doradosec.taskmaster.battery-left-inc-minutes", 0), 1e-6);
        // The same 216 minutes are added to the stored total in the "power_svae_record"
        // preferences.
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

        // Five seconds pass, so the back-press request is outside the 4 s window in which requests
        // are dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // Cleared so the next started service is the one the back press sends.
        shadowOf(app).clearStartedServices();
        kill.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers that request to the service, which releases the run and leaves the foreground.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertNull(ForceStopper.getCurrent());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void requestsWithin4sOfTheLastAreDropped() {
        StopFixture.running(100, "com.a");
        StopFixture.accessibility(true);
        MonitorService service = StopFixture.monitor(StopFixture.stopRequest("com.a"));
        ForceStopper run = ForceStopper.getCurrent();

        // Three seconds after the first request is inside the 4 s window, so this request changes
        // nothing and the same run stays.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        service.onStartCommand(StopFixture.stopRequest("com.a"), 0, 2);
        assertSame(run, ForceStopper.getCurrent());

        // Five seconds in total after the first request, past the window, so this request releases
        // the run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        service.onStartCommand(StopFixture.stopRequest("com.a"), 0, 3);
        assertNull("past 4 s it releases the run", ForceStopper.getCurrent());
    }

    @Test
    public void aRunStillGoingAfter65sIsReleased() {
        StopFixture.running(100, "com.a");
        StopFixture.accessibility(true);
        MonitorService service = StopFixture.monitor(StopFixture.stopRequest("com.a"));
        // At 64 s the run is still going and the service is still in the foreground; the next
        // second reaches the 65 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertFalse(shadowOf(service).isForegroundStopped());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ForceStopper.getCurrent() == null && shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aStopRightAfterTheLastOneShowsItsOwnOverlay() {
        StopFixture.running(100, "com.a", "com.b");
        MonitorService service = StopFixture.monitor(StopFixture.stopRequest("com.a"));
        ProgressOverlay first = ProgressOverlay.instance;
        // the run ends; its overlay goes 1 s later
        shadowOf(Looper.getMainLooper()).idle();
        // Five seconds on, the new request falls outside the 4 s window and starts a new run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        service.onStartCommand(StopFixture.stopRequest("com.b"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The old overlay must be gone and the new run must have its own overlay, labelled with
        // the new package.
        assertFalse(first.isAttachedToWindow());
        assertTrue(ProgressOverlay.instance.isAttachedToWindow());
        assertEquals("Stopping com.b", ((TextView) ProgressOverlay.instance.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void aToastOverlayShownTwiceKeepsOneProgressTimer() {
        // There is no assertion: the test fails only if the second show or the hide throws.
        TimedOverlay overlay = new TimedOverlay(app);
        List<AppInfo> apps = Arrays.asList(new AppInfo(1, 0, 100, "com.a", "com.a", 0L, 1L, 1L, 0));
        overlay.show(apps, 100);
        overlay.show(apps, 100);
        overlay.hide(null);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void overlayShowsTheIconAndLabelOnA320dpScreen() {
        stopInProgress();
        assertOnScreen(ProgressOverlay.instance, "Stopping com.a");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void toastDeviceOverlayShowsTheIconAndLabelOnA1080pxScreen() {
        // This manufacturer makes the run show its progress as a toast; the toast's label uses
        // brackets.
        ShadowBuild.setManufacturer("smartisan");
        stopInProgress();
        View toast = ShadowToast.getLatestToast().getView();
        // the phone puts the toast's view in a window sized to it
        app.getSystemService(WindowManager.class).addView(toast, new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(toast, "Stopping [ com.a ]");
    }

    /**
     * Starts a by-hand stop of com.a with accessibility on, and lets the main looper run until the
     * overlay is shown.
     */
    private void stopInProgress() {
        StopFixture.running(100, "com.a");
        StopFixture.accessibility(true);
        Robolectric.buildActivity(KillAppActivity.class, StopFixture.stopRequest("com.a")).setup();
        StopFixture.monitor(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay's whole icon and label lie on the screen. */
    private static void assertOnScreen(View overlay, String label) {
        // Each of the icon and label must lie fully inside the rectangle from 0,0 to the screen's
        // width and height in pixels; after that the label text is compared.
        DisplayMetrics screen = overlay.getResources().getDisplayMetrics();
        for (int id : new int[]{R.id.icon, R.id.label}) {
            View part = overlay.findViewById(id);
            int[] at = new int[2];
            part.getLocationOnScreen(at);
            assertTrue(new Rect(0, 0, screen.widthPixels, screen.heightPixels)
                    .contains(new Rect(at[0], at[1], at[0] + part.getWidth(), at[1] + part.getHeight())));
        }
        assertEquals(label, ((TextView) overlay.findViewById(R.id.label)).getText().toString());
    }

    /**
     * Nodes are enabled by default, so a test has to disable a button to show it as already
     * pressed.
     */
    private static AccessibilityNodeInfo node(String text, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setEnabled(true);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    /**
     * Sets the active window's root and then sends a window-state change, which makes the service
     * inspect that root.
     */
    private static void show(TaskmasterAccessibilityService service, AccessibilityNodeInfo root) {
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    /**
     * Returns the package URI of the next started activity if it is an app details screen, and
     * null for any other action.
     */
    private String nextDetailsScreen() {
        Intent details = shadowOf(app).getNextStartedActivity();
        return details.getAction().equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) ? details.getDataString() : null;
    }

    @Test
    public void servicePressesForceStopAndOkAndBackOnRequest() {
        StopFixture.running(100, "com.a", "com.b");
        StopFixture.accessibility(true);
        TaskmasterAccessibilityService service = Robolectric.setupService(TaskmasterAccessibilityService.class);
        // The run opens the details screen of the first package right away.
        new ForceStopper(app).start(StopFixture.stopRequest("com.a", "com.b"));
        assertEquals("package:com.a", nextDetailsScreen());

        AccessibilityNodeInfo stopA = node("Force stop");
        // A disabled Force stop button means com.a is already stopped, so the service clicks
        // nothing and moves on to com.b.
        stopA.setEnabled(false);
        show(service, node(null, node("com.a"), stopA));
        assertEquals("already stopped", Collections.emptyList(), shadowOf(stopA).getPerformedActions());
        assertEquals("package:com.b", nextDetailsScreen());

        AccessibilityNodeInfo stopB = node("Force stop");
        show(service, node(null, node("com.b"), stopB));
        AccessibilityNodeInfo ok = node("OK");
        // In the confirmation dialog the service clicks OK and never Cancel.
        show(service, node("Force stop?", node("Cancel"), ok));
        assertEquals(Arrays.asList(ACTION_CLICK), shadowOf(stopB).getPerformedActions());
        assertEquals(Arrays.asList(ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertNull(ForceStopper.getCurrent());
        assertEquals("leaves the last screen", Arrays.asList(GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast reports that the automatic stop has ended.
        assertEquals("com.doradosec.taskmaster.stop-auto-force-stop", sent.get(sent.size() - 1).getAction());

        // The extra key is spelled "taskmater" as it stands. This start command makes the service
        // go back a second time.
        service.onStartCommand(new Intent().putExtra("com.doradosec.taskmater.service-perform-button", true), 0, 1);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void unstoppedAppsAreRecordedThenDisabledAndEnabledAgain() {
        StopFixture.running(100, "com.a");
        MonitorService service = StopFixture.monitor(new Intent(app, MonitorService.class));
        // The broadcast is limited to this app's package and names com.a as an app that was not
        // stopped.
        app.sendBroadcast(new Intent("com.doradosec.taskmaster.am-restart-down").setPackage(app.getPackageName())
                .putStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg", new ArrayList<>(Arrays.asList("com.a"))));
        shadowOf(Looper.getMainLooper()).idle();
        // Ninety seconds of main-looper time let the delayed work start RecordStopService; the
        // loop skips any other services started before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Intent record = shadowOf(app).getNextStartedService();
        while (!record.getComponent().getClassName().equals(RecordStopService.class.getName())) {
            record = shadowOf(app).getNextStartedService();
        }
        // Runs the record service synchronously, so com.a is stored before the disable request.
        Robolectric.buildIntentService(RecordStopService.class, record).handleIntent();

        service.onStartCommand(new Intent().putExtra("com.doradosec.taskmater.service-disable-app", true), 0, 2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting("com.a"));
        service.onStartCommand(new Intent().putExtra("com.doradosec.taskmater.service-enable-app", true), 0, 3);
        // Enabling again restores the default state rather than an explicit enabled state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getApplicationEnabledSetting("com.a"));
    }
}
