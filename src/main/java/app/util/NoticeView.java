/*
 * Shows a TextView as a notice banner over an anchor view. Built with an anchor, it swaps the
 * anchor in its parent for a FrameLayout holding the anchor and the still-hidden notice; built
 * without one, it shows itself at once. show applies a background and top or bottom layout params,
 * optionally plays a given animation, and optionally schedules a fade-out. The visible flag set
 * there narrows what isShown reports.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class NoticeView extends TextView {
	private static final int DEFAULT_COLOR = Color.parseColor("#EE51ae35");
	private ShapeDrawable noticeBg;
	private Context context;
	private View anchorView;
	// relativePosition: 1 = top, 2 = bottom
	private int relativePosition = Gravity.NO_GRAVITY, horizontalMargin = 0,
			verticalMargin = 0, noticeBgColor = 0;
	/**
	 * Cleared as soon as a fade-out is scheduled, so isShown reports false while the notice is
	 * still fading.
	 */
	private boolean visible = false;

	public NoticeView(Context context) {
		this(context, null, android.R.attr.textViewStyle);
	}

	public NoticeView(ActivityRef activity, View anchorView) {
		this(activity, null, android.R.attr.textViewStyle, anchorView);
	}

	public NoticeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	public AlphaAnimation fadeInAnimation;
	AlphaAnimation fadeOutAnimation;

	private NoticeView(Context context, AttributeSet attrs, int defStyle,
			View anchorView) {
		super(context, attrs, defStyle);
		this.context = context;
		this.anchorView = anchorView;
		relativePosition = 1;
		horizontalMargin = 0;
		verticalMargin = 0;
		noticeBgColor = DEFAULT_COLOR;
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		setTextColor(Color.WHITE);
		// Fades only to 0.9 alpha: in over 400 ms decelerating, out over 800 ms accelerating.
		fadeInAnimation = new AlphaAnimation(0, (float) 0.9);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(400);

		fadeOutAnimation = new AlphaAnimation((float) 0.9, 0);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setDuration(800);

		fadeOutAnimation.setAnimationListener(new NoticeFadeOutListener(this));
		setGravity(Gravity.CENTER);
		visible = false;
		if (this.anchorView != null) {
			// wrap the anchor in a FrameLayout so the notice can overlay it
			final View anchor = this.anchorView;
			// Layout params and index are read before removeView so the container takes the
			// anchor's exact slot and sizing.
			final ViewGroup.LayoutParams lp = anchor.getLayoutParams();
			final ViewParent parent = anchor.getParent();
			final FrameLayout container = new FrameLayout(this.context);
			// Requires the anchor to be attached to a ViewGroup parent before construction.
			final ViewGroup parentGroup = (ViewGroup) parent;
			final int index = parentGroup.indexOfChild(anchor);
			parentGroup.removeView(anchor);
			parentGroup.addView(container, index, lp);
			// The margins stay with the container, so the anchor is not offset twice.
			container.addView(anchor, new FrameLayout.LayoutParams(lp.width, lp.height));
			setVisibility(View.GONE);
			// Added after the anchor so the FrameLayout draws the notice on top of it.
			container.addView(this);
			parentGroup.invalidate();
		} else {
			// With no anchor the notice is shown at once, without animation or fade-out.
			show(false, null, false);
		}

	}


	@Override
	public final boolean isShown() {
		return super.isShown() && visible;
	}

	public final void show(boolean animate,
			AlphaAnimation animation, boolean disappear) {
		// The default background is built lazily, only when none is set, so one installed by
		// setNoticeBg or setNoticeBgColor is kept.
		if (getBackground() == null) {
			if (noticeBg == null) {
				noticeBg = createBackground();
			}
			setBackground(noticeBg);
		}
		// Layout params are rebuilt on every show, so the position and margin setters take effect
		// only on the next call.
		updateLayoutParams();
		setVisibility(View.VISIBLE);
		if (animate)
			this.startAnimation(animation);
		visible = true;
		if (disappear) {
			// The fade-out begins 800 ms after this call and replaces any animation started just
			// above.
			fadeOutAnimation.setStartOffset(800);
			this.startAnimation(fadeOutAnimation);
			visible = false;
		}
	}

	private void updateLayoutParams() {
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Values other than 1 and 2 leave gravity unset and margins at zero.
		switch (relativePosition) {
		case 1:
			lp.gravity = Gravity.TOP;
			lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin,
					verticalMargin);
			break;
		case 2:
			lp.gravity = Gravity.BOTTOM;
			lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin,
					verticalMargin);
			break;
		}
		this.setLayoutParams(lp);
	}

	private ShapeDrawable createBackground() {
		final int radius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		// Pairs are (x, y) radii per corner, top-left first and clockwise: x is 0 and y is 5 dip
		// for each.
		final float[] radii = { 0, radius, 0, radius, 0, radius, 0, radius };
		RoundRectShape shape = new RoundRectShape(radii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setColor(this.noticeBgColor);
		return drawable;
	}


	/**
	 * Applied immediately; a later show keeps it because a background is then already set.
	 */
	public final void setNoticeBgColor(int noticeBgColor) {
		this.noticeBgColor = noticeBgColor;
		noticeBg = createBackground();
		setBackground(noticeBg);
	}

	public final void setNoticeBg(ShapeDrawable drawable) {
		this.noticeBg = drawable;
		setBackground(noticeBg);
	}

	public final void setRelativePosition(int style) {
		this.relativePosition = style;
	}

	public final void setHorizontalMargin(int margin) {
		this.horizontalMargin = margin;
	}

	public final void setVerticalMargin(int margin) {
		this.verticalMargin = margin;
	}

	public final void setMargins(int horizontalMargin, int verticalMargin) {
		this.horizontalMargin = horizontalMargin;
		this.verticalMargin = verticalMargin;
	}
}
