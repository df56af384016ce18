/*
 * Binds AppInfo entries to swipeable list rows. Each row shows an icon, a name, a size with an "M"
 * suffix and a percentage, and rows whose app is not visible are shown opened and checked. Each
 * bind first clears the row's open flag in the parent SwipeListView's touch listener and then
 * reapplies it, so a recycled row doesn't keep another row's swipe state. Click listeners are
 * created fresh on every bind, so they hold the current position, holder and item. The detail and
 * check listeners use this adapter's inflater, context, layouts and icon sizing, and they share
 * the static lastClickTime to throttle taps.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class AppItemAdapter extends BaseAdapter {

  private int itemLayoutId = R.layout.item_each_app;
  LayoutInflater inflater;
  ArrayList items;
  ActivityRef context;
  int detailLayoutId = R.layout.customdialog_view_app_detail;
  AppDataManager dataManager;

  /**
   * Static, so one 300 ms tap throttle is shared by the check and detail listeners of every
   * adapter instance. It is a boxed Long and is unboxed at each comparison.
   */
  static Long lastClickTime = 0L;

  int iconPadding;
  FrameLayout.LayoutParams iconLayoutParams;

  public AppItemAdapter(ActivityRef context, ArrayList items) {
    this.context = context;
    this.items = items;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Converts dp to px with rounding. At density 2.0, 23 dp gives 46.5, which truncates to 46 px,
    // and the 3 dp padding gives 6 px. One LayoutParams instance is built here and reused for
    // every icon the detail dialog adds.
    int size = (int) (23 * context.getResources().getDisplayMetrics().density + 0.5f);
    iconPadding = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
    iconLayoutParams = new FrameLayout.LayoutParams(size, size);
  }

  @Override public final void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override public final int getCount() {
    return items.size();
  }

  @Override public final Object getItem(int position) {
    return items.get(position);
  }

  @Override public final long getItemId(int position) {
    return position;
  }

  @Override public final View getView(final int position, View convertView, ViewGroup parent) {
    final AppInfo item = (AppInfo) items.get(position);
    final ViewHolder holder;
    // Only a new row is inflated and searched for its views; a recycled row reuses the holder
    // stored in its tag.
    if (convertView == null) {
      convertView = this.inflater.inflate(itemLayoutId, parent, false);
      holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.nameText = (TextView) convertView.findViewById(R.id.app_name_text);
      holder.sizeText = (TextView) convertView.findViewById(R.id.app_size_text);
      holder.statusText = (TextView) convertView.findViewById(R.id.app_status_text);
      holder.percentText = (TextView) convertView.findViewById(R.id.app_percent_text);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_select);
      holder.flagRow = (LinearLayout) convertView.findViewById(R.id.status_row);
      holder.iconsRow = (LinearLayout) convertView.findViewById(R.id.sustained_by_row);
      holder.detailButton = (LinearLayout) convertView.findViewById(R.id.click_detail);
      holder.checkButton = (LinearLayout) convertView.findViewById(R.id.click_check);
      holder.checkRow = convertView.findViewById(R.id.swipe_front_view);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.icon.setImageDrawable(item.icon);
    String title = item.title;
    holder.nameText.setText(title);

    // When status is null both texts are left untouched, so a recycled row keeps the size it
    // showed before.
    if (item.status != null) {
      holder.sizeText.setText(item.status + "M");
      holder.statusText.setText(null);
    }
    if (item.flags != null) {
      // If flags holds an integer, the first division truncates: 1234 becomes 123, then 12.3, and
      // the row shows "12.3%".
      float percent = item.flags / 10 / 10f;
      holder.percentText.setText(percent + "%");
    }

    // reset the close flag
    SwipeTouchListener touchListener = ((SwipeListView) parent).touchListener;
    // Positions beyond the open-state list are skipped, so the set call cannot go out of range.
    if (position < touchListener.openedStates.size()) {
      touchListener.openedStates.set(position, false);
    }
    ((SwipeListView) parent).updateRow(holder.checkRow, position);
    holder.nameText.setTextColor(Color.GRAY);

    // The checkbox is checked exactly when the app is not visible, and those rows are then forced
    // into the opened state.
    holder.checkBox.setChecked(!((AppInfo) items.get(position)).visible);
    // mark unselected rows as opened
    if (!((AppInfo) items.get(position)).visible) {
      touchListener = ((SwipeListView) parent).touchListener;
      if (position < touchListener.openedStates.size()) {
        touchListener.openedStates.set(position, true);
      }
      ((SwipeListView) parent).updateRow(convertView, position);
    }

    if (item.keys != null) {
      holder.iconsRow.setVisibility(View.VISIBLE);
    } else {
      holder.iconsRow.setVisibility(View.GONE);
    }

    if (item.expanded) {
      holder.flagRow.setVisibility(View.VISIBLE);
    } else {
      holder.flagRow.setVisibility(View.GONE);
    }

    // New listeners on every bind keep each one tied to this row's current item and position, not
    // to whatever the recycled view showed last.
    holder.detailButton.setOnClickListener(new DetailDialogListener(this, item));

    holder.checkBox.setOnClickListener(new CheckClickListener(this, position, parent, holder, item));

    holder.checkButton.setOnClickListener(new RowToggleListener(this, holder));

    return convertView;
  }

  static final class ViewHolder {
    ImageView icon;
    TextView nameText;
    TextView sizeText;
    TextView statusText;
    TextView percentText;
    CheckBox checkBox;
    LinearLayout flagRow;
    LinearLayout iconsRow;
    View checkRow;
    LinearLayout detailButton;
    LinearLayout checkButton;
  }
}
