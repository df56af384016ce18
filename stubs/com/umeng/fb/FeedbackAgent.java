// Stand-in for the Umeng feedback SDK (com.umeng.fb): not the vendor's code.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** Feedback is written as a mail in the user's mail app. */
    public void startFeedbackActivity() {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }
}
