/*
 * Checks the run-environment report. The test fakes the manufacturer, installed packages, an
 * enabled accessibility service and saved autoconfig records, then runs AppInitializer to get the
 * service intent and handles it twice in RunEnvService. An AnalyticsEndpoint collects the uploaded
 * bodies, and the event in the body at index 1 is compared with a string built from the faked
 * environment.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RunEnvReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportGoesOutOncePerProcess() throws Exception {
        // These are static fields, so they are set here rather than left as an earlier test had
        // them.
        StackTraceLogger.DEBUG = false;
        RunEnvChecker.checked = false;
        ShadowBuild.setManufacturer("Xiaomi");
        install("eu.chainfire.supersu");
        install("com.lbe.security");
        // The only package requesting KILL_BACKGROUND_PROCESSES; it appears in the expected string
        // with version 2.0.
        install("com.example.killer", "android.permission.KILL_BACKGROUND_PROCESSES");
        install("com.miui.securitycenter");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.example.reader";
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        // AccessibilityServiceInfo has no public setter for its ResolveInfo, so it is set by
        // reflection; the report lists this service's package.
        ReflectionHelpers.setField(service, "mResolveInfo", resolve);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(service));
        // These fail and ok records reappear at the end of the expected string.
        app.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE).edit()
                .putString("auto_config_fail", "{huawei: 3 }").putString("auto_config_ok", "{xiaomi}").commit();
        AnalyticsEndpoint endpoint = new AnalyticsEndpoint(app);
        AnalyticsEndpoint.policy(app, 0, 0);
        AnalyticsAgent.onResume(app);

        AppInitializer.init(app);
        // AppInitializer starts the service; the intent it used is handed to onHandleIntent twice.
        Intent started = shadowOf(app).getNextStartedService();
        RunEnvService runEnv = Robolectric.buildService(RunEnvService.class, started).create().get();
        runEnv.onHandleIntent(started);
        runEnv.onHandleIntent(started);
        endpoint.stop();

        // Two bodies reach the endpoint; the event checked is the first map event of the first
        // bucket in the body at index 1.
        assertEquals(2, endpoint.bodies.size());
        MapEvent event = endpoint.payload(1).buckets.get(0).mapEvents.get(0);
        assertEquals("bekilled_miui", event.name);
        assertEquals("{p=" + Build.MODEL + " r=}{r=1}{}{As=com.example.reader}{{p=com.example.killer v=2.0}}"
                + "{f:{huawei: 3 }s:{xiaomi}}", event.params.get("root").str);
    }

    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Every package installed here reports version 2.0.
        info.versionName = "2.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
