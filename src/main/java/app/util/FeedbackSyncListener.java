/*
 * Receives the result of a feedback conversation sync and stores, through PrefsEditor, the number
 * of developer replies that arrived as the unread feedback count.
 */
package app.util;

import android.content.ContextWrapper;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

final class FeedbackSyncListener implements Conversation.SyncListener {
	private final ContextWrapper context;

	FeedbackSyncListener(ContextWrapper context) { this.context = context; }

	@Override public final void onSendUserReply(List<Reply> replyList) {
	}

	/**
	 * A null or empty list leaves the stored count untouched, so an earlier unread count survives
	 * a sync with no new replies.
	 */
	@Override public final void onReceiveDevReply(List<DevReply> replyList) {
		if (replyList == null) { return; }
		PrefsEditor prefsEditor = new PrefsEditor(context);
		if (replyList.size() != 0) {
			final int messageCount = replyList.size();
			prefsEditor.setFeedbackUnreadMessageCount(messageCount);
		}
	}
}
