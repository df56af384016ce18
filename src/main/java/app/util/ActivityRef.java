package app.util;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen that is handed around as an activity reference.
 */
public class ActivityRef extends FragmentActivity {
}
