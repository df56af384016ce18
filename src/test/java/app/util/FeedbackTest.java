/*
 * Tests the feedback entry at drawer position 4 and its badge. A click starts an ACTION_SENDTO
 * mailto activity, or shows a toast when no app can handle it. Developer replies stored in
 * Conversation's preferences make the item's BadgeView visible once AnalyticsAgent.initAnalytics
 * has run before the main screen is built.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.doradosec.taskmaster.activities.MainActivity;
import com.umeng.fb.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void feedbackFromTheDrawerOpensMail() {
        MainActivity main = ScreensTest.mainScreen();
        ScreensTest.clickDrawer(main, 4);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void feedbackWithoutAMailAppSaysSo() {
        MainActivity main = ScreensTest.mainScreen();
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // app has to show its no-mail toast.
        shadowOf(main.getApplication()).checkActivities(true);
        ScreensTest.clickDrawer(main, 4);
        assertEquals("No mail app is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncWithTwoDeveloperRepliesShowsTheFeedbackBadge() {
        Application app = RuntimeEnvironment.getApplication();
        // Two replies are stored; each reply key is suffixed with its index, 0 and 1, to match the
        // count of 2.
        app.getSharedPreferences(Conversation.PREFS, Context.MODE_PRIVATE).edit()
                .putInt(Conversation.KEY_DEV_REPLY_COUNT, 2)
                .putString(Conversation.KEY_DEV_REPLY + 0, "Thanks")
                .putString(Conversation.KEY_DEV_REPLY + 1, "Fixed in 1.1").commit();
        // Runs before the main screen is built, so the drawer already sees the stored replies.
        AnalyticsAgent.initAnalytics(app);

        MainActivity main = ScreensTest.mainScreen();
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // Creates the list's child rows, so getChildAt(4) returns the feedback row.
        shadowOf(list).populateItems();
        View glyph = list.getChildAt(4).findViewById(R.id.icon_glyph);
        // The badge is the second child of the view that holds the icon glyph.
        BadgeView badge = (BadgeView) ((ViewGroup) glyph.getParent()).getChildAt(1);
        assertTrue(badge.visible);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
