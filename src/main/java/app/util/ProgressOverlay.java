/*
 * Shows a full-screen system-alert window that steps through a list of apps while a clock-font
 * percentage climbs toward a target. show() adds the window, listens for package restarts,
 * schedules ProgressTimerTask to raise currentProgress and send handler message 1, and posts
 * ProgressCheckRunnable, which sends message 2 to play the advance animation whose listener moves
 * the shared iterator on. The check repeats every itemDelay until hidden, or removes the window
 * itself once the items are used up and timeout has passed since shownTime. hide() stops the timer
 * and the receiver, sets the static hidden flag and posts ProgressHideRunnable one second later.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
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

public class ProgressOverlay extends LinearLayout implements ProgressListener {
	static final String tag = ProgressOverlay.class.getSimpleName();

	Context context;
	WindowManager windowManager;
	private List<AppInfo> items;
	/**
	 * Milliseconds; it is the delay of the automatic hide, the cap on the progress duration, and
	 * how long the check loop waits after the last item.
	 */
	private long timeout;
	private long itemDelay;
	
	ImageView iconView;
	TextView labelView;
	TextView percentView;
	
	private long lastCheckTime;
	/**
	 * Static, so the timeout check of every ProgressOverlay counts from the latest show() of any
	 * of them.
	 */
	private static long shownTime;
	
	private WindowManager.LayoutParams layoutParams; 
	
	private Point screenSize;
	private int size;
	
	DelayedHideRunnable delayedHide;
	ProgressCheckRunnable checkTask;
	
	/**
	 * Shared by all instances: hide() sets it, show() clears it, and the check loop stops
	 * reposting itself while it is true.
	 */
	private static boolean hidden = false;
	
	/**
	 * ProgressTimerTask writes this on the Timer's thread, and the handler reads it when it draws
	 * the percentage.
	 */
	double currentProgress;
	double targetProgress;
	double progressStep = 1.0;

	private int progressInterval;
	private Timer progressTimer;
	private ProgressTimerTask progressTask;
	
	ProgressOverlayHandler handler = null;
	Iterator<AppInfo> itemIterator;
	
	private PackageRestartReceiver packageReceiver;
	
	static ProgressOverlay instance;
	static Toast messageToast;
	
	private AnimationDrawable firstDrawable = null;
	private AnimationDrawable secondDrawable = null;
	private AnimationDrawable thirdDrawable = null;
	private ImageView firstDot = null;
	private ImageView secondDot = null;
	private ImageView thirdDot = null;
	Animation nextAnimation;
	
	private Animation blinkAnimation;
	
	@SuppressLint("NewApi")
	public ProgressOverlay(Context context) {
		super(context);
		
		screenSize = new Point();
		delayedHide = null;
		progressInterval = 100;
		handler = null;
		
		progressTimer = null;
		progressTask = null;
		
		this.context = context;
		itemDelay = 6000;
		timeout = 75000;
		
		windowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		
		checkTask = new ProgressCheckRunnable();

		LayoutInflater.from(this.context).inflate(R.layout.progress_overlay, this);
		
		this.windowManager.getDefaultDisplay().getSize(screenSize);
		size = Math.max(screenSize.x, screenSize.y)+200;
		
		// The first overlay constructed while instance is null becomes the shared instance; show()
		// makes its own overlay the instance, and each removal path takes off its own overlay.
		if (instance == null) instance = this;
		
		// The square background is larger than either screen side (2120 for 1080×1920), so it
		// covers the display in either orientation without being resized.
		this.findViewById(R.id.background).setLayoutParams(new LinearLayout.LayoutParams(size, size));
		// the icon and label centre on the screen's part of the square
		this.findViewById(R.id.progress_content).setLayoutParams(new FrameLayout.LayoutParams(screenSize.x, screenSize.y));
		
		// delayedHide was nulled above, so this runs on every construction and the 75 s timeout
		// counts from when the overlay is built, not from show().
		if (this.delayedHide == null){
			this.delayedHide = new DelayedHideRunnable();
			this.postDelayed(this.delayedHide, timeout);
		}

		percentView = (TextView) findViewById(R.id.progress_text);
		Typeface clock = Typeface.createFromAsset(context.getAssets(), "AndroidClock.ttf");
		percentView.setTypeface(clock);
		
		// Handler() binds to the constructing thread's Looper, so the overlay must be built on a
		// thread that has one, and messages are handled there.
		this.handler = new ProgressOverlayHandler(this);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return buildLayoutParams();
	}

	private WindowManager.LayoutParams buildLayoutParams() {
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			// A system-alert window needs the overlay-window permission; without it, addView
			// throws.
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			layoutParams.format = PixelFormat.RGBA_8888;
			// The window is not focusable, so keys and focus stay with the window underneath; the
			// layout flags let it span the whole screen, and the fullscreen flag hides the status
			// bar.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = 0;
			layoutParams.y = 0;
		}
		
		// From API 18 the window locks whatever rotation is current; on earlier versions it is
		// pinned to landscape or portrait from the current configuration.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		} else {
			layoutParams.screenOrientation = getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		this.windowManager.getDefaultDisplay().getSize(screenSize);
		layoutParams.width = screenSize.x;
		layoutParams.height = screenSize.y;
		return layoutParams;
	}
	
	@Override
	public final boolean show(List<AppInfo> items, double targetProgress) {
		AnalyticsAgent.onResume(context);
		this.targetProgress = (int) targetProgress;
		this.currentProgress = 0;
		
		// compute progress step
		long progressDuration = Math.min(this.itemDelay*items.size(), timeout);
		// The tick count uses integer division. For example, 3 items give min(18 000, 75 000) = 18
		// 000 ms and 180 ticks, so a target of 90 gives a step of 0.5, while 20 items hit the 75
		// 000 cap for 750 ticks. An empty list makes the divisor 0, and the double division yields
		// an infinite step instead of throwing.
		this.progressStep = this.targetProgress / (progressDuration/this.progressInterval);
		
		// This overlay is added and becomes the shared instance that a configuration change
		// relayouts.
		ProgressOverlay.instance = this;
		// Adding a view that is already in the window manager throws, so the window must be
		// removed before show() runs again.
		this.windowManager.addView(this, buildLayoutParams());
		
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a package: data URI, and a filter with an action but no data
        // scheme would not match them.
        packageFilter.addDataScheme("package");
        this.packageReceiver = new PackageRestartReceiver();
		this.context.registerReceiver(packageReceiver, packageFilter);
        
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

		this.handler.post(checkTask);
		
		shownTime = System.currentTimeMillis();
		
		this.currentProgress = 0;
		
		// hide() cancels and nulls both, and a cancelled Timer cannot schedule again, so fresh
		// ones are built here; a task that is already scheduled cannot be scheduled a second time.
		if (this.progressTimer == null) {
			this.progressTimer = new Timer();
		}
		if (this.progressTask == null) {
			this.progressTask = new ProgressTimerTask(this);
		}
		if(this.progressTimer != null && this.progressTask != null) {
			this.progressTimer.schedule(progressTask, 0, this.progressInterval);
		}
		
		firstDot = (ImageView) findViewById(R.id.left_dot);
		secondDot = (ImageView) findViewById(R.id.center_dot);
		thirdDot = (ImageView) findViewById(R.id.right_dot);
		
		firstDrawable = (AnimationDrawable) firstDot.getDrawable();
		firstDrawable.start();
		secondDrawable = (AnimationDrawable) secondDot.getDrawable();
		secondDrawable.start();
		thirdDrawable = (AnimationDrawable) thirdDot.getDrawable();
		thirdDrawable.start();
		
		blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.dot_blink);
		
		firstDot.startAnimation(blinkAnimation);
		secondDot.startAnimation(blinkAnimation);
		thirdDot.startAnimation(blinkAnimation);
		
		nextAnimation = AnimationUtils.loadAnimation(context, R.anim.frame_advance);
		nextAnimation.setAnimationListener(new FrameAdvanceListener(this));
		
		// The first item is shown directly, without the animation; with an empty list, the icon
		// and label keep their inflated content.
		if(itemIterator.hasNext()){
			AppInfo nextApp = itemIterator.next();
			this.iconView.setImageDrawable(nextApp.icon);
			labelView.setText(getResources().getString(R.string.default_progress_title)+nextApp.title);
		}
		
		return true;
	}
	
    /**
     * One step of the check loop: it requests the next item while items remain, otherwise enforces
     * the timeout, then reposts itself every itemDelay unless hidden.
     */
    final class ProgressCheckRunnable implements Runnable {
    	private ProgressOverlay owner;
    	
    	private ProgressCheckRunnable(){ owner = ProgressOverlay.this; }
    	
    	@Override
    	public final void run() {
    		Log.i(tag, "Run ProgressCheckRunnable");
    		if (owner.itemIterator.hasNext()) {
    			owner.handler.sendEmptyMessage(2);
    		}else {
    			owner.lastCheckTime = System.currentTimeMillis();
    			Log.i(tag, "ProgressCheckRunnable:"+(owner.lastCheckTime-shownTime)+"ms, timeout="+
    					(owner.lastCheckTime-shownTime > timeout));
    			// For example, with shownTime 0 and the items used up, a run at 72 s reposts, and
    			// the next, at 78 s, removes the window.
    			if (owner.lastCheckTime-shownTime > timeout) {
    				
    				Log.i(tag,"ProgressCheckRunnable:"+ owner.lastCheckTime+", showTime="+
    						shownTime+", timeout="+(owner.lastCheckTime-shownTime > timeout));
    				if (owner.delayedHide != null) {
    					owner.removeCallbacks(owner.delayedHide);
    					owner.delayedHide = null;
    				}
    				owner.removeCallbacks(owner.checkTask);
    				owner.checkTask = null;
    				try {
    					// Removes the window directly rather than through hide(), and clears
    					// instance only while it still names this overlay, so a newer overlay's
    					// entry survives.
    					owner.windowManager.removeView(owner);
    					if (ProgressOverlay.instance == owner) ProgressOverlay.instance = null;
    				} catch (IllegalArgumentException e) {
    					Log.w(tag, e.getMessage());
    				}
    				Log.i(tag, "remove mShowRunnable in forceHide:"+owner.checkTask);
    				return;
    			}
    		}
    		if (!hidden) {
    			Log.i(tag, "ProgressCheckRunnable check again");
    			owner.handler.postDelayed(this, itemDelay);
    		}else {
    			Log.i(tag, "ProgressCheckRunnable no need delay.");
    		}
    	}
    }
    
    final class DelayedHideRunnable implements Runnable {
    	private ProgressOverlay owner;
    	
    	private DelayedHideRunnable(){ owner = ProgressOverlay.this; }
    	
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

		if (packageReceiver != null) {
			// unregisterReceiver throws when the receiver is not registered; the field is cleared
			// only after a successful unregister.
			try {
				context.unregisterReceiver(packageReceiver);
				packageReceiver = null;
			}catch(IllegalArgumentException e) {
				Log.w(tag, e.getMessage());
			}
		}

		// Set before the final advance request, so the check loop stops reposting on its next run.
		hidden = true;

		handler.sendEmptyMessage(2);
		// The window stays up one more second; ProgressHideRunnable then ends the check loop,
		// shows any message and removes the window.
		postDelayed(new ProgressHideRunnable(this, message), 1000);
		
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
	
	/**
	 * On a package restart, the current item advances at once and the check loop restarts a full
	 * itemDelay later, so each restart resets the per-item clock.
	 */
	final class PackageRestartReceiver extends BroadcastReceiver {
		private ProgressOverlay owner;
		private PackageRestartReceiver() { owner = ProgressOverlay.this; }
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_RESTARTED)) {
				if (owner.checkTask != null) {
					Log.i(tag, "PackageRestartReceiver remove ProgressCheckRunnable.");
					owner.handler.removeCallbacks(owner.checkTask);
					owner.checkTask = null;
				}
				Log.i(tag, "PackageRestartReceiver intent:"+intent.getExtras());
				if (owner.itemIterator.hasNext()) {
					owner.handler.sendEmptyMessage(2);
				}
				owner.checkTask = new ProgressCheckRunnable();
				owner.handler.postDelayed(owner.checkTask, itemDelay);
			}
		}
	}
	
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if(ProgressOverlay.instance != null) {
        	windowManager.updateViewLayout(ProgressOverlay.instance, buildLayoutParams());
        }
    }
}
