/*
 * Draws a marker: a filled circle at a stored centre and, once a positive size is set, a
 * colour-filtered icon above it with a label of at most four characters scaled to the icon's
 * width. init must run before draw, since it creates the paints, icon and filter. setX and hitTest
 * use this stored centre rather than the view's own position.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

final class MarkerView extends View {
	boolean pressed = false;
	private Drawable icon;
	private float centerX, centerY, radius, textOffsetY, textPadding,
			hitTolerance;
	private int size;
	private String label;
	private Resources resources;
	private Paint textPaint, circlePaint;
	private LightingColorFilter colorFilter;

	private Rect bounds = new Rect();

	public MarkerView(Context context) {
		super(context);
	}

	public final void init(Context context, final float centerY,
			final int filterColor, final int labelColor, final float radius,
			final int circleColor) {
		resources = context.getResources();
		icon = context.getResources().getDrawable(R.drawable.icon_jump_marker3);
		textOffsetY = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
		this.radius = radius;
		textPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3.5f,
				resources.getDisplayMetrics());
		// 0 dip converts to 0, so draw shows only the circle until setSize gives a positive size.
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				resources.getDisplayMetrics());
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, resources.getDisplayMetrics());
		textPaint = new Paint();
		textPaint.setColor(labelColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		circlePaint = new Paint();
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);

		colorFilter = new LightingColorFilter(filterColor, filterColor);

		// Size is still 0 at this point, so the tolerance is 24 dip.
		hitTolerance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				Math.max(24, size), resources.getDisplayMetrics());
		this.centerY = centerY;
	}

	@Override
	public final void setX(final float x) {
		this.centerX = x;
	}

	@Override
	public final float getX() {
		return centerX;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	@Override
	public final boolean isPressed() {
		return pressed;
	}

	public final void setSize(float size, final float textY) {
		textOffsetY = (int) textY;
		this.size = (int) size;
		invalidate();
	}

	public final boolean hitTest(final float x, final float y) {
		// The tested point is shifted textOffsetY above the centre, where the icon sits, and the
		// hit area is a square of half-side hitTolerance.
		return Math.abs(x - centerX) <= hitTolerance
				&& Math.abs(y - centerY + textOffsetY) <= hitTolerance;
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, circlePaint);
		if (size > 0) {
			// Square of side 2 * size whose bottom is textOffsetY above the centre; size 20,
			// centre (100, 200) and offset 30 give left 80, top 130, right 120, bottom 170.
			bounds.set((int) centerX - size, (int) centerY - (size << 1)
					- (int) textOffsetY, (int) centerX + size, (int) centerY
					- (int) textOffsetY);
			icon.setBounds(bounds);
			/* drawing formatted marker label */
			String formattedLabel = label;
			if (label.length() > 4) {
				formattedLabel = label.substring(0, 4);
			}

			// The size set here on textPaint persists.
			float textSize = bounds.width();
			// The label is measured at size 10, then the size is scaled so the label spans the
			// icon width, clamped to 8..24: width 40 and measured width 50 give 40 / 50 * 10 = 8.
			textPaint.setTextSize(10);
			textPaint.setTextSize(Math.max(Math.min(
					textSize / (textPaint.measureText(formattedLabel))
							* 10f, 24f), 8));

			textPaint.getTextBounds(formattedLabel, 0,
					formattedLabel.length(), bounds);
			textPaint.setTextAlign(Paint.Align.CENTER);

			icon.setColorFilter(colorFilter);
			icon.draw(canvas);

			// Baseline sits at the icon box's vertical middle (centerY - size - offset), pushed
			// down by textPadding; CENTER alignment centres it on centerX.
			canvas.drawText(formattedLabel, centerX, centerY - size
					- (int) textOffsetY + textPadding, textPaint);
		}
	}
}
