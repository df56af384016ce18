/*
 * Timer tick for ProgressOverlay, run on the Timer's thread: it raises currentProgress by one step
 * while below the target, otherwise pins it there, then sends message 1 for the handler's thread
 * to draw.
 */
package app.util;

import android.os.Message;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {

	private ProgressOverlay owner;
	
	ProgressTimerTask(ProgressOverlay instance){
		this.owner = instance;
	}
	
	@Override
	public final void run() {

		if(this.owner.currentProgress < this.owner.targetProgress) {
			this.owner.currentProgress += this.owner.progressStep;
		}else {
			this.owner.currentProgress = this.owner.targetProgress;
		}
		Message msg = Message.obtain(this.owner.handler, 1);
		this.owner.handler.sendMessage(msg);
	}

}
