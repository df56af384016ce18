package app.util;

import android.view.View;

final class GuidePagerAdapter extends GuideBasePagerAdapter {
	private GuideActivity owner;

	GuidePagerAdapter(GuideActivity guide) {
		owner = guide;
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object item) {
		// instantiateItem returns the page view itself, so comparing by identity matches them.
		return view == item;
	}

	@Override
	public final int getCount() {
		// The page count comes from getPageLayoutIds, so it must match the size of
		// owner.pageViews.
		return GuideActivity.getPageLayoutIds().length;
	}

	@Override
	public final Object instantiateItem(ViewPagerBase container, int position) {
		container.addView(owner.pageViews.get(position));
		return owner.pageViews.get(position);
	}

	@Override
	public final void destroyItem(ViewPagerBase container, int position) {
		container.removeView(owner.pageViews.get(position));
	}
}
