/*
 * Animates the circular progress view on the handler's thread, adding 3 per step below 50 and 2
 * per step after that. It reposts itself every 10 ms until the level reaches 100.
 */
package app.util;

import android.os.Handler;

import com.doradosec.taskmaster.R;

final class ProgressRunnable implements Runnable {
	private SplashActivity activity;
	private final Handler handler;
	private int progress;
	private CircleProgressView progressBar;

	ProgressRunnable(SplashActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.progress = 0;
		this.progressBar = ((CircleProgressView) this.activity
				.findViewById(R.id.progress));
	}

	public final void run() {
		if (this.progress < 50) {
			this.progress += 3;
		} else {
			this.progress += 2;
		}
		this.progressBar.setLevel(this.progress);
		if (this.progress < 100) {
			this.handler.postDelayed(this, 10L);
			return;
		}
		this.handler.removeCallbacks(this);
		// The count ends at 101: seventeen steps of 3 reach 51, then steps of 2 end at 101. So the
		// level is set back to exactly 100 here.
		this.progressBar.setLevel(100);
	}
}
