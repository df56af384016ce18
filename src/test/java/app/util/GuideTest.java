/*
 * Tests the first-start guide. MainActivity opens GuideActivity when no guide preferences are set.
 * The guide's pager has three pages, and a row of dots marks the current page with dot_large. A
 * swipe past the last page starts SetupActivity only once and finishes the guide, while a drag
 * back from the last page starts nothing.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.doradosec.taskmaster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void firstStartShowsThreeGuidePagesAndASwipePastTheLastOpensSetupOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing marks the guide as seen, so the first activity MainActivity starts is the guide.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.dotsContainer);
        ViewPagerBase pager = (ViewPagerBase) guide.findViewById(R.id.guidePager);
        assertEquals(3, dots.getChildCount());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.dot_large, dotRes(dots.getChildAt(0)));

        // Jumps straight to the last page, with no animation, so the dots update right away.
        pager.setCurrentItem(2, false);
        assertEquals(R.drawable.dot_thin, dotRes(dots.getChildAt(0)));
        assertEquals(R.drawable.dot_large, dotRes(dots.getChildAt(2)));

        // Two swipes past the last page must start SetupActivity only once; the null check below
        // proves there is no second start.
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(SetupActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aDragFromTheLastPageBackOntoTheSecondOpensNothing() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPagerBase pager = (ViewPagerBase) guide.findViewById(R.id.guidePager);
        pager.setCurrentItem(2, false);
        pager.beginFakeDrag();
        // A rightward drag of the full pager width moves back one page, to index 1, which is not a
        // swipe past the end.
        pager.fakeDragBy(pager.getWidth());
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
    }

    private static int dotRes(View dot) {
        // Reads the resource id of the drawable that the dot's background was created from, to
        // tell dot_large from dot_thin.
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    private static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        // A negative offset drags leftward, toward the next page.
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
    }
}
