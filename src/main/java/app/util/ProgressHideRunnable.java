package app.util;

import android.util.Log;
import android.widget.Toast;

/**
 * Runs 1 s after hide(). It stops the check task, shows any message as a toast, then detaches the
 * overlay.
 */
final class ProgressHideRunnable implements Runnable{
	private final String message;
	private ProgressOverlay owner;
	
	ProgressHideRunnable(ProgressOverlay instance, String aMessage){
		owner = instance;
		message = aMessage;
	}
	
	@Override
	public final void run() {
		// checkTask is posted on the handler, while this removal acts on the view's queue.
		owner.removeCallbacks(owner.checkTask);
		Log.i(ProgressOverlay.tag, "remove mShowRunnable in hide:"+owner.checkTask);
		owner.checkTask = null;
		if(message != null) {
			ProgressOverlay.messageToast = Toast.makeText(owner.context, message, Toast.LENGTH_LONG);
			ProgressOverlay.messageToast.show();
		}
		try {
			// If the timeout path has already removed the view, this throws
			// IllegalArgumentException, which is only logged.
			owner.windowManager.removeView(owner);
			if (ProgressOverlay.instance == owner) ProgressOverlay.instance = null;
		} catch (IllegalArgumentException e) {
			Log.w(ProgressOverlay.tag, e.getMessage());
		}
	}
}
