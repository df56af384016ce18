// Stand-in for the Umeng feedback SDK (com.umeng.fb): not the vendor's code.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation, kept locally: shared preferences {@link #PREFS} hold the developer
 * replies as {@link #KEY_DEV_REPLY_COUNT} and strings {@link #KEY_DEV_REPLY} followed by 0, 1, ...
 */
public class Conversation {
    public static final String PREFS = "umeng_feedback";
    public static final String KEY_DEV_REPLY_COUNT = "dev_reply_count";
    public static final String KEY_DEV_REPLY = "dev_reply_";
    private static final String KEY_SYNCED_COUNT = "synced_dev_reply_count";

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replyList);

        void onSendUserReply(List<Reply> replyList);
    }

    private final SharedPreferences store;

    public Conversation(Context context) {
        store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Hands the developer replies stored since the last sync to the listener. */
    public void sync(SyncListener listener) {
        int count = store.getInt(KEY_DEV_REPLY_COUNT, 0);
        List<DevReply> replies = new ArrayList<DevReply>();
        for (int i = store.getInt(KEY_SYNCED_COUNT, 0); i < count; i++) {
            replies.add(new DevReply(store.getString(KEY_DEV_REPLY + i, "")));
        }
        store.edit().putInt(KEY_SYNCED_COUNT, count).commit();
        listener.onReceiveDevReply(replies);
    }
}
