/*
 * Runs ProgressOverlay's updates on the handler's thread: message 1 shows the truncated
 * percentage, message 2 plays the advance animation on the icon, and other codes are only logged.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ProgressOverlayHandler extends Handler {
	private ProgressOverlay owner;
	
	ProgressOverlayHandler(ProgressOverlay instance){
		super();
		this.owner = instance;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
			case 1:
				this.owner.percentView.setText((int)this.owner.currentProgress+"");
				break;
			case 2:
				Log.i(ProgressOverlay.tag, "Update app info");
				// iconView is set only in show(), so a message 2 that arrives before then is
				// ignored.
				if (this.owner.iconView != null) {
					this.owner.iconView.startAnimation(this.owner.nextAnimation);
				}
				break;
			default:
				Log.i(ProgressOverlay.tag, "Unknown message:"+msg.what);
		}
	}
};
