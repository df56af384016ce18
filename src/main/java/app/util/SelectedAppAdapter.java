/*
 * Binds selected apps to swipe rows that have an action button and two status labels. Each bind
 * first clears the row's open flag and sets untag labels and a danger-style button. Rows whose app
 * is not visible are then marked opened, and their button becomes a default-style done button. A
 * new ItemClickListener is set on every bind with this position, holder and parent.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class SelectedAppAdapter extends BaseAdapter {

  private int itemLayoutId = R.layout.item_selected_app;

  AppListActivity2 activity;
  ArrayList items;

  /**
   * items is the same list that AppListActivity2 clears and refills, so notifyDataSetChanged picks
   * up those changes without a new adapter.
   */
  public SelectedAppAdapter(AppListActivity2 activity, ArrayList items) {
    this.activity = activity;
    this.items = items;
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

  @Override
  public final View getView(final int position, View convertView, final ViewGroup parent) {
    final AppInfo item = (AppInfo) items.get(position);
    final ViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(itemLayoutId, parent, false);
      holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.nameText = (TextView) convertView.findViewById(R.id.app_name_text);
      holder.sizeText = (TextView) convertView.findViewById(R.id.app_size_text);
      holder.actionButton = (BootstrapButton) convertView.findViewById(R.id.action_button);
      holder.statusText1 = (TextView) convertView.findViewById(R.id.status_text_1);
      holder.statusText2 = (TextView) convertView.findViewById(R.id.status_text_2);
      holder.dividerView = convertView.findViewById(R.id.divider);
      holder.frontView = convertView.findViewById(R.id.swipe_front_view);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.icon.setImageDrawable(item.icon);
    String title = item.title;
    holder.nameText.setText(title);

    // reset the close flag
    SwipeTouchListener touchListener = ((SwipeListView) parent).touchListener;
    // Indexes past openedStates are skipped so the set call cannot go out of range, but updateRow
    // runs regardless.
    if (position < touchListener.openedStates.size()) {
      touchListener.openedStates.set(position, false);
    }
    ((SwipeListView) parent).updateRow(holder.frontView, position);

    // Reset on every bind so that a recycled row which showed done goes back to untag for a
    // visible app.
    holder.statusText1.setText(activity.getString(R.string.action_untag));
    holder.statusText2.setText(activity.getString(R.string.action_untag));
    holder.actionButton.setText(activity.getString(R.string.action_untag));
    holder.actionButton.setBootstrapType("danger");

    // Not-visible apps render opened, guarded by the same index check as the reset above.
    if (!((AppInfo) items.get(position)).visible) {
      touchListener = ((SwipeListView) parent).touchListener;
      if (position < touchListener.openedStates.size()) {
        touchListener.openedStates.set(position, true);
      }
      ((SwipeListView) parent).updateRow(holder.frontView, position);
      holder.actionButton.setText(activity.getString(R.string.done));
      holder.actionButton.setBootstrapType("default");
    }

    holder.actionButton.setOnClickListener(new ItemClickListener(this, position, holder, parent));

    return convertView;
  }

  static final class ViewHolder {
    ImageView icon;
    TextView nameText;
    TextView sizeText;
    BootstrapButton actionButton;
    TextView statusText1;
    TextView statusText2;
    View dividerView;
    View frontView;
  }
}
