/*
 * Adapts PagerAdapter's ViewGroup calls to ViewPagerBase forms for subclasses. The container is
 * cast, so any other container type throws ClassCastException. Only the container and the position
 * are passed on, so destroyItem drops the item object.
 */
package app.util;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Hands the pager's calls on to the ViewPagerBase forms that GuidePagerAdapter writes.
 */
abstract class GuideBasePagerAdapter extends PagerAdapter {

	public abstract Object instantiateItem(ViewPagerBase container, int position);

	public abstract void destroyItem(ViewPagerBase container, int position);

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		return instantiateItem((ViewPagerBase) container, position);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object item) {
		destroyItem((ViewPagerBase) container, position);
	}
}
