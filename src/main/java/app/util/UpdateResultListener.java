/*
 * Receives the result of an update check and shows the update dialog, or, when showToast is set, a
 * short toast saying why no update is offered.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

import com.doradosec.taskmaster.R;
import com.doradosec.taskmaster.receiver.BatteryChangeReceiver;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

final class UpdateResultListener implements UmengUpdateListener {
	private final Activity activity;
	private final boolean showToast;

	UpdateResultListener(Activity activity, boolean showToast) {
		this.activity = activity;
		this.showToast = showToast;
	}

	/**
	 * Status 0 opens the dialog whatever showToast is. Status 1 and unknown codes share one
	 * message that includes the current version name, and statuses 2 and 3 give the no-WiFi and
	 * timeout hints. When showToast is false, statuses other than 0 show nothing.
	 */
	@Override public final void onUpdateReturned(int status, UpdateResponse response) {
		switch (status) {
			case 0:    // 有更新
				UmengUpdateAgent.showUpdateDialog(activity, response);
				break;
			case 1:    // 无更新
				if (showToast) {
					Toast.makeText(activity, activity.getString(R.string.hint_update_default, BatteryChangeReceiver.AppVersion.getVersionName(activity)), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:    // 无 WIFI 连接
				if (showToast) {
					Toast.makeText(activity, activity.getString(R.string.hint_update_no_wifi), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:    // 网络超时
				if (showToast) {
					Toast.makeText(activity, activity.getString(R.string.hint_update_timeout), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				if (showToast) {
					Toast.makeText(activity, activity.getString(R.string.hint_update_default, BatteryChangeReceiver.AppVersion.getVersionName(activity)), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
