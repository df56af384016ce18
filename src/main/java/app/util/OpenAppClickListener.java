package app.util;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.doradosec.taskmaster.activities.MainActivity;

final class OpenAppClickListener implements View.OnClickListener {
	private SetupActivity activity;
	private final CheckBox checkBox;

	OpenAppClickListener(SetupActivity owner,CheckBox box) {
		activity = owner;
		checkBox=box;
	}

	@Override
	public final void onClick(View view) {
		Intent intent=new Intent(activity,MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
		// finish only schedules the close, so the checkbox is still read and ConfigManager still
		// saves after it.
		if(checkBox.isChecked()){
			new ConfigManager(activity).save();
			activity.startService(new Intent(activity, MonitorService.class)
					.putExtra("com.doradosec.taskmaster.config_change", true));
		}
	}
}
