package app.util;

/**
 * Told about swipes on the rows of a SwipeListView.
 */
public interface SlideListener {
    void onSlide(int position, float offset);

    void onDismiss(int[] positions);

    void onSlideApp(int position, boolean opened);
}
