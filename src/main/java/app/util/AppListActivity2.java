/*
 * Shows the apps that the data manager's whitelist check marks as selected, and lets the user
 * swipe one away to deselect it. A background task loads the app list into the static whitelist.
 * refreshList then splits it into selectedApps, which is shown sorted, and the static
 * unselectedApps, setting each entry's visible flag along the way. A swipe reaches onSlideApp,
 * which updates the data manager, moves the app from selectedApps to unselectedApps and sets
 * ProcessListFragment's listChanged flag. The AppDataManager is created lazily wherever it is
 * first needed, including on the task's worker thread.
 */
package app.util;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListActivity2 extends BaseActivity2 {

  /**
   * Static, so the loaded list outlives this activity instance; refreshList starts a new load
   * while it is still null.
   */
  public static List<AppInfo> whitelist;
  private ArrayList selectedApps;

  private SwipeListView listView;

  private SelectedAppAdapter adapter;

  private View settingsButton;
  private NoticeView noticeBar;

  AppListActivity2 context;
  AppDataManager dataManager;

  public static ArrayList unselectedApps;

  /**
   * Read in onResume; when true, the list is rebuilt from the cached whitelist.
   */
  public static boolean needsRefresh = false;

  private ProgressDialog progressDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_list2);
    String title = getString(R.string.title_protected_apps, "");
    titleView.setText(title);

    context = this;

    listView = (SwipeListView) findViewById(R.id.swipe_list_view);

    selectedApps = new ArrayList();
    // The adapter keeps a reference to this exact list, so refreshList clears and refills it in
    // place rather than assigning a new one.
    adapter = new SelectedAppAdapter(this, selectedApps);
    listView.setAdapter(adapter);

    listView.setSwipeListViewListener(new SwipeListener(context));

    settingsButton = findViewById(R.id.right_button);
    settingsButton.setOnClickListener(new SettingsClickListener(this));

    noticeBar = new NoticeView(context, findViewById(R.id.notice_bar));
    noticeBar.setText(getString(R.string.notice_top));

    // onPostExecute runs on the main thread only after onCreate returns, so progressDialog is
    // already assigned when the task dismisses it.
    new LoadAppsTask().execute();

    progressDialog = new ProgressDialog(this, R.style.Transparent_Dialog);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  @Override public void onResume() {
    super.onResume();
    if (needsRefresh) {
      refreshList();
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Dismissing here also covers the case where the load returned no data and the task never
    // dismissed the dialog.
    progressDialog.dismiss();
  }

  public final void refreshList() {
    // With no cached data, this starts a load and returns. The task's onPostExecute calls back
    // into this method once whitelist is set.
    if (whitelist == null) {
      new LoadAppsTask().execute();
      return;
    }
    if (dataManager == null) {
      dataManager = new AppDataManager(context);
    }
    // The result is used in parallel with whitelist: entry i decides whitelist.get(i), and the
    // loop runs over the result's size.
    List<Boolean> selections = dataManager.checkWhitelist(whitelist);
    selectedApps.clear();
    // A fresh list is made on each refresh, so apps from an earlier refresh do not pile up.
    unselectedApps = new ArrayList();
    for (int i = 0; i < selections.size(); i++) {
      boolean selected = selections.get(i);
      if (selected) {
        whitelist.get(i).visible = true;
        selectedApps.add(whitelist.get(i));
      } else {
        whitelist.get(i).visible = false;
        unselectedApps.add(whitelist.get(i));
      }
    }
    Collections.sort(selectedApps, new AppInfoComparator());
    adapter.notifyDataSetChanged();
  }


  public final class LoadAppsTask extends AsyncTask {

    private AppListActivity2 activity;

    public LoadAppsTask() {
      activity = AppListActivity2.this;
    }

    @Override protected final Object doInBackground(Object... params) {
      if (activity.dataManager == null) {
        activity.dataManager = new AppDataManager(activity.context);
      }
      return activity.dataManager.loadApps();
    }

    @Override @SuppressWarnings("unchecked")
    protected final void onPostExecute(Object object) {
      List<AppInfo> data = (List<AppInfo>) object;
      // On null or empty data the whitelist keeps its previous value and the dialog is not
      // dismissed here; onStop still dismisses it.
      if (data == null || data.isEmpty()) {
        return;
      }

      whitelist = data;

      activity.refreshList();
      // A failure to dismiss is reported to analytics instead of propagating.
      try {
        activity.progressDialog.dismiss();
      } catch (Exception e) {
        AnalyticsAgent.reportError(activity.context, "dismiss whitelist progress dialog error");
      }
      super.onPostExecute(whitelist);
    }
  }

  public final class SwipeListener extends AppSlideListener {

    private AppListActivity2 activity2;

    public SwipeListener(AppListActivity2 context) {
      super(context);
      this.activity2 = AppListActivity2.this;
    }

    @Override public final void onSlide(int position, float offset) {
      // The callback gives a raw list position, so it is checked against selectedApps before use.
      if (position < 0 || position > activity2.selectedApps.size() - 1) {
        return;
      }

      int firstVisible = activity2.listView.getFirstVisiblePosition();
      // Converts the list position to a child index: position 7 with first visible position 5
      // gives child 2. A row that is off screen gives null and is skipped.
      View row = activity2.listView.getChildAt(position - firstVisible);
      if (row == null) return;

      TextView statusText1 = (TextView) row.findViewById(R.id.status_text_1);
      TextView statusText2 = (TextView) row.findViewById(R.id.status_text_2);
      View dividerView = row.findViewById(R.id.divider);
      AppInfo app = (AppInfo) activity2.selectedApps.get(position);
      // A not-visible app shows tag labels with a light blue divider; a visible app shows untag
      // labels with a light red one.
      if (!app.visible) {
        statusText1.setText(activity.getString(R.string.action_tag));
        statusText2.setText(activity.getString(R.string.action_tag));
        dividerView.setBackgroundColor(activity.getResources().getColor(R.color.light_blue));
      } else {
        statusText1.setText(activity.getString(R.string.action_untag_slide));
        statusText2.setText(activity.getString(R.string.item_deselected));
        dividerView.setBackgroundColor(activity.getResources().getColor(R.color.light_red));
      }
    }

    @Override public final void onDismiss(int[] reverseSortedPositions) {
    }

    @Override public final void onSlideApp(int position, boolean toggle) {
      super.onSlideApp(position, toggle);

      if (position < 0 || position > activity2.selectedApps.size() - 1) {
        return;
      }

      // Any exception is swallowed, including the one thrown when the child is null because the
      // row is off screen. The steps after the failing line then do not run.
      try {
        int first = activity2.listView.getFirstVisiblePosition();
        View itemView = activity2.listView.getChildAt(position - first);
        TextView nameText = (TextView) itemView.findViewById(R.id.app_name_text);
        final AppInfo app = (AppInfo) activity2.selectedApps.get(position);
        // toggle false adds the app to the data manager's selection and turns its name black.
        // toggle true removes it and turns the name gray. visible ends up as the opposite of
        // toggle.
        if (!toggle) {
          if (activity2.dataManager == null) {
            activity2.dataManager = new AppDataManager(activity2.context);
          }
          activity2.dataManager.addToSelection(app.subtitle, app.title);
          activity2.noticeBar.setNoticeBgColor(activity.getResources().getColor(R.color.bgDark));
          nameText.setTextColor(Color.BLACK);
        } else {
          if (activity2.dataManager == null) {
            activity2.dataManager = new AppDataManager(activity2.context);
          }
          activity2.dataManager.removeFromSelection(app.subtitle, app.title);
          activity2.noticeBar.setNoticeBgColor(activity.getResources().getColor(R.color.darker_gray));
          nameText.setTextColor(Color.GRAY);
        }
        app.visible = !toggle;

        ProcessListFragment.listChanged = true;
        activity2.noticeBar.show(true, activity2.noticeBar.fadeInAnimation, true);
        // In either case the app leaves selectedApps and joins unselectedApps, so it drops out of
        // this list on the next bind.
        activity2.selectedApps.remove(app);
        unselectedApps.add(app);
        activity2.adapter.notifyDataSetChanged();
      } catch (Exception e) {
        // ignored
      }
    }
  }
}
