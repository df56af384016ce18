package app.util;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * The main screen's drawer, opened from the left.
 */
public class SlidingPanel extends DrawerLayout {

	public SlidingPanel(Context context) {
		super(context);
	}

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final boolean isPanelOpen() {
		return isDrawerOpen(Gravity.LEFT);
	}

	public final void openPanel() {
		openDrawer(Gravity.LEFT);
	}

	public final void closePanel() {
		closeDrawer(Gravity.LEFT);
	}

	static final class PanelListener implements DrawerLayout.DrawerListener {
		private BatteryFragment fragment;

		PanelListener(BatteryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}
}
