package app.util;

import android.content.DialogInterface;

import com.doradosec.taskmaster.activities.MainActivity;

public final class ExitClickListener implements
		DialogInterface.OnClickListener {
	private MainActivity activity;

	public ExitClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// -1 is RESULT_OK. After finishing, System.exit(0) ends the whole process, not just this
		// activity.
		activity.setResult(-1);
		activity.finish();
		System.exit(0);
	}
}
