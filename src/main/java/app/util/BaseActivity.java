package app.util;

import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the activity itself as context for the listeners that read it.
 */
public class BaseActivity extends ActivityRef {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
}
