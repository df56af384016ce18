package app.util;

import android.view.View;

final class BatteryClickListener
  implements View.OnClickListener
{
  private BatteryFragment fragment;

  BatteryClickListener(BatteryFragment paramBatteryFragment)
  {
    this.fragment = paramBatteryFragment;
  }

  /**
   * Opens the drawer; nothing happens when it is already open.
   */
  public final void onClick(View paramView)
  {
    BatteryFragment.openDrawer(this.fragment);
  }
}
