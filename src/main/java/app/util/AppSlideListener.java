package app.util;

/**
 * Only reports stop and slide events to analytics; slide progress is ignored.
 */
public class AppSlideListener implements SlideListener {
    public ActivityRef activity;

    public AppSlideListener() {
        //do nothing
    }

    public AppSlideListener(ActivityRef activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(int centerPosition, float slideOffset) {
        //do nothing
    }

    @Override
    public void onStop2(int[] toClose) {
        AnalyticsAgent.onEvent(this.activity, "stop_a_app");
    }

    @Override
    public void onSlideApp(int position, boolean isLeft) {
        AnalyticsAgent.onEvent(this.activity, "slide_app");
    }

}
