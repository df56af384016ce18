/*
 * Provides static wrappers around the Umeng analytics, feedback and update agents, plus small
 * helpers for device text and letter picking. initAnalytics sets the session and debug options and
 * starts a feedback sync whose developer replies reach FeedbackSyncListener. checkUpdate installs
 * an UpdateResultListener before it asks for an update, so the result callback is in place before
 * the request starts. The other methods pass contexts, event ids and errors straight to
 * MobclickAgent.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class AnalyticsAgent extends ContextWrapper {
	static final String TAG = AnalyticsAgent.class.getSimpleName();

	protected AnalyticsAgent() { super(null); }

	private static int resultCode = 4;

	public static void initAnalytics(ContextWrapper context) {
		MobclickAgent.updateOnlineConfig(context);
		// Pauses and resumes within 30000 ms (30 s) count as the same session.
		MobclickAgent.setSessionContinueMillis(30000L);
		MobclickAgent.setDebugMode(true);

		FeedbackAgent agent = new FeedbackAgent(context);
		agent.getDefaultConversation()
			.sync(new FeedbackSyncListener(context));
	}

	public static void updateOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	/**
	 * A null key gives the empty string without calling the config service.
	 */
	public static String getConfigParam(Context context, String key) {
		return key == null ? "" : MobclickAgent.getConfigParams(context, key);
	}

	public static void startFeedback(ActivityRef activityRef) {
		FeedbackAgent agent = new FeedbackAgent(activityRef);
		agent.startFeedbackActivity();
	}

	/**
	 * The update options are set again on each call before update runs. setUpdateAutoPopup is set
	 * twice and the later false wins, so any dialog comes from UpdateResultListener. The returned
	 * value is resultCode, not the outcome, which arrives later through the listener.
	 */
	public static int checkUpdate(Activity activity, boolean showToast) {
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateUIStyle(0);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UpdateResultListener(activity, showToast));
		UmengUpdateAgent.update(activity);
		return resultCode;
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEventWithMap(Context context, String eventId, HashMap parameters) {
		MobclickAgent.onEvent(context, eventId, parameters);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	/**
	 * Takes the fifth character (index 4), or the last one when the string has five characters or
	 * fewer, and maps letters into groups of three. For "abcdefg", index 4 is 'e', and ('e' - 'a')
	 * / 3 = 1, which gives "b". Results outside a to h, such as from digits or from 'y' and 'z',
	 * become "a".
	 */
	public static String pickLetter(String str) {
		if (str == null) { return "a"; }
		int pick = 4;
		if (str.length() > 4) {
			pick = 4;
		} else {
			pick = str.length() - 1;
		}
		char letter = (char) ((str.toLowerCase().charAt(pick) - 'a') / 3 + 'a');
		if (letter < 'a' || letter > 'h') { letter = 'a'; }
		return String.valueOf(letter);
	}

	/**
	 * Joins manufacturer, product, model, display build id and release version into five
	 * comma-separated fields.
	 */
	public static String getDeviceInfo() {
		return new StringBuilder(String.valueOf(Build.MANUFACTURER)).append(",")
				.append(Build.PRODUCT).append(",")
				.append(Build.MODEL).append(",")
				.append(Build.DISPLAY).append(",")
				.append(Build.VERSION.RELEASE)
				.toString();
	}

	public static void reportException(Activity context, Exception e) {
		MobclickAgent.reportError(context, e);
	}

	public static void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}
}
