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

	private boolean scrollEnabled = true;

	public void setScroll(boolean enabled) {
		scrollEnabled = enabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While scrollEnabled is true, the pager neither handles nor intercepts touches. The base
		// pager's touch handling only runs after setScroll(false).
		if (scrollEnabled) return false;
		else return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (scrollEnabled) return false;
		else return super.onInterceptTouchEvent(event);
	}

}
