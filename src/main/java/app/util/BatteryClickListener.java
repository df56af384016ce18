package app.util;

import android.view.View;

final class BatteryClickListener
  implements View.OnClickListener
{
  private BatteryFragment fragment;

  BatteryClickListener(BatteryFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Opens the drawer; nothing happens when it is already open.
   */
  public final void onClick(View view)
  {
    BatteryFragment.openDrawer(this.fragment);
  }
}
