package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.doradosec.taskmaster.activities.MainActivity;

public final class ExitClickListener implements
		DialogInterface.OnClickListener {
	private MainActivity activity;

	public ExitClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// After finishing, System.exit(0) ends the whole process, not just this activity.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
		System.exit(0);
	}
}
