package app.util;

import android.content.ContextWrapper;

/**
 * Posted only after onResume has set romAutoConfig, so getHelper returns the RomAutoConfig created
 * there.
 */
final class DelayedCheckTask implements Runnable {
	private SetupActivity activity;

	DelayedCheckTask(SetupActivity owner) {
		activity = owner;
	}

	@Override
	public final void run() {
		try {
			ContextWrapper helper = SetupActivity.getHelper(activity);
			// Runs the helper's check; its result is not acted on here.
			boolean finished = ((RomAutoConfig) helper).openAutoStartScreen();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	// Rethrows checked exceptions from the reflective call without wrapping them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
