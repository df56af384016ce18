// Stand-in for the Umeng feedback SDK (com.umeng.fb): not the vendor's code.
package com.umeng.fb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** Feedback is written as a mail in the user's mail app; without one it says so. */
    public void startFeedbackActivity() {
        try {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No mail app is installed", Toast.LENGTH_SHORT).show();
        }
    }
}
