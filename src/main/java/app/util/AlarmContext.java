/*
 * Holds the settings for one alarm: the PendingIntent to fire, the interval, the alarm type and a
 * repeat flag. The start time is read from the elapsed-realtime clock when the object is built.
 * The AlarmManager is looked up from the service context on first use and reused after that.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.os.SystemClock;

public final class AlarmContext extends ContextWrapper {
	public PendingIntent pendingIntent;
	public long intervalMillis;
	public int alarmType;
	private MonitorService context;
	private AlarmManager alarmManager;
	public Boolean repeat;

	/**
	 * Fills the defaults: ten minutes (10 * 60 * 1000 = 600000 ms) and ELAPSED_REALTIME_WAKEUP,
	 * which counts time since boot and wakes the device. startTime ends at 0 here, and the public
	 * constructor then overwrites it.
	 */
	private AlarmContext(MonitorService context, PendingIntent pendingIntent, Boolean repeat, byte unused) {
		super(context);
		this.intervalMillis = -1;
		this.alarmType = -1;

		this.startTime = -1;
		this.context = context;
		this.intervalMillis = 10 * 60 * 1000;
		this.pendingIntent = pendingIntent;
		this.alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		this.repeat = repeat;
		if (startTime == -1) { startTime = 0; }
	}

	public long startTime;

	public AlarmContext(MonitorService context, PendingIntent pendingIntent, final Boolean repeat) {
		this(context, pendingIntent, repeat, (byte) 0);
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Caches the AlarmManager in a field, so the lookup runs once per instance unless it returns
	 * null.
	 */
	public final AlarmManager getAlarmManager() {
		if (alarmManager != null) {
			return alarmManager;
		} else {
			alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		}
		return alarmManager;
	}
}
