/*
 * Tests SplashActivity as a result screen and the rating popup it can show. The first test passes
 * the minutes gained as an intent extra, stores a total of 125, and reads the text field after
 * delayed work has run. The other tests control LikePopup through "like_interval" (a stored time
 * in milliseconds) and "have_like" in one preferences file. Each focused() call builds a new
 * activity and gives it window focus, and the tests expect any popup to be showing after that. The
 * preferences persist between those calls within a test, so the order of steps matters.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashResultTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences likePrefs() {
        return app.getSharedPreferences("com.doradosec.taskmaster.config.like", Context.MODE_PRIVATE);
    }

    /**
     * setup() alone does not give the window focus, so focus is delivered explicitly after it.
     */
    private SplashActivity focused() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Returns null unless the latest popup is a LikePopup and still showing, so a popup that has
     * already closed counts as none.
     */
    private PopupWindow likePopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup instanceof LikePopup && popup.isShowing() ? popup : null;
    }

    @Test
    public void resultScreenShowsGainedAndTotalTime() {
        app.getSharedPreferences("power_svae_record", Context.MODE_PRIVATE).edit()
                .putLong("total_increase_time", 125).commit();
        Intent result = new Intent(app, SplashActivity.class)
                .putExtra("com.doradosec.taskmaster.battery-left-inc-minutes", 42.7);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, result).setup().get();
        // Runs the main looper 5 s ahead so posted or delayed work fills in the text before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("Battery time gained: 42 minutes\nGained in total: 2.08 hours",
                ((TextView) splash.findViewById(R.id.time_saved_field)).getText().toString());
    }

    @Test
    public void likePopupAtMostOnceAWeekAndNeverAfterALike() {
        focused();
        // With no stored time, the first focus shows nothing and stores a time greater than 0.
        assertNull("first run only stores the time", likePopup());
        assertTrue(likePrefs().getLong("like_interval", 0) > 0);

        // One day ago is under a week, so no popup.
        likePrefs().edit().putLong("like_interval", System.currentTimeMillis() - DAY).commit();
        focused();
        assertNull(likePopup());

        // Eight days ago is over a week: the popup shows, and its feedback button closes it and
        // sets have_like.
        likePrefs().edit().putLong("like_interval", System.currentTimeMillis() - 8 * DAY).commit();
        focused();
        PopupWindow popup = likePopup();
        popup.getContentView().findViewById(R.id.btn_feedback).performClick();
        assertFalse(popup.isShowing());
        assertTrue(likePrefs().getBoolean("have_like", false));

        // have_like is still true from the click above, so even an old time shows nothing.
        likePrefs().edit().putLong("like_interval", System.currentTimeMillis() - 8 * DAY).commit();
        focused();
        assertNull("never after a like", likePopup());
    }

    @Test
    public void likePopupButtonsOpenFeedbackOrTheStore() {
        // A fake store activity answering ACTION_VIEW for the "market" scheme lets the store
        // button's intent resolve.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        // A time of 1 ms after the epoch is far more than a week ago, so the popup shows on the
        // first focus.
        likePrefs().edit().putLong("like_interval", 1).commit();

        SplashActivity splash = focused();
        likePopup().getContentView().findViewById(R.id.btn_appstore).performClick();
        assertEquals(Uri.parse("market://details?id=com.doradosec.taskmaster"),
                shadowOf(splash).getNextStartedActivity().getData());

        // Both values are reset so the popup appears again for testing the second button.
        likePrefs().edit().putBoolean("have_like", false).putLong("like_interval", 1).commit();
        splash = focused();
        likePopup().getContentView().findViewById(R.id.btn_feedback).performClick();
        Intent mail = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
