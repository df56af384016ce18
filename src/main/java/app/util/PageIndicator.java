/*
 * Spaces a row of dots evenly from startX to startX plus overallSize, draws them, and snaps a
 * marker's x to the nearest dot.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public final class PageIndicator {
    private int segments;
    private float radius;
    Paint activePaint;
    private Paint inactivePaint;
    float startX;
    float endX;
    float step;
    float centerY;

    public PageIndicator() {
        //do nothing
    }

    public PageIndicator(Context context,
                         float startX,
                         float centerY,
                         float overallSize,
                         int segments,
                         float dotRadius,
                         int inactiveColor,
                         float activeStroke,
                         int activeColor) {
        this.startX = startX;
        this.endX = this.startX + overallSize;
        this.centerY = centerY;
        // Stored as the number of gaps between dots, so at least two segments are needed for a
        // finite step; with overallSize 300 and 4 segments, step is 100.
        this.segments = segments - 1;
        this.step = overallSize / this.segments;
        // The radius is given in dp and converted, while activeStroke is used as raw pixels for
        // both paints.
        this.radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dotRadius,
                context.getResources().getDisplayMetrics());
        this.activePaint = new Paint();
        this.activePaint.setColor(activeColor);
        this.activePaint.setStrokeWidth(activeStroke);
        this.activePaint.setAntiAlias(true);
        this.inactivePaint = new Paint();
        this.inactivePaint.setColor(inactiveColor);
        this.inactivePaint.setStrokeWidth(activeStroke);
        this.inactivePaint.setAntiAlias(true);

    }

    public final float getSnappedX(MarkerView marker) {

        // Adding half a step before truncating rounds to the nearest dot: with startX 0 and step
        // 100, x 149 snaps to 100 and x 150 to 200; the result is not clamped to the row.
        int steps = (int)((marker.getX() - this.startX + (this.step / 2)) / this.step);
        //noinspection UnnecessaryLocalVariable
        float snapped = this.startX + (steps * this.step);

        return snapped;
    }

    public final void drawDots(Canvas canvas) {
        // Draws one dot per gap from startX, then the final dot at endX, giving segments dots in
        // all.
        for (int i = 0; i < this.segments; i++) {
            canvas.drawCircle(
                    this.startX + (i * this.step),
                    this.centerY,
                    this.radius,
                    this.inactivePaint
            );
        }
        canvas.drawCircle(
                this.endX,
                this.centerY,
                this.radius,
                this.inactivePaint
        );

    }
}
