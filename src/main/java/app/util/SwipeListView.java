package app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows open and close by a horizontal swipe on their swipe_front_view, or by
 * toggleRow; the listener hears each change as onSlideApp(position, opened).
 */
public class SwipeListView extends ListView {
    public SwipeTouchListener touchListener = new SwipeTouchListener(this);

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the row's front view to where its opened state puts it. */
    public final void updateRow(View row, int position) {
        View front = row.findViewById(R.id.swipe_front_view);
        front.animate().cancel();
        front.setTranslationX(touchListener.offsetOf(touchListener.isOpened(position)));
    }

    public final void toggleRow(View row, int position) {
        setOpened(row, position, !touchListener.isOpened(position));
    }

    public final void setSelectedPosition(View row, int position) {
        setOpened(row, position, true);
    }

    public final void setSwipeListViewListener(SlideListener listener) {
        touchListener.listener = listener;
    }

    private void setOpened(View row, int position, boolean opened) {
        if (position < 0 || position >= touchListener.openedStates.size()) {
            return;
        }
        touchListener.openedStates.set(position, opened);
        touchListener.settle(row.findViewById(R.id.swipe_front_view), opened);
        if (touchListener.listener != null) {
            touchListener.listener.onSlideApp(position, opened);
        }
    }

    /** Keeps one opened state per adapter position; the adapters set them while binding. */
    @Override
    protected void layoutChildren() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        while (touchListener.openedStates.size() > count) {
            touchListener.openedStates.remove(touchListener.openedStates.size() - 1);
        }
        while (touchListener.openedStates.size() < count) {
            touchListener.openedStates.add(false);
        }
        super.layoutChildren();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeTouch(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeTouch(event) || super.onTouchEvent(event);
    }

    private boolean swipeTouch(MotionEvent event) {
        boolean wasSwiping = touchListener.swiping;
        if (!touchListener.onTouch(event)) {
            return false;
        }
        // The list's own press or scroll that the swipe started from ends here.
        if (!wasSwiping) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }
}
