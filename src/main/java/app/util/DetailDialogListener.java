/*
 * Opens a dialog with one app's details: its percentage, its size and the icons of the apps listed
 * in its keys. It shares AppItemAdapter's static tap clock with CheckClickListener, so a detail
 * tap within 300 ms of a check tap is ignored. Views come from the adapter's inflater and detail
 * layout, and icon lookups go through the adapter's lazily created AppDataManager.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doradosec.taskmaster.views.customdialog.CustomDialog;

final class DetailDialogListener implements View.OnClickListener {

  private final AppInfo item;
  private AppItemAdapter adapter;

  DetailDialogListener(AppItemAdapter adapter, AppInfo item) {
    this.adapter = adapter;
    this.item = item;
  }

  @Override public final void onClick(View v) {
    if (SystemClock.elapsedRealtime() - AppItemAdapter.lastClickTime < 300) {
      return;
    }
    AppItemAdapter.lastClickTime = SystemClock.elapsedRealtime();

    // Inflated with no parent because the view becomes the dialog's content, not a list row.
    View view = adapter.inflater.inflate(adapter.detailLayoutId, null, false);
    TextView percentText = (TextView) view.findViewById(R.id.detail_percent);
    TextView sizeText = (TextView) view.findViewById(R.id.detail_size);
    float percent = item.flags / 10 / 10f;
    percentText.setText(percent + "%");
    sizeText.setText(item.status + "M");

    View sustainedRow = view.findViewById(R.id.detail_sustained_row);
    View statusRow = view.findViewById(R.id.detail_status_row);
    // Both optional rows start hidden and are shown only when the data below calls for them.
    sustainedRow.setVisibility(View.GONE);
    statusRow.setVisibility(View.GONE);

    // item.keys can be null
    int icons = 0;
    if (item.keys != null) {
      LinearLayout iconRow = (LinearLayout) view.findViewById(R.id.detail_keys);
      // At most eight keys are examined. Keys with no matching AppInfo are skipped and not
      // counted, so three keys with one unknown add two icons and show the row.
      for (int i = 0; i < item.keys.length && i < 8; i++) {
        ImageView icon = new ImageView(adapter.context);
        if (adapter.dataManager == null) {
          adapter.dataManager = new AppDataManager(adapter.context);
        }
        AppInfo keyApp = adapter.dataManager.findAppInfo(item.keys[i]);
        if (keyApp != null) {
          icon.setImageDrawable(keyApp.icon);
          icon.setLayoutParams(adapter.iconLayoutParams);
          icon.setPadding(adapter.iconPadding, 0, 0, 0);
          iconRow.addView(icon);
          icons++;
        }
      }
    }
    if (icons > 0) sustainedRow.setVisibility(View.VISIBLE);
    if (item.expanded) statusRow.setVisibility(View.VISIBLE);

    new CustomDialog(adapter.context, 6).setCustomTitleImage(item.icon)
        .setCustomTitleText(item.title)
        .setCustomContentView(view)
        .setConfirmText(adapter.context.getString(R.string.title_done))
        .show();
  }
}
