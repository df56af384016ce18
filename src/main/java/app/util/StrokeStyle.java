/*
 * Holds an antialiased, round-capped paint of one color with a dp-based stroke width, plus a size
 * value.
 */
package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public final class StrokeStyle {
    float size;
    Paint paint;

    public StrokeStyle() {
        //do nothing
    }

    public StrokeStyle(Context context,
                       float size,
                       float stroke,
                       int color) {
        // Stroke is converted from dp to pixels, but size is stored as given; the no-argument
        // constructor leaves paint null.
        float strokePixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                stroke,
                context.getResources().getDisplayMetrics());
        this.paint = new Paint();
        this.paint.setColor(color);
        this.paint.setStrokeWidth(strokePixels);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.size = size;

    }
}
