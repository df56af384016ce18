/*
 * Checks the setup screen's steps: turning on the accessibility service through system settings,
 * the on-screen hint toasts, the pending rule for the service, and the screen-lock step that
 * stores stop settings. setService writes the secure settings the screen reads and is also used by
 * RomAutoConfigTest. The screen is driven through its ActivityController, and the started
 * activities, started services and shown toasts are read back from the shadows.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService;
import com.doradosec.taskmaster.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes both secure settings: the accessibility switch as 1 or 0, and the enabled-services
     * list, which holds another entry and then this app's service after a colon, or is empty.
     */
    static void setService(Context context, boolean enabled, boolean listed) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, enabled ? 1 : 0);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                listed ? "other/.Service:" + new ComponentName(context, TaskmasterAccessibilityService.class).flattenToString() : "");
    }

    @Test
    public void accessibilityStepOpensSettingsAndComesBackDoneOnceTheServiceIsOn() {
        // Service off and unlisted, so the accessibility step is pending.
        setService(app, false, false);
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        SetupActivity setup = controller.get();
        Button config = (Button) setup.findViewById(R.id.configbutton);
        Button enter = (Button) setup.findViewById(R.id.enterbtn);
        assertFalse(enter.isEnabled());

        config.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Opening settings shows two toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        controller.pause().stop();

        // Settings is the top task while the service turns on; after 500 ms setup brings itself
        // back and starts a service with the service-perform-button extra set to true.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.settings", "com.android.settings.SubSettings");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        setService(app, true, true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("com.doradosec.taskmater.service-perform-button", false));
        // Restart and then the new intent, as when the user comes back to the screen.
        controller.restart();
        controller.newIntent(back).resume();
        // The step now reads as done and can't be pressed again, and Enter is enabled.
        assertFalse(config.isEnabled());
        assertEquals(app.getString(R.string.autoConfigIsSetted), config.getText().toString());
        assertTrue(enter.isEnabled());
    }

    @Test
    public void romStepAndTurnOnToastsLayOutInAWindowWithTheirTextsApart() {
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // The service is on while setup is built, then turned off before resume; the config click
        // then shows three toasts.
        setService(app, true, true);
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        setService(app, false, false);
        controller.pause().resume();
        controller.get().findViewById(R.id.configbutton).performClick();

        List<Toast> toasts = new ArrayList<>(shadowOf(app).getShownToasts());
        assertEquals(3, toasts.size());
        for (Toast toast : toasts) {
            // Toast views are only laid out once added to a window; -2 is WRAP_CONTENT for width
            // and height.
            app.getSystemService(WindowManager.class).addView(toast.getView(), new WindowManager.LayoutParams(-2, -2,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, 0));
        }
        ShadowLooper.idleMainLooper();
        View hint = toasts.get(2).getView();
        // In the third toast the app hint has a height and the pointer sits below it.
        assertTrue(hint.findViewById(R.id.hint_app).getHeight() > 0);
        assertTrue(hint.findViewById(R.id.hint_pointer).getTop() >= hint.findViewById(R.id.hint_app).getBottom());
    }

    @Test
    public void serviceListedWhileAccessibilityIsOffLeavesSetupPending() {
        // A listed service with the accessibility switch off still counts as pending.
        setService(app, false, true);
        assertTrue(AccessibilityHelper.isSetupPending(app));
        setService(app, true, true);
        assertFalse(AccessibilityHelper.isSetupPending(app));
    }

    @Test
    public void meizuScreenLockStepThenEnterStoresTheRecommendedStopSettingsForTheRunningService() {
        ShadowBuild.setManufacturer("Meizu");
        setService(app, true, true);
        // Fixtures: com.a running, the screen on for the past 60000 ms, and a started
        // MonitorService.
        StopFixture.running(2500, "com.a");
        StopFixture.screenOnAgo(60000);
        MonitorService service = StopFixture.monitor(new Intent(app, MonitorService.class));
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        Button enter = (Button) setup.findViewById(R.id.enterbtn);
        assertFalse(enter.isEnabled());

        // On this manufacturer the screen-lock step is what enables Enter.
        setup.findViewById(R.id.screenlockBtn).performClick();
        assertTrue(enter.isEnabled());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        ConfigManager.ConfigValue stop = new ConfigManager(app).getConfig();
        assertTrue(stop.enabled && stop.lockScreen);
        // The stored config turns stopping on, with lock screen set and a delay of 60.
        assertEquals(60, stop.lockDelay);
        StopFixture.toMonitor(service);
        long before = System.currentTimeMillis();
        StopFixture.screen(Intent.ACTION_SCREEN_OFF);
        // After screen off, the lock alarm fires at least 60000 ms later, which is the stored
        // delay of 60 read as seconds.
        assertTrue(StopFixture.lockAlarm().triggerAtTime >= before + 60000);
    }
}
