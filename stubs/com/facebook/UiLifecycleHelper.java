// Stand-in for the Facebook SDK (com.facebook): not the vendor's code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/** Hands the result of a presented share dialog back to the activity's callback. */
public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall;

    /** The stand-in keeps no login session, so there is no status to call back with. */
    public UiLifecycleHelper(Activity activity, Object statusCallback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    /** A result for the tracked call completes it; other request codes are not the dialog's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback callback) {
        if (pendingCall == null || pendingCall.getRequestCode() != requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        callback.onComplete(call, extras);
    }
}
