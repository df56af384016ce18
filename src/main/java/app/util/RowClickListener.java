/*
 * Handles the select button of an AppListAdapter row. After a bounds check, it chooses which of
 * the select and deselect buttons to show from the app's visible flag, then toggles the row's
 * swipe state.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

final class RowClickListener implements View.OnClickListener {

  private final int position;
  private final AppListAdapter.ViewHolder holder;
  private final ViewGroup parent;
  private AppListAdapter adapter;

  RowClickListener(AppListAdapter adapter, int position, AppListAdapter.ViewHolder holder,
      ViewGroup parent) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
    this.parent = parent;
  }

  @Override
  public final void onClick(View v) {
    if (position < 0 || position > adapter.items.size() - 1) return;

    // This is the reverse of what getView shows for the same flag, and visible itself is not
    // changed.
    if (((AppInfo) adapter.items.get(position)).visible) {
      holder.selectButton.setVisibility(View.VISIBLE);
      holder.deselectButton.setVisibility(View.GONE);
    } else {
      holder.selectButton.setVisibility(View.GONE);
      holder.deselectButton.setVisibility(View.VISIBLE);
    }

    ((SwipeListView) parent).toggleRow(holder.rowView, position);
  }
}
