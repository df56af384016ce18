package app.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.doradosec.taskmaster.R;

public class ViewPagerBase extends ViewPager {

	public ViewPagerBase(Context context) {
		super(context);
	}

	public ViewPagerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves the large dot to the shown page. A drag that ends on the last page without moving
	 * the pager is a swipe past it, and opens setup once. ViewPager reports IDLE before
	 * onPageSelected when no settling is needed, so the pager's own page is checked too.
	 */
	static final class PageListener implements ViewPager.OnPageChangeListener {
		private GuideActivity guide;
		private int position = 0;
		private int lastState = SCROLL_STATE_IDLE;

		PageListener(GuideActivity guide) {
			this.guide = guide;
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			ImageView[] dots = GuideActivity.getDots(guide);
			for (int i = 0; i < dots.length; i++) {
				dots[i].setBackgroundResource(i == position ? R.drawable.dot_large : R.drawable.dot_thin);
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (lastState == SCROLL_STATE_DRAGGING && state == SCROLL_STATE_IDLE
					&& position == GuideActivity.getPageLayoutIds().length - 1 && !GuideActivity.isStarted(guide)
					&& ((ViewPager) guide.findViewById(R.id.guidePager)).getCurrentItem() == position) {
				GuideActivity.markStarted(guide);
				guide.startActivity(new Intent(guide, SetupActivity.class));
				guide.finish();
			}
			lastState = state;
		}
	}
}
