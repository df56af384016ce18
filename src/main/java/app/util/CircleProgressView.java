/*
 * Draws a ring progress indicator: a full gray track circle, then a white arc over it whose length
 * follows the level given to setLevel. Each onDraw re-reads the canvas size and fits the ring into
 * a square on the smaller side, anchored at the top-left corner.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

	private Paint paint = new Paint();
	private RectF arcBounds = new RectF();
	private int width = 0, height = 0, diameter = 0, strokeWidth = 10, trackColor = Color.GRAY, progressColor = Color.WHITE, level = 0;
	

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		height = canvas.getHeight();
		width = canvas.getWidth();

		diameter = height;
		
		if (!(height == width)) {
			diameter  = Math.min(height, width);
		}
		
		paint.setAntiAlias(true); // 消除锯齿
		paint.setColor(trackColor);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// Inset by half the stroke (integer 10 / 2 = 5) so the stroke's outer edge stays inside
		// the square.
		arcBounds.top = (strokeWidth / 2);
		arcBounds.left = (strokeWidth / 2);
		arcBounds.bottom = (diameter - arcBounds.top);
		arcBounds.right = (diameter - arcBounds.left);
		canvas.drawArc(arcBounds, -90, 360, false, paint);
		paint.setColor(progressColor);
		// level * -3.6 gives degrees, so 100 is a full turn; level 25 sweeps -90, drawn
		// counterclockwise from the top.
		canvas.drawArc(arcBounds, -90, (float)(level * (-3.6)), false, paint);
	}

	public void setLevel(int level) {
		this.level = level;
		postInvalidate();
	}

}
