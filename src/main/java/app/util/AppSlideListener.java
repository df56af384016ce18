/*
 * Reports dismiss and app-slide events to AnalyticsAgent for the held activity, while slide
 * progress is ignored.
 */
package app.util;

public class AppSlideListener implements SlideListener {
    /**
     * Null after the no-argument constructor and passed to AnalyticsAgent as is.
     */
    public ActivityRef activity;

    public AppSlideListener() {
        //do nothing
    }

    public AppSlideListener(ActivityRef activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(int position, float offset) {
        //do nothing
    }

    @Override
    public void onDismiss(int[] positions) {
        AnalyticsAgent.onEvent(this.activity, "stop_a_app");
    }

    @Override
    public void onSlideApp(int position, boolean opened) {
        AnalyticsAgent.onEvent(this.activity, "slide_app");
    }

}
