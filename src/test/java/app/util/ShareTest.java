/*
 * Tests the share popup opened from SplashActivity's share button: which targets each default
 * locale shows, what text the chosen app receives in an ACTION_SEND intent, and the toast shown
 * when a target app is absent. Each test registers fake share targets in Robolectric's package
 * manager, sets the default locale, builds a fresh SplashActivity and reads the started intent
 * back from that activity's shadow. The total of 125 stored in setUp is what the expected texts
 * show as 2.08 hours (125 / 60 = 2.083). The default locale is global to the process, so tearDown
 * puts it back.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before openShare changes the default, so tearDown
     * restores the locale that held before the test.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Replaced by each openShare call, so sent always reads intents from the most recently built
     * activity.
     */
    private SplashActivity splash;

    @Before
    public void setUp() {
        app.getSharedPreferences("power_svae_record", Context.MODE_PRIVATE).edit()
                .putLong("total_increase_time", 125).commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Registers an activity named pkg + ".Share" that answers ACTION_SEND of text/plain with
     * CATEGORY_DEFAULT, so a share intent for that package resolves. Packages not set up this way
     * have no handler, which is the case the "not installed" toasts check.
     */
    private void install(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must be known to the package manager before a filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /**
     * The locale is set before the activity is built so that the new activity sees it; the
     * assertion fails unless the latest popup is a SharePopupWindow and is showing.
     */
    private PopupWindow openShare(Locale country) {
        Locale.setDefault(country);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.share_button).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof SharePopupWindow && popup.isShowing());
        return popup;
    }

    private Intent sent(String pkg) {
        // Takes the next queued started activity; if none was started this is null and the
        // following line throws.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(pkg, intent.getPackage());
        return intent;
    }

    @Test
    public void chinaSharesToWeChatAndSaysWhenSinaIsMissing() throws Exception {
        install("com.tencent.mm");
        PopupWindow popup = openShare(Locale.CHINA);
        popup.getContentView().findViewById(R.id.share_weixin_circle).performClick();
        assertTrue(sent("com.tencent.mm").getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Taskmaster has given my battery 2.08 more hours, 0.043 days of standby."));
        // Sharing closes the popup.
        assertFalse(popup.isShowing());

        // A new activity and popup are built for the missing-app case, since the first popup is
        // already closed.
        popup = openShare(Locale.CHINA);
        popup.getContentView().findViewById(R.id.share_sina).performClick();
        assertEquals("Sina Weibo is not installed", ShadowToast.getTextOfLatestToast());
        // A missing target only shows a toast; no intent is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void elsewhereSharesToTwitterFacebookAndSaysWhenGooglePlusIsMissing() throws Exception {
        install("com.twitter.android");
        install("com.facebook.katana");
        PopupWindow popup = openShare(Locale.US);
        popup.getContentView().findViewById(R.id.share_twitter).performClick();
        // Twitter receives the text, a newline and the store link; Facebook below receives only
        // the link string resource.
        assertEquals("Taskmaster has given my battery 2.08 more hours!\n"
                + "https://play.google.com/store/apps/details?id=com.doradosec.taskmaster",
                sent("com.twitter.android").getStringExtra(Intent.EXTRA_TEXT));

        popup = openShare(Locale.US);
        popup.getContentView().findViewById(R.id.share_facebook).performClick();
        assertEquals(app.getString(R.string.play_store_link),
                sent("com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));

        // Clicked on the same popup object used for the Facebook share, without reopening it.
        popup.getContentView().findViewById(R.id.share_google_plus).performClick();
        assertEquals("Google+ is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLocaleShowsJustItsThreeTargets() {
        assertTargets(Locale.CHINA, "WeChat", "Moments", "Weibo");
        // Germany stands for any non-Chinese locale; the expected order is the order of the
        // popup's child views.
        assertTargets(Locale.GERMANY, "Facebook", "Google+", "Twitter");
    }

    /**
     * Collects the text of each visible child of the popup's content view in child order and
     * checks that each visible target has a click listener, since performClick returns true only
     * when one ran. Every child is cast to TextView, so a child of another type throws
     * ClassCastException. The list comparison is order-sensitive.
     */
    private void assertTargets(Locale country, String... labels) {
        ViewGroup row = (ViewGroup) openShare(country).getContentView();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView target = (TextView) row.getChildAt(i);
            if (target.getVisibility() == View.VISIBLE) {
                shown.add(target.getText().toString());
                assertTrue(target.performClick());
            }
        }
        assertEquals(Arrays.asList(labels), shown);
    }
}
