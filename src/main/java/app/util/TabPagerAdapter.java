/*
 * Supplies a single tab to the pager. Its title is read from resources once in the constructor,
 * and its page is a new ProcessListFragment for the given position.
 */
package app.util;

import android.support.v4.app.FragmentManager;

public final class TabPagerAdapter extends TabsPagerBase {

  private String[] titles = new String[1];

  public TabPagerAdapter(FragmentManager holder, ActivityRef activity) {
    super(holder);
    titles[0] = activity.getString(R.string.title_tab_running);
  }

  @Override
  public final ProcessListFragment getFragment(int position) {

    return ProcessListFragment.newInstance(position);
  }

  @Override
  public final int getCount() {
    // Fixed at 1, matching the one entry in titles.
    return 1;
  }
}
