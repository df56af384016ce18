/*
 * Shows the about screen, filling its version line with the app's version name.
 */
package app.util;

import android.os.Bundle;
import android.widget.TextView;

import com.doradosec.taskmaster.R;
import com.doradosec.taskmaster.receiver.BatteryChangeReceiver;

public class AboutActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_about);
		// titleView is assigned in BaseActivity2.onContentChanged, which setContentView triggers,
		// so this must follow the layout call.
		this.titleView.setText(R.string.about_title);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
				BatteryChangeReceiver.AppVersion.getVersionName(this)));
	}
}
