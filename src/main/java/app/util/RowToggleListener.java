/*
 * Forwards a tap on the row's check area to its checkbox.
 */
package app.util;

import android.view.View;

final class RowToggleListener implements View.OnClickListener {
  private AppItemAdapter adapter;
  private final AppItemAdapter.ViewHolder holder;

  RowToggleListener(AppItemAdapter adapter, AppItemAdapter.ViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override public final void onClick(View v) {
    // callOnClick runs only the listener and does not toggle a CompoundButton, so the checked
    // state is flipped by hand. The flip happens even when the listener's 300 ms throttle drops
    // the tap.
    holder.checkBox.callOnClick();
    holder.checkBox.setChecked(!holder.checkBox.isChecked());
  }
}
