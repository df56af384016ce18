/*
 * Checks that after 5 s of intro the start button and inverted logo are visible, that the logo's
 * animation turns about the logo's laid-out vertical centre, and that the start button opens
 * MainActivity.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.doradosec.taskmaster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introRevealsStartWhichOpensMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_button).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.logo_inverse).getVisibility());
        ImageView logo = (ImageView) splash.findViewById(R.id.logo);
        // centerY is a private field of the animation, read by reflection. It must equal top plus
        // half the height, with integer division, at zero tolerance.
        assertEquals("the flip turns on the laid-out logo", logo.getTop() + logo.getHeight() / 2,
                (float) ReflectionHelpers.getField(logo.getAnimation(), "centerY"), 0f);

        splash.findViewById(R.id.start_button).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
