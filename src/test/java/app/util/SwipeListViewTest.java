/*
 * Drives SwipeListView in a plain activity with two rows, "a" and "b". The adapter calls updateRow
 * for each row it hands out, and the listener logs slides and open or close events in heard. drag
 * makes a full touch gesture and then lets animations run. The tests then compare openedStates,
 * the event log and the front view's translation.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {
    private SwipeListView list;
    /**
     * Event log in call order: "slide n" for slides and "n true" or "n false" for open and close.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A reused view also goes through updateRow, so recycled rows are refreshed for
                // their new position.
                View row = convertView != null ? convertView
                        : activity.getLayoutInflater().inflate(R.layout.item_selected_app, parent, false);
                list.updateRow(row, position);
                return row;
            }
        });
        list.setSwipeListViewListener(new AppSlideListener(null) {
            @Override
            public void onSlide(int position, float offset) {
                heard.add("slide " + position);
            }

            @Override
            public void onSlideApp(int position, boolean opened) {
                heard.add(position + " " + opened);
            }
        });
        activity.setContentView(list);
        // Lets the list lay out its children, so getChildAt and getWidth have values when the
        // tests run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses at x = 10 on the row's vertical centre, moves four times by a quarter of dx each 10
     * ms apart, and lifts at 10 + dx at 50 ms. For a 320-pixel list and dx = 160, the moves reach
     * 50, 90, 130 and 170. Then 500 ms pass so the settle animation ends. position is a child
     * index, which matches the adapter position here because both rows are on screen from the top.
     */
    private void drag(int position, float dx) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + dx * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10 + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aLongSwipeOpensTheRowAndASecondClosesIt() {
        // Half the width to the right opens row 1: openedStates becomes [false, true] and the last
        // event is "1 true".
        drag(1, list.getWidth() / 2f);
        assertEquals(Arrays.asList(false, true), list.touchListener.openedStates);
        assertTrue(heard.contains("slide 1"));
        assertEquals("1 true", heard.get(heard.size() - 1));
        assertTrue(list.getChildAt(1).findViewById(R.id.swipe_front_view).getTranslationX() > 0);

        // The same distance back to the left closes the row and returns the front view to 0.
        drag(1, -list.getWidth() / 2f);
        assertEquals("1 false", heard.get(heard.size() - 1));
        assertEquals(0f, list.getChildAt(1).findViewById(R.id.swipe_front_view).getTranslationX(), 0f);
    }

    @Test
    public void aShortSwipeSpringsBackWithoutAChange() {
        // An eighth of the width leaves the row closed and springs the front view back to 0.
        drag(0, list.getWidth() / 8f);
        assertFalse(list.touchListener.openedStates.get(0));
        assertFalse(heard.contains("0 true"));
        assertEquals(0f, list.getChildAt(0).findViewById(R.id.swipe_front_view).getTranslationX(), 0f);
    }

    @Test
    public void toggleRowFlipsAndSetSelectedPositionOpens() {
        // Two toggles open and then close row 0; setSelectedPosition then opens row 1, giving
        // exactly three events in that order.
        list.toggleRow(list.getChildAt(0), 0);
        list.toggleRow(list.getChildAt(0), 0);
        list.setSelectedPosition(list.getChildAt(1), 1);
        assertEquals(Arrays.asList("0 true", "0 false", "1 true"), heard);
        assertEquals(Arrays.asList(false, true), list.touchListener.openedStates);
    }
}
