/*
 * The start run's helpers form a chain: phone seeds a battery level and running apps, open turns
 * each started intent into a built activity and lets 2 s pass, idle advances the main looper, and
 * save renders a window to a PNG. Control passes from screen to screen only by taking each
 * activity's next started intent, so every click or settings change must happen before the next
 * screen is taken.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric plays the phone. It opens SplashActivity, lets its intro
 * run and presses its start button; as a new user it pages through the guide, turns the accessibility
 * service on in the system settings when setup asks, enters the main screen, and saves a picture of
 * each screen under target/screens. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        phone(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds lets the intro finish so the picture shows the end state and the start
        // button can be clicked.
        idle(5);
        save(splash, "splash");
        splash.findViewById(R.id.start_button).performClick();

        // Main is opened from the splash's intent; for a new user the main screen at once starts
        // the guide, which is taken next.
        Activity main = open(shadowOf(splash).getNextStartedActivity()).get();
        Activity guide = open(shadowOf(main).getNextStartedActivity()).get();
        save(guide, "guide");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePager);
        // Three drags, each by the full window width to the left, move the pager three pages on.
        // The setup screen's intent is expected from the guide after them.
        for (int i = 0; i < 3; i++) {
            pager.beginFakeDrag();
            pager.fakeDragBy(-guide.getWindow().getDecorView().getWidth());
            pager.endFakeDrag();
            idle(1);
        }

        ActivityController<? extends Activity> setup = open(shadowOf(guide).getNextStartedActivity());
        save(setup.get(), "setup");
        // Writes the two secure settings the system sets when the user enables the service; the
        // pause and resume below let setup read them again.
        Settings.Secure.putInt(setup.get().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(setup.get().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(setup.get(), TaskmasterAccessibilityService.class).flattenToString());
        setup.pause().resume();
        setup.get().findViewById(R.id.enterbtn).performClick();

        save(open(shadowOf(setup.get()).getNextStartedActivity()).get(), "main");
    }

    /** The phone's part: a battery at 80 % and two other apps running. */
    private static void phone(Application app) {
        // A sticky broadcast, so code that reads the current battery state later gets level 80 of
        // scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        String[] packages = {"com.example.mail", "com.example.weather"};
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            // "com.example." is 12 characters, so the labels become "mail" and "weather".
            info.applicationInfo.nonLocalizedLabel = packages[i].substring(12);
            shadowOf(app.getPackageManager()).installPackage(info);
            // Pids 2000 and 2001; the package list is set on the next line because none is passed
            // here.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packages[i], 2000 + i, null);
            process.pkgList = new String[]{packages[i]};
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /**
     * Loads the class named by the intent's explicit component and builds it with that intent. An
     * intent with no component throws NullPointerException, and an unknown class throws
     * ClassNotFoundException.
     */
    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(2);
        return controller;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The size comes from the decor view, so the activity must already be laid out; createBitmap
     * throws on a width or height of 0. The directory is relative to the working directory, and a
     * file with the same name is overwritten.
     */
    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath() + " (" + activity.getClass().getSimpleName() + ")");
    }
}
