/*
 * Gives the same progress display as ProgressOverlay, hosted as the custom view of a long,
 * top-left Toast instead of a window. show() shows the toast and posts TimedUpdateRunnable, which
 * every 1800 ms reshows the toast and puts the next item in place, while a TimedProgressTask
 * raises the percentage every 100 ms through handler message 1. After the last item, the loop
 * stops itself once timeout has passed since shownTime. hide() sets the static hidden flag, stops
 * the timer and posts TimedOverlayHideRunnable one second later.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

@SuppressLint("NewApi")
public class TimedOverlay extends LinearLayout implements ProgressListener {
	static final String tag = TimedOverlay.class.getSimpleName();

	Context context;
	private List<AppInfo> items;
	private long timeout;
	
	private ImageView iconView;
	private TextView labelView;
	TextView percentView;
	
	private long lastCheckTime;
	/**
	 * Static, so the timeout of every TimedOverlay counts from the latest show() of any of them.
	 */
	private static long shownTime;
	
	private Point screenSize = new Point();
	private int size;
	
	/**
	 * Counts the items the update loop places, including the first, since show() takes none from
	 * the iterator itself.
	 */
	private int itemIndex = 0;
	ScheduledHideRunnable delayedHide = null;
	Toast toast;
	
	/**
	 * Shared by all instances; while it is true, the update loop does not repost itself.
	 */
	private static boolean hidden = false;
	
	double currentProgress;
	double targetProgress;
	double progressStep = 1.0;

	private int progressInterval = 100;
	private Timer progressTimer;
	private TimedProgressTask progressTask;
	
	TimedOverlayHandler handler = null;
	private Iterator<AppInfo> itemIterator;

	private static TimedOverlay instance;
	static Toast messageToast;

	TimedUpdateRunnable updateTask;
	
	private AnimationDrawable firstDrawable = null;
	private ImageView firstDot = null;
	private ImageView secondDot = null;
	private ImageView thirdDot = null;
	
	private Animation blinkAnimation;
	
	public TimedOverlay(Context context) {
		super(context);
		this.context = context;
		timeout = 75000;
		
		updateTask = new TimedUpdateRunnable();
		toast = new Toast(this.context);
		
		LayoutInflater.from(this.context).inflate(R.layout.progress_overlay, this);
		
		WindowManager wm = (WindowManager) this.context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(screenSize);
		size = Math.max(screenSize.x, screenSize.y)+200;
		
		if (instance == null) instance = this;
		
		findViewById(R.id.background).setLayoutParams(new LinearLayout.LayoutParams(size, size));
		// the icon and label centre on the screen's part of the square
		findViewById(R.id.progress_content).setLayoutParams(new FrameLayout.LayoutParams(screenSize.x, screenSize.y));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

		toast.setView(this);
		// Armed at construction, so the automatic hide fires 75 s after the overlay is built,
		// whenever show() runs.
		if (delayedHide == null){
			delayedHide = new ScheduledHideRunnable();
			postDelayed(delayedHide, timeout);
		}

		percentView = (TextView) findViewById(R.id.progress_text);
		Typeface clock = Typeface.createFromAsset(context.getAssets(), "AndroidClock.ttf");
		percentView.setTypeface(clock);
		
		// Handler() binds to the constructing thread's Looper, and percentage updates are drawn on
		// that thread.
		handler = new TimedOverlayHandler(this);
		
	}

	@Override
	public final boolean show(List<AppInfo> items, double targetProgress) {
		AnalyticsAgent.onResume(context);
		this.targetProgress = (int) targetProgress;
		this.currentProgress = 0;
		
		// compute progress step
		long progressDuration = 1800*items.size();
		// One tick per 100 ms over 1800 ms per item, which matches the update loop's period: 5
		// items give 9000 ms and 90 ticks, so a target of 90 gives a step of 1.0. An empty list
		// makes the divisor 0 and the step infinite.
		this.progressStep = this.targetProgress / (progressDuration/this.progressInterval);
		
		Log.i(tag, "mResultTost:"+messageToast);
		if (messageToast != null) {
			messageToast.cancel();
			messageToast = null;
		}
		
		this.items = items;
		this.itemIterator = this.items.iterator();
		
		this.iconView = (ImageView) findViewById(R.id.icon);
		this.labelView = (TextView) findViewById(R.id.label);

		if(hidden) hidden = false; 

		// The toast is shown at once; the update loop then reshows it every 1.8 s, before a long
		// toast's display time ends.
		toast.show();
		this.post(updateTask);
		
		shownTime = System.currentTimeMillis();
		
		this.currentProgress = 0;
		
		// A cancelled Timer or TimerTask cannot be rescheduled. hide() nulls both, so new ones are
		// built; a task an earlier show() scheduled is cancelled and replaced too.
		if (this.progressTimer == null) {
			this.progressTimer = new Timer();
		}
		if (this.progressTask != null) {
			this.progressTask.cancel();
		}
		this.progressTask = new TimedProgressTask(this);
		if(this.progressTimer != null && this.progressTask != null) {
			this.progressTimer.schedule(progressTask, 0, this.progressInterval);
		}
		
		firstDot = (ImageView) findViewById(R.id.left_dot);
		secondDot = (ImageView) findViewById(R.id.center_dot);
		thirdDot = (ImageView) findViewById(R.id.right_dot);
		
		firstDrawable = (AnimationDrawable) firstDot.getDrawable();
		firstDrawable.start();
		
		blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.dot_blink);
		
		firstDot.startAnimation(blinkAnimation);
		secondDot.startAnimation(blinkAnimation);
		thirdDot.startAnimation(blinkAnimation);
		
		return true;
	}
	
    final class TimedUpdateRunnable implements Runnable {
    	private TimedOverlay owner;
    	
    	private TimedUpdateRunnable(){ owner = TimedOverlay.this; }
    	
    	@Override
    	public final void run() {
    		Log.i(tag, "Run TimedUpdateRunnable");
    		owner.toast.show();
    		// Each run places one item, so the first run, posted by show(), shows the first item.
    		if (owner.itemIterator.hasNext()) {
    			itemIndex++;
    			AppInfo nextApp = itemIterator.next();
    			owner.iconView.setImageDrawable(nextApp.icon);
    			owner.labelView.setText(getResources().getString(R.string.default_progress_title)+
    					"[ " + nextApp.title +" ]");
    		}else {
    			owner.lastCheckTime = System.currentTimeMillis();
    			Log.i(tag, "TimedUpdateRunnable:"+(owner.lastCheckTime-shownTime)+"ms, timeout="+
    					(owner.lastCheckTime-shownTime > timeout));
    			// For example, with shownTime 0, a run at 74.9 s reposts, and the next, at 76.7 s,
    			// stops the loop.
    			if (owner.lastCheckTime-shownTime > timeout) {
    				
    				Log.i(tag,"ProgressCheckRunnable:"+ owner.lastCheckTime+", showTime="+
    						shownTime+", timeout="+(owner.lastCheckTime-shownTime > timeout));
    				if (owner.delayedHide != null) {
    					owner.removeCallbacks(owner.delayedHide);
    					owner.delayedHide = null;
    				}
    				// Ends the loop directly: it cancels the toast and the pending hide, and drops
    				// updateTask.
    				owner.toast.cancel();
    				owner.removeCallbacks(owner.updateTask);
    				owner.updateTask = null;
    				Log.d("msg","remove mShowRunnable in forceHide:"+owner.updateTask);
    				return;
    			}
    		}
    		if (!hidden) {
    			Log.i(tag, "TimedUpdateRunnable check again");
    			owner.postDelayed(this, 1800);
    		}else {
    			Log.i(tag, "TimedUpdateRunnable no need delay.");
    		}
    	}
    }
    
    /**
     * Fires timeout ms after construction and calls hide() without a message.
     */
    final class ScheduledHideRunnable implements Runnable {
    	private TimedOverlay owner;
    	
    	private ScheduledHideRunnable(){ owner = TimedOverlay.this; }
    	
    	@Override
    	public final void run() {
    		Log.i(tag, "delayed hide progress activity.");
    		this.owner.hide(null);
    	}
    }
	
	@Override
	public final boolean hide(String message) {
		
		AnalyticsAgent.onPause(context);

		if (delayedHide != null) {
			removeCallbacks(delayedHide);
			delayedHide = null;
		}

		// The update loop sees this on its next run and stops reposting; the toast stays until the
		// hide runnable below cancels it.
		hidden = true;

		postDelayed(new TimedOverlayHideRunnable(this, message), 1000);
		
		if (this.progressTimer != null) {
			this.progressTimer.cancel();
			this.progressTimer = null;
		}
		if (this.progressTask != null) {
			this.progressTask.cancel();
			this.progressTask = null;
		}
		this.currentProgress = this.targetProgress;

		return true;
	}
}
