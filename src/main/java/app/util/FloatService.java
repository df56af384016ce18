/*
 * Runs a floating overlay button showing how many running apps AppDataManager would stop. A
 * self-reposting handler loop refreshes it every three seconds. onStartCommand adds the window
 * once and restarts the loop; a tap passes a copy of the package list to KillAppActivity;
 * onDestroy stops the loop and removes the window. The list, the button and the flag are shared
 * between these calls.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.doradosec.taskmaster.activities.KillAppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A floating button showing how many running apps can be stopped; a tap opens KillAppActivity
 * with them. With float_only_launcher it shows only while the home app is in front.
 */
public class FloatService extends Service implements Runnable, View.OnClickListener {
    private WindowManager windowManager;
    TextView button;
    private boolean onlyLauncher;
    private ArrayList<String> stoppable = new ArrayList<String>();
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the earlier flag as it was.
        if (intent != null) {
            onlyLauncher = intent.getBooleanExtra("com.doradosec.taskmaster.float_only_launcher", false);
        }
        // The view is added only once; later starts just update the flag and refresh.
        if (button == null) {
            button = new TextView(this);
            button.setBackgroundResource(R.drawable.float_button);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(0xFFFFFFFF);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setOnClickListener(this);
            // A system alert window floats over other apps. It is not focusable, so key input goes
            // to the window below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(button, params);
        }
        // Dropping any pending run first keeps a single 3 s loop. Without this, each start would
        // add another chain.
        handler.removeCallbacks(this);
        run();
        return super.onStartCommand(intent, flags, startId);
    }

    /** Refreshes the count and the visibility every 3 s. */
    @Override
    public void run() {
        AppDataManager manager = new AppDataManager(this);
        stoppable.clear();
        for (AppInfo info : manager.filterStopList(manager.getRunningApps(true))) {
            // subtitle holds the package name, the same value ForceStopper stops by.
            stoppable.add(info.subtitle);
        }
        button.setText(String.valueOf(stoppable.size()));
        // The button always shows unless onlyLauncher is set; then it shows only while a home app
        // is in front.
        button.setVisibility(!onlyLauncher || isHomeInFront() ? View.VISIBLE : View.GONE);
        handler.postDelayed(this, 3000);
    }

    private boolean isHomeInFront() {
        // Only the top task is needed. A null or empty result counts as not home.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        String front = tasks.get(0).topActivity.getPackageName();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Any installed home activity counts, so a second launcher is recognised too.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            if (info.activityInfo.packageName.equals(front)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (!stoppable.isEmpty()) {
            Intent intent = new Intent(this, KillAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes a copy, so later clears by run do not change what the activity receives.
            intent.putStringArrayListExtra("com.doradosec.taskmaster.stop_list", new ArrayList<String>(stoppable));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the loop before removing the view, so run never touches a removed button.
        handler.removeCallbacks(this);
        if (button != null) {
            windowManager.removeView(button);
            button = null;
        }
        super.onDestroy();
    }
}
