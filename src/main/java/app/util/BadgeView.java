/*
 * Draws a small bold text badge on a rounded, colored background over another view. Given a
 * target, the constructor puts a FrameLayout in that view's place in its parent, holding both the
 * target and the hidden badge; for a TabWidget the container goes inside the first tab instead.
 * show() installs the cached background, builds FrameLayout gravity and margins from the chosen
 * corner, and makes the badge visible. The position and margin setters only store values, which
 * take effect on the next show(); a color change swaps in a fresh drawable.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TabWidget;
import android.widget.TextView;

/** View that can display a badge */

public final class BadgeView extends TextView {
    public static final float DEFAULT_BADGE_FONT_SIZE = 6.f;
    private static final int defaultColor = Color.parseColor("#FFFF0000");

    public static final int POSITION_TOP_LEFT     = 1;
    public static final int POSITION_TOP_RIGHT    = 2;
    public static final int POSITION_BOTTOM_LEFT  = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER       = 5;

    private int badgeColor;
    /**
     * Set true only by show() in this class; isShown() also requires it.
     */
    public boolean visible;

    private static AlphaAnimation fadeInAnim;
    private static AlphaAnimation fadeOutAnim;

    private Context context;
    private View target;
    private int flags;
    private int position;
    private int margin;
    private int verticalMargin;

    private ShapeDrawable badgeDrawable;

    public BadgeView(Context context) {
        this(context, null, android.R.attr.textViewStyle, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle, null);
    }

    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null);
    }

    private BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
        super(context, attrs, defStyle);

        this.context = context;
        this.target = target;

        flags = 0;
        position = POSITION_TOP_RIGHT;

        // 8dp in pixels; on a 2.0 density screen this is 16, making verticalMargin (int)(16 * 1.4)
        // = 22.
        margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                getResources().getDisplayMetrics());
        verticalMargin = (int)(margin * 1.4);

        badgeColor = defaultColor;

        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4,
                getResources().getDisplayMetrics());
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);
        // TextView.setTextSize(float) takes scaled pixels, so the badge text follows the user's
        // font scale.
        setTextSize(DEFAULT_BADGE_FONT_SIZE);

        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setInterpolator(new DecelerateInterpolator());
        fadeInAnim.setDuration(200);

        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setInterpolator(new AccelerateInterpolator());
        fadeOutAnim.setDuration(200);

        visible = false;

        // Wrapping needs the target already attached to a ViewGroup parent and holding layout
        // params, since both are read and cast here.
        if (this.target != null) {
            View view = this.target;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            ViewParent parent = view.getParent();

            FrameLayout container = new FrameLayout(this.context);

            if (view instanceof TabWidget) {
                // For a TabWidget the badge is placed in its first tab, which is cast to
                // ViewGroup, and the TabWidget itself stays where it is.
                this.target = ((TabWidget) view).getChildTabViewAt(0);
                ((ViewGroup) this.target).addView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

            } else {
                ViewGroup group = (ViewGroup) parent;
                // The container takes the target's old index and layout params, so siblings keep
                // their order and the slot keeps its size; the target then fills the container at
                // its former width and height.
                int index = group.indexOfChild(view);

                group.removeView(view);
                group.addView(container, index, params);
                container.addView(view, new FrameLayout.LayoutParams(params.width, params.height));
            }

            // A wrapped badge starts hidden; callers reveal it with show().
            this.setVisibility(GONE);
            container.addView(this);
            if (!(view instanceof TabWidget)) {
                ((ViewGroup)parent).invalidate();
            }
        } else {
            // Without a target there is nothing to wrap, so the badge shows itself at once.
            show();
        }
    }

    public final void show() {
        // A background set by other code is kept; otherwise the drawable is built once and reused.
        if (this.getBackground() == null) {
            if (badgeDrawable == null) {
                badgeDrawable = createBackground();
            }
            this.setBackgroundDrawable(badgeDrawable);
        }
        // Layout params are rebuilt on every call, which is when position and margin changes take
        // effect.
        applyLayout();
        this.setVisibility(View.VISIBLE);
        visible = true;
    }

    private ShapeDrawable createBackground() {
        int r = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                getResources().getDisplayMetrics());

        // Eight values give the x and y radii of the four corners, all 8dp; the null inset and
        // inner arrays make a solid shape.
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        // The color is fixed into this paint, so a different color needs a new drawable.
        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void applyLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are set only on the sides touching the anchored edges; CENTER clears them, and
        // an unknown position leaves gravity and margins at their defaults.
        switch (position) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.setMargins(margin, verticalMargin,0,0);
                break;

            case POSITION_TOP_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.setMargins(0, verticalMargin, margin, 0);
                break;

            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.setMargins(margin, 0, 0, verticalMargin);
                break;

            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins(0, 0, margin, verticalMargin);
                break;

            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                params.setMargins(0, 0, 0, 0);
                break;

            default:
                break;
        }

        this.setLayoutParams(params);
    }

    @Override
    public final boolean isShown() {
        // True only if the view hierarchy reports the badge shown and show() has run.
        return super.isShown()&&visible;
    }

    public final void setBadgePosition(int layoutPosition) {
        // Takes one of the POSITION_ constants; the value is used at the next show().
        this.position = layoutPosition;
    }

    public final void setBadgeMargin(int margin) {
        this.margin = margin;
        // Keeps the constructor's 1.4 ratio, truncated: a margin of 16 gives 22.
        this.verticalMargin = (int)(margin * 1.4);
    }

    public final void setBadgeMargin(int horizontalMargin, int verticalMargin) {
        this.margin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    public final void setBadgeBackgroundColor(int color) {
        this.badgeColor = color;
        // A badge showing its own drawable takes the new one at once; show() installs it otherwise.
        boolean showingOwn = badgeDrawable != null && getBackground() == badgeDrawable;
        badgeDrawable = createBackground();
        if (showingOwn) setBackgroundDrawable(badgeDrawable);
    }

}
