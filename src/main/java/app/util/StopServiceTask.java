/*
 * Asks MonitorService to stop, sending only when KillAppActivity.isRunning reports true. The
 * intent carries two boolean extras, a stop flag and a force-stop flag, and goes through the
 * application context.
 */
package app.util;

import android.content.Intent;

import com.doradosec.taskmaster.activities.KillAppActivity;

public final class StopServiceTask implements Runnable {
	private KillAppActivity activity;

	public StopServiceTask(KillAppActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (KillAppActivity.isRunning(activity)) {
			Intent stopIntent = new Intent(activity.getApplicationContext(),
					MonitorService.class);
			stopIntent.putExtra("com.doradosec.taskmaster.stop_running", true);
			stopIntent.putExtra("com.doradosec.taskmater.service-force-stop",
					true);
			this.activity.getApplicationContext().startService(stopIntent);
		}
	}
}
