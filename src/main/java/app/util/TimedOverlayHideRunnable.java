/*
 * Runs one second after TimedOverlay.hide(): it cancels the toast, ends the update loop by
 * dropping its queued run and reference, and shows a non-null message as a long toast, stored
 * statically so the next show() can cancel it.
 */
package app.util;

import android.util.Log;
import android.widget.Toast;

final class TimedOverlayHideRunnable implements Runnable{
	private final String message;
	private TimedOverlay owner;
	
	TimedOverlayHideRunnable(TimedOverlay instance, String aMessage){
		owner = instance;
		message = aMessage;
	}
	
	@Override
	public final void run() {
		owner.toast.cancel();
		owner.removeCallbacks(owner.updateTask);
		Log.i(TimedOverlay.tag, "remove mShowRunnable in hide:"+owner.updateTask);
		owner.updateTask = null;
		if(message != null) {
			TimedOverlay.messageToast = Toast.makeText(owner.context, message, Toast.LENGTH_LONG);
			TimedOverlay.messageToast.show();
		}
	}
}
