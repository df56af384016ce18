package app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class TabsPagerBase extends FragmentPagerAdapter {

  public TabsPagerBase(FragmentManager manager) {
    super(manager);
  }

  public abstract Fragment getFragment(int position);

  @Override
  public Fragment getItem(int position) {
    return getFragment(position);
  }
}
