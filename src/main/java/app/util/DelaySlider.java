/*
 * Lets the user pick one of five fixed stop delays. setDelay and touch both end in moveMarker,
 * which places the thumb over the chosen dot and relabels it. The drawing pieces are rebuilt in
 * onSizeChanged from the view's width. The listener hears a new delay only when a touch ends.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Chooses the stop delay after the screen locks: a bar (StrokeStyle) with one dot per choice
 * (PageIndicator) and a thumb (MarkerView) that snaps to the nearest dot when let go.
 */
public final class DelaySlider extends View {
    /**
     * Seconds, in ascending order; setDelay relies on that order.
     */
    static final int[] DELAYS = {30, 60, 120, 300, 600};

    interface Listener {
        void onDelayChanged(int seconds);
    }

    /**
     * Starts at 1, the 60 s entry.
     */
    private int index = 1;
    private Listener listener;
    private PageIndicator dots;
    private StrokeStyle bar;
    private MarkerView marker;

    public DelaySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setDelay(int seconds) {
        // Keeps the last entry not above seconds. For example, 200 gives index 2 (120 s), and
        // anything below 30 falls back to index 0.
        index = 0;
        for (int i = 0; i < DELAYS.length; i++) {
            if (DELAYS[i] <= seconds) {
                index = i;
            }
        }
        moveMarker();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String label(int seconds) {
        // Values from 60 up become whole minutes by integer division: 120 gives 2m, while 30 gives
        // 30s.
        return seconds < 60 ? seconds + "s" : seconds / 60 + "m";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = dp(24);
        float centerY = h * 2 / 3f;
        dots = new PageIndicator(getContext(), margin, centerY, w - 2 * margin, DELAYS.length,
                4, 0xFFB0BEC5, dp(2), 0xFF2E7D32);
        bar = new StrokeStyle(getContext(), w - 2 * margin, 2, 0xFFB0BEC5);
        marker = new MarkerView(getContext());
        marker.init(getContext(), centerY, 0xFF2E7D32, 0xFFFFFFFF, dp(8), 0xFF2E7D32);
        marker.setSize(dp(14), dp(10));
        moveMarker();
    }

    private void moveMarker() {
        // marker is null until the first layout, so a delay set earlier is only stored here. It is
        // applied when onSizeChanged calls this method.
        if (marker != null) {
            marker.setX(dots.startX + index * dots.step);
            marker.setLabel(label(DELAYS[index]));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(dots.startX, dots.centerY, dots.startX + bar.size, dots.centerY, bar.paint);
        dots.drawDots(canvas);
        marker.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging, the thumb follows the finger but is clamped to the bar's two ends.
        marker.setX(Math.max(dots.startX, Math.min(dots.endX, event.getX())));
        marker.pressed = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
        if (!marker.pressed) {
            // Any action other than down or move, such as up, snaps the thumb. The snapped offset
            // divided by the dot spacing, rounded, gives the index; an offset of two spacings
            // gives index 2, which is 120 s.
            index = Math.round((dots.getSnappedX(marker) - dots.startX) / dots.step);
            moveMarker();
            if (listener != null) {
                listener.onDelayChanged(DELAYS[index]);
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
