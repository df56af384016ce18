package app.util;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Screen with the title bar of layout/title_bar. Its back control finishes the screen, first
 * bringing back getBackTargetClass() when a subclass names one.
 */
public class BaseActivity2 extends ActivityRef {
	protected TextView titleView;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleView = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getBackTargetClass() != null) {
					startActivity(new Intent(BaseActivity2.this, getBackTargetClass())
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				finish();
			}
		});
	}

	public Class<?> getBackTargetClass() {
		return null;
	}
}
