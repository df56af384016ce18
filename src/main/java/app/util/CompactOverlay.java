/*
 * Shows this view as the custom content of a long, top-left Toast, with its background sized to
 * the display. The constructor arms CompactHideRunnable to call hide() after timeout; hide() drops
 * that pending run and posts a HideTask for this overlay one second later. CompactUpdateRunnable,
 * when posted, shows the toast and reposts itself every 1800 ms until more than timeout has passed
 * since the static baseTime, then cancels the toast and the pending hide.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

@SuppressLint("NewApi")
public class CompactOverlay extends LinearLayout {
	static final String tag = CompactOverlay.class.getSimpleName();

	private Context context;
	private long timeout;

	/**
	 * The update loop measures its time budget from this value; it is static, so every
	 * CompactOverlay compares against the same start.
	 */
	public static long baseTime;
	private long lastUpdateTime;
	
	private Point screenSize = new Point();
	private int size;

	private static CompactOverlay instance;

	public Toast toast;
	public CompactUpdateRunnable updateTask;

	CompactHideRunnable hideTask = null;
	boolean hidden = false;
	
	public CompactOverlay(Context context) {
		super(context);
		this.context = context;
		// Milliseconds, used both as the delay of the automatic hide and as the budget the update
		// loop compares against baseTime.
		timeout = 120000;
		
		updateTask = new CompactUpdateRunnable();
		toast = new Toast(this.context);
		
		LayoutInflater.from(this.context).inflate(R.layout.compact_overlay, this);
		
		WindowManager wm = (WindowManager) this.context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(screenSize);
		size = Math.max(screenSize.x, screenSize.y)+200;
		
		if (instance == null) instance = this;
		
		findViewById(R.id.background).setLayoutParams(new LinearLayout.LayoutParams(screenSize.x, screenSize.y));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

		toast.setView(this);
		if (hideTask == null){
			hideTask = new CompactHideRunnable();
			postDelayed(hideTask, timeout);
		}
	}
	
    public final boolean hide() {
    	// Cancelling the pending automatic hide first stops a hide() called before the timeout
    	// from being followed by a second one.
    	if (hideTask != null) {
			removeCallbacks(hideTask);
			hideTask = null;
		}
        postDelayed(new HideTask(this), 1000);
        return true;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

       Context appContext = context.getApplicationContext();
       WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		// Re-reads the display size so the background follows a rotation, e.g. 1080×1920 becomes
		// 1920×1080.
		wm.getDefaultDisplay().getSize(screenSize);
		View bkgd = findViewById(R.id.background);
		bkgd.setLayoutParams(new LinearLayout.LayoutParams(screenSize.x, screenSize.y));
    }
    
	final class CompactUpdateRunnable implements Runnable {
		private CompactOverlay owner;
		
		private CompactUpdateRunnable(){ owner = CompactOverlay.this; }
		
		@Override
		public final void run() {
			Log.i(tag, "Run CompactUpdateRunnable");
			owner.toast.show();
			owner.lastUpdateTime = System.currentTimeMillis();
			Log.i(tag, "CompactUpdateRunnable:"+(owner.lastUpdateTime-baseTime)+"ms, timeout="+
					(owner.lastUpdateTime-baseTime > timeout));
			// For example, with baseTime 10 000 and now 130 001, the difference 120 001 exceeds
			// 120 000 and the loop stops; at exactly 120 000 it goes on.
			if (owner.lastUpdateTime-baseTime > timeout) {
				
				Log.i(tag,"CompactUpdateRunnable:"+ owner.lastUpdateTime+", baseTime="+
						baseTime+", timeout="+(owner.lastUpdateTime-baseTime > timeout));
				if (owner.hideTask != null) {
					owner.removeCallbacks(owner.hideTask);
					owner.hideTask = null;
				}
				owner.toast.cancel();
	        	// Drops any queued copy of this runnable; together with the return below, nothing
	        	// posts it again.
	        	owner.removeCallbacks(owner.updateTask);
				return;
			}

			if (hidden) {
				Log.i(tag, "CompactUpdateRunnable no need delay.");
			}else {
				Log.i(tag, "CompactUpdateRunnable check again");
				// Reshowing every 1.8 s, before a long toast's display time ends, keeps the toast
				// on screen.
				owner.postDelayed(this, 1800);
			}
		}

	}
	
	final class CompactHideRunnable implements Runnable {
    	private CompactOverlay owner;
    	
    	private CompactHideRunnable(){ owner = CompactOverlay.this; }
    	
    	@Override
    	public final void run() {
    		Log.i(tag, "delayed hide progress activity.");
    		owner.hide();
    	}
    }
}
