/*
 * Binds AppInfo entries to swipe rows that offer a select button or a deselect button. Each bind
 * clears the row's open flag in the SwipeListView touch listener and shows the select button. For
 * visible apps it then marks the row opened and swaps in the deselect button. Only the select
 * button gets a listener: a new RowClickListener holding this bind's position, holder and parent.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {

  private int itemLayoutId = R.layout.item_each_tag_app;

  private AppListActivity activity;
  ArrayList items;

  public AppListAdapter(AppListActivity activity, ArrayList items) {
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
      // The inflater is fetched only when a new row must be created; recycled rows skip this step.
      LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(itemLayoutId, parent, false);
      holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.nameView = (TextView) convertView.findViewById(R.id.app_name_text);
      holder.sizeView = (TextView) convertView.findViewById(R.id.app_size_text);
      holder.selectButton = (BootstrapButton) convertView.findViewById(R.id.button_select);
      holder.deselectButton = (BootstrapButton) convertView.findViewById(R.id.button_deselect);
      holder.statusView = (TextView) convertView.findViewById(R.id.status_text_1);
      holder.countView = (TextView) convertView.findViewById(R.id.status_text_2);
      holder.background = convertView.findViewById(R.id.divider);
      holder.rowView = convertView.findViewById(R.id.swipe_front_view);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.icon.setImageDrawable(item.icon);
    String title = item.title;
    holder.nameView.setText(title);

    // reset the close flag
    SwipeTouchListener touchListener = ((SwipeListView) parent).touchListener;
    // Positions past the end of openedStates are left alone so the set call cannot go out of
    // range, but updateRow still runs.
    if (position < touchListener.openedStates.size()) {
      touchListener.openedStates.set(position, false);
    }
    ((SwipeListView) parent).updateRow(holder.rowView, position);

    // These defaults are applied on every bind, so a recycled row that showed a visible app does
    // not keep its deselect button.
    holder.selectButton.setVisibility(View.VISIBLE);
    holder.deselectButton.setVisibility(View.GONE);
    holder.deselectButton.setMiddleTextColor(Color.GRAY);

    // Here the visible apps are the opened rows. AppItemAdapter and SelectedAppAdapter do the
    // reverse and open the not-visible rows.
    if (((AppInfo) items.get(position)).visible) {
      touchListener = ((SwipeListView) parent).touchListener;
      if (position < touchListener.openedStates.size()) {
        touchListener.openedStates.set(position, true);
      }
      ((SwipeListView) parent).updateRow(holder.rowView, position);
      holder.selectButton.setVisibility(View.GONE);
      holder.deselectButton.setVisibility(View.VISIBLE);
    }

    holder.selectButton.setOnClickListener(new RowClickListener(this, position, holder, parent));

    return convertView;
  }

  static final class ViewHolder {
    ImageView icon;
    TextView nameView;
    TextView sizeView;
    BootstrapButton selectButton;
    BootstrapButton deselectButton;
    TextView statusView;
    TextView countView;
    View rowView;
    View background;
  }
}
