package app.util;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.doradosec.taskmaster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the loaded apps whose excluded flag is false, and lets a swipe add a row to or remove it
 * from the white list through AppDataManager.
 */
public class AppListActivity extends BaseActivity2 {
	private SwipeListView listView;
	private AppListAdapter adapter;
	private ArrayList apps;
	private NoticeView noticeBar;
	AppDataManager appLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applistlayout);
		String title = getString(R.string.whitelisttitle, "");
		titleView.setText(title);
		listView = (SwipeListView) findViewById(R.id.list);
		listView.setSwipeListViewListener(new WhiteListSwipeListener(this));
		noticeBar = new NoticeView(this, findViewById(R.id.wl_notice_bar));
		noticeBar.setText(getString(R.string.remove_from_whitelist));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list in AppListActivity2.unselectedApps is reused when present. Apps are loaded in
		// the background only when it is null, so an empty list shows an empty adapter and is not
		// reloaded.
		apps = AppListActivity2.unselectedApps;
		if (null == apps) {
			(new LoadAppsTask()).execute(new Void[0]);
		} else {
			// Sorting changes the shared list in place, so AppListActivity2 sees the same order.
			Collections.sort(apps, new AppInfoComparator());
			adapter = new AppListAdapter(this, apps);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	public final class WhiteListSwipeListener extends AppSlideListener {
		private AppListActivity host;

		public WhiteListSwipeListener(AppListActivity owner) {
			super(owner);
			// host is taken from the enclosing instance, not from owner; owner only reaches the
			// superclass.
			this.host = AppListActivity.this;
		}

		@Override
		public final void onSlide(int position, float offset) {
			// Positions outside apps, such as -1 or apps.size(), are ignored.
			if (position >= 0 && position <= this.host.apps.size() - 1) {
				int firstVisible = this.host.listView.getFirstVisiblePosition();
				// getChildAt takes an index among the visible rows, so the adapter position is
				// offset by the first visible one. A row that is scrolled off screen gives null.
				View row = this.host.listView.getChildAt(position - firstVisible);
				if (row == null) {
					return;
				}

				TextView statementView = (TextView) row
						.findViewById(R.id.tv_statement);
				TextView textView = (TextView) row
						.findViewById(R.id.tv_statement_double);
				View topView = row.findViewById(R.id.top);

				// visible holds the result of the last swipe, set in onSlideApp. True shows the
				// delete text and colour; false shows the add text and colour.
				if (((AppInfo) this.host.apps.get(position)).visible) {
					statementView.setText(this.activity.getString(R.string.swipe_delete));
					textView.setText(this.activity.getString(R.string.swipe_delete));
					topView.setBackgroundColor(this.activity.getResources().
							getColor(R.color.delete_app_bg_color));

				} else {
					statementView.setText(this.activity.getString(R.string.swipe_add));
					textView.setText(this.activity.getString(R.string.swipe_ignore));
					topView.setBackgroundColor(this.activity.getResources().
							getColor(R.color.add_app_bg_color));

					return;
				}

			}
		}

		@Override
		public final void onDismiss(int[] positions) {
			// Nothing to do when rows are dismissed.
		}

		@Override
		public final void onSlideApp(int position, boolean added) {
			super.onSlideApp(position, added);
			if (position >= 0 && position <= this.host.apps.size() - 1) {
				// Any failure is reported through AnalyticsAgent instead of being thrown,
				// including a null row when the position is off screen.
				try {
					int firstVisible = this.host.listView.getFirstVisiblePosition();
					View row = this.host.listView.getChildAt(position - firstVisible);
					TextView noticeText = (TextView) row
							.findViewById(R.id.notice);
					AppInfo app = (AppInfo) this.host.apps
							.get(position);
					if (!added) {
						// appLoader is created lazily and shared with LoadAppsTask.
						if (this.host.appLoader == null) {
							this.host.appLoader = new AppDataManager(this.host);
						}

						this.host.appLoader.removeWhiteListApp(app.subtitle,
								app.title);
						this.host.noticeBar.setNoticeBgColor(this.activity.getResources().
								getColor(R.color.add_cell_bg_color));
						noticeText.setTextColor(Color.BLACK);
					} else {
						if (this.host.appLoader == null) {
							this.host.appLoader = new AppDataManager(this.host);
						}

						this.host.appLoader.addWhiteListApp(app.subtitle,
								app.title);
						this.host.noticeBar.setNoticeBgColor(this.activity.getResources().
								getColor(R.color.delete_cell_bg_color));
						noticeText.setTextColor(Color.GRAY);
					}

					NoticeView notice = this.host.noticeBar;
					notice.show(true, notice.fadeInAnimation, true);
					// This is set only after the loader call returns, so an exception leaves
					// visible unchanged.
					app.visible = added;
					// These flags tell the other screens to reload.
					ProcessListFragment.whitelistChanged = true;
					AppListActivity2.needsRefresh = true;
				} catch (Exception e) {
					AnalyticsAgent.reportError(this.activity, "add or delete white list app error:" + e.toString());
				}

			}
		}
	}

	/**
	 * Loads the apps off the UI thread, then builds the adapter on the UI thread in onPostExecute.
	 */
	public final class LoadAppsTask extends AsyncTask {
		private AppListActivity host;

		public LoadAppsTask() {
			super();
			this.host = AppListActivity.this;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			if (this.host.appLoader == null) {
				this.host.appLoader = new AppDataManager(this.host);
			}

			return this.host.appLoader.loadApps();
		}

		@Override
		protected final void onPostExecute(Object result) {
			List loaded = (List) result;
			if (loaded != null) {
				// A null or empty result leaves apps and the adapter as they were.
				if (loaded.isEmpty()) {
					return;
				}

				if (this.host.appLoader == null) {
					this.host.appLoader = new AppDataManager(this.host);
				}

				// Flags are matched to loaded by index, so getExcludedFlags must return one
				// Boolean per loaded app, in the same order.
				List flags = this.host.appLoader.getExcludedFlags(loaded);
				this.host.apps = new ArrayList();

				// Kept apps start with visible false, so they first show the add prompt.
				for (int i = 0; i < flags.size(); ++i) {
					if (!(Boolean) flags.get(i)) {
						((AppInfo) loaded.get(i)).visible = false;
						this.host.apps.add(loaded.get(i));
					}
				}

				Collections.sort(this.host.apps,
						new AppInfoComparator());
				this.host.adapter = new AppListAdapter(this.host,
						this.host.apps);
				this.host.listView.setAdapter(this.host.adapter);
				this.host.adapter.notifyDataSetChanged();
				super.onPostExecute(loaded);
			}

		}
	}

	@Override
	public final Class<?> getBackTargetClass() {
		return AppListActivity2.class;
	}
}
