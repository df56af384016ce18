/*
 * Handles a tap on a row's checkbox. It throttles taps with the adapter's shared 300 ms clock,
 * toggles the row's swipe state, logs a check_app event and rebinds the detail button to this
 * item.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

final class CheckClickListener implements View.OnClickListener {

  private final int position;
  private final AppItemAdapter.ViewHolder holder;
  private final ViewGroup parent;
  private final AppInfo item;
  private AppItemAdapter adapter;

  CheckClickListener(AppItemAdapter adapter, int position, ViewGroup parent,
      AppItemAdapter.ViewHolder holder, AppInfo item) {
    this.adapter = adapter;
    this.position = position;
    this.parent = parent;
    this.holder = holder;
    this.item = item;
  }

  @Override public final void onClick(View v) {
    // Example: taps at 1000 ms and 1200 ms, where the second is dropped because 200 < 300. The
    // clock is updated before the bounds check, so an out-of-range tap still starts a new window.
    if (SystemClock.elapsedRealtime() - AppItemAdapter.lastClickTime < 300) {
      return;
    }
    AppItemAdapter.lastClickTime = SystemClock.elapsedRealtime();

    if (position < 0 || position > adapter.items.size() - 1) return;

    ((SwipeListView) parent).toggleRow(holder.checkRow, position);

    AnalyticsAgent.onEvent(adapter.context, "check_app");

    // rebind the detail button to this item
    holder.detailButton.setOnClickListener(new DetailDialogListener(adapter, item));
  }
}
