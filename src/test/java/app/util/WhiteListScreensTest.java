/*
 * Tests the protected-apps screen (AppListActivity2) and the add-apps screen (AppListActivity)
 * with apps and stored lists seeded by WhiteListTest. AppListActivity2 keeps its lists in static
 * fields, so nulling them before opening a screen makes it load from storage as after a restart.
 * Helpers read every adapter item's title, swipe a row through toggleRow, and read the notice bar
 * next to an anchor view.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WhiteListTest.installApps(app);
        WhiteListTest.init(app);
        // Static fields outlive activities and tests in the same process, so they are cleared
        // before each test.
        AppListActivity2.whitelist = null;
        AppListActivity2.unselectedApps = null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String labels(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        List<Object> apps = new ArrayList<Object>();
        // Reads every adapter item, not only the rows on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) apps.add(list.getAdapter().getItem(i));
        return WhiteListTest.titles(apps);
    }

    /** Swipes the row at position as the list's touch handling does. */
    private static void swipe(Activity screen, int listId, int position) {
        SwipeListView list = (SwipeListView) screen.findViewById(listId);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        list.toggleRow(list.getChildAt(position - list.getFirstVisiblePosition()), position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the notice bar laid over the anchor, or "" while it takes no room. */
    private static String notice(Activity screen, int anchorId) {
        // Treats the anchor's parent's second child as the notice; a bar with height 0 or not
        // visible counts as "".
        TextView notice = (TextView) ((ViewGroup) screen.findViewById(anchorId).getParent()).getChildAt(1);
        return notice.getHeight() > 0 && notice.getVisibility() == TextView.VISIBLE ? notice.getText().toString() : "";
    }

    @Test
    public void aNoticeTakesTheBackgroundItIsGiven() {
        NoticeView notice = new NoticeView(app);
        ShapeDrawable background = new ShapeDrawable();
        notice.setNoticeBg(background);
        assertSame(background, notice.getBackground());
    }

    @Test
    public void swipesMoveAnAppOffTheProtectedScreenAndBackAndSurviveARestart() {
        AppListActivity2 protectedApps = open(AppListActivity2.class, null);
        assertEquals("[Launcher, Sys Tool]", labels(protectedApps, R.id.swipe_list_view));

        SwipeListView protectedList = (SwipeListView) protectedApps.findViewById(R.id.swipe_list_view);
        // Calls the listener's slide callback directly with a 40-pixel offset, which should set
        // the row's status text.
        protectedList.touchListener.listener.onSlide(0, 40f);
        assertEquals("Swipe to remove", ((TextView) protectedList.getChildAt(0).findViewById(R.id.status_text_1)).getText().toString());
        swipe(protectedApps, R.id.swipe_list_view, 0);
        assertEquals("[Sys Tool]", labels(protectedApps, R.id.swipe_list_view));
        assertEquals("The protected apps have changed", notice(protectedApps, R.id.notice_bar));
        protectedApps.findViewById(R.id.right_button).performClick();
        Intent next = shadowOf(protectedApps).getNextStartedActivity();
        // The add-apps screen is built with the intent the right button started.
        AppListActivity addApps = open(AppListActivity.class, next);
        assertEquals("[Game, Launcher]", labels(addApps, R.id.list));

        // Clearing the statics and reopening acts as a restart; the removed app stays off the
        // protected list.
        AppListActivity2.whitelist = null;
        AppListActivity2.unselectedApps = null;
        assertEquals("[Sys Tool]", labels(open(AppListActivity2.class, null), R.id.swipe_list_view));
        addApps = open(AppListActivity.class, null);
        assertEquals("[Game, Launcher]", labels(addApps, R.id.list));

        // Swiping "Launcher", at position 1, on the add-apps screen puts it back on the protected
        // list, as the restart below shows.
        swipe(addApps, R.id.list, 1);
        assertEquals("The white list has changed", notice(addApps, R.id.wl_notice_bar));
        AppListActivity2.whitelist = null;
        AppListActivity2.unselectedApps = null;
        assertEquals("[Launcher, Sys Tool]", labels(open(AppListActivity2.class, null), R.id.swipe_list_view));
        assertEquals("[Game]", labels(open(AppListActivity.class, null), R.id.list));
    }
}
