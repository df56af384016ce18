/*
 * Draws TimedOverlay's percentage on the handler's thread: message 1 logs and shows
 * currentProgress truncated to an int, e.g. 44.7 as 44, and other codes are ignored.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class TimedOverlayHandler extends Handler {
	private TimedOverlay owner;
	
	TimedOverlayHandler(TimedOverlay instance){
		super();
		this.owner = instance;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			Log.i(TimedOverlay.tag, "update percent to "+(int)this.owner.currentProgress);
			this.owner.percentView.setText((int)this.owner.currentProgress+"");
			break;
		default:
			break;
		}
	}
}
