/*
 * A ViewPagerBase whose swiping can be turned off: while scrollEnabled is false both touch hooks
 * return false without reaching the base class.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("ClickableViewAccessibility")
public class LockableViewPager extends ViewPagerBase {

	public LockableViewPager(Context context) {
		super(context);
	}

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts true, so paging works until setScroll(false) is called, and it can be switched back
	 * at any time.
	 */
	private boolean scrollEnabled = true;

	public void setScroll(boolean enabled) {
		scrollEnabled = enabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After setScroll(false) the pager neither handles nor intercepts touches.
		if (scrollEnabled) return super.onTouchEvent(event);
		else return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (scrollEnabled) return super.onInterceptTouchEvent(event);
		else return false;
	}

}
