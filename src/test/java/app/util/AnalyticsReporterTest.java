/*
 * Drives AnalyticsAgent against a local AnalyticsEndpoint and checks what arrives. The tests cover
 * how events are grouped into posts, that events of an ended session arrive under its id, that a
 * failed post is not lost, when each report policy sends, and how map-event parameters are
 * filtered. Each test sets a policy with AnalyticsEndpoint.policy first and gets a fresh endpoint.
 * The first post after onResume carries the launch, so event payloads are read from index 1.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AnalyticsEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        StackTraceLogger.DEBUG = false;
        endpoint = new AnalyticsEndpoint(app);
    }

    @After
    public void tearDown() {
        endpoint.stop();
    }

    @Test
    public void threeEventsArriveInOnePayload() throws Exception {
        // Policy 7 with parameter 3 holds events until three are waiting, so the two events and
        // the error go out together in one post after the launch post.
        AnalyticsEndpoint.policy(app, 7, 3);
        AnalyticsAgent.onResume(app);
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("count", 2);
        AnalyticsAgent.onEvent(app, "first");
        AnalyticsAgent.onEventWithMap(app, "second", attributes);
        AnalyticsAgent.reportError(app, "broken");

        assertEquals(2, endpoint.bodies.size());
        Container launch = endpoint.payload(0);
        assertEquals(1, launch.simpleEvents.size());
        assertEquals(1, launch.launches);
        Container events = endpoint.payload(1);
        Bucket bucket = events.buckets.get(0);
        // Events are bucketed under the id of the launch's simple event.
        assertEquals(launch.simpleEvents.get(0).id, bucket.name);
        assertEquals("first", bucket.mapEvents.get(0).name);
        // The int attribute 2 arrives as the number 2L.
        assertEquals(2L, bucket.mapEvents.get(1).params.get("count").num);
        assertEquals("broken", bucket.errorEvents.get(0).message);
        assertEquals(1, events.errors);
    }

    @Test
    public void eventsOfAnEndedSessionArriveUnderIt() throws Exception {
        // Policy 1 posts the launch but no single event, so the three events are still pending
        // when the session ends.
        AnalyticsEndpoint.policy(app, 1, 0);
        AnalyticsAgent.onResume(app);
        for (String id : new String[]{"one", "two", "three"}) {
            AnalyticsAgent.onEvent(app, id);
        }
        AnalyticsAgent.onPause(app);
        // Backdating session_end past 30 s makes the next onResume start a new session and send
        // the old session's events.
        Preferences.Store.get(app).edit() // as if the pause began 31 s ago
                .putLong("session_end", System.currentTimeMillis() - 31000).commit();
        AnalyticsAgent.onResume(app);

        assertEquals(2, endpoint.bodies.size());
        Bucket bucket = endpoint.payload(1).buckets.get(0);
        assertEquals(endpoint.payload(0).simpleEvents.get(0).id, bucket.name);
        assertEquals(3, bucket.mapEvents.size());
    }

    @Test
    public void failedPostIsKeptAndSentNext() throws Exception {
        // Policy 0 posts on every event; the server is stopped before the launch and the first
        // event are sent.
        AnalyticsEndpoint.policy(app, 0, 0);
        endpoint.stop();
        AnalyticsAgent.onResume(app);
        AnalyticsAgent.onEvent(app, "while_down");
        // A new endpoint on a new port; its constructor rewrites report_url.
        endpoint = new AnalyticsEndpoint(app);
        AnalyticsAgent.onEvent(app, "back_up");
        AnalyticsAgent.onEvent(app, "after");

        // Nothing from while the server was down is lost: the first post to reach the new server
        // has the launch, and the second has all three events.
        assertEquals(2, endpoint.bodies.size());
        assertEquals(1, endpoint.payload(0).simpleEvents.size());
        assertEquals(3, endpoint.payload(1).buckets.get(0).mapEvents.size());
    }

    @Test
    public void reportPoliciesDecideWhenToSend() {
        // Each step sends one event and checks the running post count. Policies 1 and 2 add
        // nothing after the launch post, 0 posts at once, and 7 with 2 posts every second event. 6
        // posts only when its interval has passed (60000 no, 0 yes). 4 adds nothing, and 5 adds
        // nothing until the active network becomes Wi-Fi. With no network, even policy 0 posts
        // nothing.
        AnalyticsEndpoint.policy(app, 1, 0);
        AnalyticsAgent.onResume(app);
        assertPostsAfterEvent(1);
        AnalyticsEndpoint.policy(app, 2, 0);
        assertPostsAfterEvent(1);
        AnalyticsEndpoint.policy(app, 0, 0);
        assertPostsAfterEvent(2);
        AnalyticsEndpoint.policy(app, 7, 2);
        assertPostsAfterEvent(2);
        assertPostsAfterEvent(3);
        AnalyticsEndpoint.policy(app, 6, 60000);
        assertPostsAfterEvent(3);
        AnalyticsEndpoint.policy(app, 6, 0);
        assertPostsAfterEvent(4);
        AnalyticsEndpoint.policy(app, 4, 0);
        assertPostsAfterEvent(4);
        AnalyticsEndpoint.policy(app, 5, 0);
        assertPostsAfterEvent(4);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertPostsAfterEvent(5);
        AnalyticsEndpoint.policy(app, 0, 0);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertPostsAfterEvent(5);
    }

    @Test
    public void mapEventKeepsTenValidParameters() throws Exception {
        AnalyticsEndpoint.policy(app, 0, 0);
        AnalyticsAgent.onResume(app);
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        // Twelve k keys alternate string and double values; twelve Boolean keys are added
        // alongside them.
        for (int i = 0; i < 12; i++) {
            attributes.put("k" + i, i % 2 == 0 ? "v" + i : (Object) (i + 0.9));
            attributes.put("skipped" + i, Boolean.TRUE);
        }
        AnalyticsAgent.onEventWithMap(app, "many", attributes);

        MapEvent event = endpoint.payload(1).buckets.get(0).mapEvents.get(0);
        // Booleans are dropped and only ten of the twelve valid keys are kept; which ten depends
        // on HashMap order, so the loop checks whichever keys arrived.
        assertEquals(10, event.params.size());
        for (String key : event.params.keySet()) {
            int i = Integer.parseInt(key.substring(1));
            Param param = event.params.get(key);
            // Even keys arrive as strings with num 0, odd ones as numbers truncated toward zero,
            // e.g. k3 = 3.9 gives 3.
            assertArrayEquals(new Object[]{i % 2 == 0 ? "v" + i : null, i % 2 == 0 ? 0L : (long) i},
                    new Object[]{param.str, param.num});
        }
    }

    private void assertPostsAfterEvent(int expected) {
        AnalyticsAgent.onEvent(app, "tick");
        assertEquals(expected, endpoint.bodies.size());
    }
}
