// Stand-in for the Facebook SDK (com.facebook): not the vendor's code.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The share dialog: hands the link and name to the installed Facebook app by ACTION_SEND. */
public class FacebookDialog {
    private static final String FACEBOOK_APP = "com.facebook.katana";
    private static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String link;
        private String name;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        /** The post goes on as text, so the picture is left out. */
        public ShareDialogBuilder setPicture(String pictureUrl) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, shareIntent().putExtra(Intent.EXTRA_TEXT, link)
                    .putExtra(Intent.EXTRA_SUBJECT, name));
        }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    private static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_APP);
    }

    /** True when the Facebook app is installed and takes ACTION_SEND. */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        // The features argument is ignored here; the Facebook SDK also checks that the installed
        // app supports each requested feature.
        return shareIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }
}
