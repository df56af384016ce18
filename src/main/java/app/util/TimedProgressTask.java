/*
 * Timer tick for TimedOverlay, run on the Timer's thread: it logs the values, raises
 * currentProgress by one step or clamps it to the target, and sends message 1 for the handler to
 * draw.
 */
package app.util;

import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

final class TimedProgressTask extends TimerTask {

	private TimedOverlay owner;
	
	TimedProgressTask(TimedOverlay instance){
		this.owner = instance;
	}
	
	@Override
	public final void run() {
		Log.i(TimedOverlay.tag, "currentProgress="+(int)this.owner.currentProgress+
				", targetProgress="+this.owner.targetProgress+", step="+this.owner.progressStep);
		// A step can overshoot once: 89.5 + 1.0 gives 90.5, and the next tick sets it back to 90.
		if(this.owner.currentProgress < this.owner.targetProgress) {
			this.owner.currentProgress += this.owner.progressStep;
		}else {
			this.owner.currentProgress = this.owner.targetProgress;
		}
		Message msg = Message.obtain(this.owner.handler, 1);
		this.owner.handler.sendMessage(msg);
	}
}
