package app.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes on a SwipeListView's rows. A row is closed or opened (openedStates, one per adapter
 * position); an opened row shows its swipe_front_view moved aside by OPEN_OFFSET_DP. The front
 * view follows a horizontal drag, and a drag of more than a quarter of its width flips the row.
 */
public final class SwipeTouchListener {
    static final int OPEN_OFFSET_DP = 16;

    public List<Boolean> openedStates = new ArrayList<Boolean>();
    SlideListener listener;
    boolean swiping;

    private final SwipeListView listView;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = AdapterView.INVALID_POSITION;
    private View frontView;

    SwipeTouchListener(SwipeListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    final boolean isOpened(int position) {
        return position >= 0 && position < openedStates.size() && openedStates.get(position);
    }

    final float offsetOf(boolean opened) {
        return opened ? OPEN_OFFSET_DP * listView.getResources().getDisplayMetrics().density : 0f;
    }

    final void settle(View front, boolean opened) {
        front.animate().translationX(offsetOf(opened)).setDuration(150L);
    }

    /** True while the event belongs to a row swipe, which the list then keeps from scrolling. */
    final boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                frontView = null;
                downX = event.getX();
                downY = event.getY();
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                if (downPosition != AdapterView.INVALID_POSITION && downPosition < openedStates.size()) {
                    View row = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    if (row != null) {
                        frontView = row.findViewById(R.id.swipe_front_view);
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (frontView == null) {
                    return false;
                }
                float dx = event.getX() - downX;
                if (!swiping) {
                    // A vertical drag belongs to the list's scrolling.
                    if (Math.abs(event.getY() - downY) > touchSlop) {
                        frontView = null;
                        return false;
                    }
                    if (Math.abs(dx) <= touchSlop) {
                        return false;
                    }
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                frontView.setTranslationX(offsetOf(isOpened(downPosition)) + dx);
                if (listener != null) {
                    listener.onSlide(downPosition, dx);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!swiping) {
                    frontView = null;
                    return false;
                }
                boolean opened = isOpened(downPosition);
                float dx = event.getX() - downX;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > frontView.getWidth() / 4f) {
                    opened = !opened;
                    openedStates.set(downPosition, opened);
                    if (listener != null) {
                        listener.onSlideApp(downPosition, opened);
                    }
                }
                settle(frontView, opened);
                swiping = false;
                frontView = null;
                return true;
            }
            default:
                return swiping;
        }
    }
}
