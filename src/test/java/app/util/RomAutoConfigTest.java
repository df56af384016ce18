/*
 * Checks the automatic autostart configuration for a manufacturer with a known settings screen.
 * The @Before method fakes the manufacturer, the UI version property and the autostart activity,
 * and turns the accessibility service on. showScreen then feeds the service a hand-built node tree
 * for that screen. Results are read from the autoconfig_record.re preferences and from the next
 * started activity.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RomAutoConfigTest {
    private static final ComponentName AUTOSTART = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void xiaomi() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V125");
        // Registered with the package manager so an intent for the autostart screen resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(AUTOSTART);
        // Accessibility enabled and the service listed, so setup is not held at the accessibility
        // step.
        SetupTest.setService(app, true, true);
    }

    @Test
    public void xiaomiAutoStartIsSwitchedOnAndSetupFinishesTheStep() {
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        Button enter = (Button) controller.get().findViewById(R.id.enterbtn);
        // Enter stays disabled until the autostart step is done.
        assertFalse(enter.isEnabled());
        // After 500 ms setup opens the autostart screen, naming this package in extra_pkgname.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AUTOSTART, opened.getComponent());
        assertEquals(app.getPackageName(), opened.getStringExtra("extra_pkgname"));

        // A checkable, clickable node with no text stands for the switch in this app's row.
        AccessibilityNodeInfo toggle = node(null);
        toggle.setCheckable(true);
        toggle.setClickable(true);
        Intent reopened = showScreen(toggle);
        assertTrue(shadowOf(toggle).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // Clicking the switch writes the success record and reopens setup with the
        // stop-config-self flag.
        assertEquals("{xiaomi}", record().getString("auto_config_ok", null));
        assertTrue(reopened.getBooleanExtra("com.doradosec.taskmaster.stop-config-self", false));

        // Delivering that intent marks autoConfigFinish and enables Enter.
        controller.pause().newIntent(reopened).resume();
        assertTrue(app.getSharedPreferences("firstStartState", 0).getBoolean("autoConfigFinish", false));
        assertTrue(enter.isEnabled());
    }

    @Test
    public void entryWithoutASwitchIsReportedAsAFailureWithTheMiuiVersion() {
        assertTrue(new RomAutoConfig(app).openAutoStartScreen());
        // The row holds only a text node and no switch, so a failure is recorded carrying V125
        // from the overridden property, and the success record is an empty string.
        showScreen(node("Wi-Fi"));
        assertTrue(record().getString("auto_config_fail", "").matches("\\{xiaomi: 2 p:.* r:V125\\}"));
        assertEquals("", record().getString("auto_config_ok", null));
    }

    @Test
    public void romWithoutAKnownScreenHasNoStep() {
        ShadowBuild.setManufacturer("Google");
        // A manufacturer with no known screen reports no support and opens nothing.
        assertFalse(new RomAutoConfig(app).isSupported());
        assertFalse(new RomAutoConfig(app).openAutoStartScreen());
    }

    /** Shows the autostart list with this app's row holding the given node; returns the activity started next. */
    private Intent showScreen(AccessibilityNodeInfo inRow) {
        // Tree: a scrollable list holding one row whose children are a node with the app's name
        // and the given node.
        AccessibilityNodeInfo list = node(null);
        list.setScrollable(true);
        AccessibilityNodeInfo row = node(null);
        shadowOf(list).addChild(row);
        shadowOf(row).addChild(node(app.getString(R.string.app_name)));
        shadowOf(row).addChild(inRow);
        TaskmasterAccessibilityService service = Robolectric.setupService(TaskmasterAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(list);
        // The event names the autostart package, as if that screen had just come up.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(AUTOSTART.getPackageName());
        service.onAccessibilityEvent(event);
        // Null when the service starts nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private static AccessibilityNodeInfo node(String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        return node;
    }

    private SharedPreferences record() {
        return app.getSharedPreferences("autoconfig_record.re", 0);
    }
}
