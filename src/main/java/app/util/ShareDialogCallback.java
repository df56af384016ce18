/*
 * Receives Facebook dialog results passed from SplashActivity.onActivityResult, and both the error
 * and completion callbacks do nothing.
 */
package app.util;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

final class ShareDialogCallback implements FacebookDialog.Callback {

	private SplashActivity activity;

	ShareDialogCallback(SplashActivity activity) {
		this.activity = activity;
	}

	public void onError(FacebookDialog.PendingCall pendingCall,
			Exception error, Bundle data) {
	}

	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	}
}
