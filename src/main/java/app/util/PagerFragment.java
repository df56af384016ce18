/*
 * Inflates the tab_pager layout and binds its LockableViewPager to a TabPagerAdapter built from
 * the fragment manager and the host activity, which must be an ActivityRef or the cast in
 * onCreateView fails.
 */
package app.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PagerFragment extends BaseFragment {
	
	private TabPagerAdapter adapter;
	private LockableViewPager pager;
	private View rootView;
	
	private ActivityRef activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (ActivityRef) getActivity();
		rootView = inflater.inflate(R.layout.tab_pager, container, false);
		adapter = new TabPagerAdapter(getFragmentManager(), activity);
		pager = ((LockableViewPager)rootView.findViewById(R.id.myviewpager));
		pager.setAdapter(adapter);
		
		return rootView;
	}
}
