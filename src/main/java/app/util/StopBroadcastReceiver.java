package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Takes the packages a stop run could not stop from the broadcast, then lets the subclass act.
 */
public abstract class StopBroadcastReceiver extends BroadcastReceiver {
    protected ArrayList<String> unstoppedPackages = new ArrayList<String>();

    @Override
    public final void onReceive(Context context, Intent intent) {
        ArrayList<String> packages = intent.getStringArrayListExtra("com.doradosec.taskmaster.record_stop_pkg");
        unstoppedPackages = packages != null ? packages : new ArrayList<String>();
        handleUnstopped(context, intent);
    }

    protected abstract void handleUnstopped(Context context, Intent intent);
}
