/*
 * Builds the main screen's four-tab pager. onCreateView inflates the layout, gives the ViewPager a
 * TabsAdapter backed by the child fragment manager, then binds the TabPageIndicator, which reads
 * the adapter's count and page titles to make its tabs. TITLES sets both the page count and the
 * tab labels, while getItem decides which fragment each position shows, so the two must stay in
 * the same order.
 */
package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.TabPageIndicator;

/**
 * Content of the main screen: the categories, nearby, events and who-and-where tabs. The tabs are
 * child fragments, so each one brings its own options menu while it is the current page.
 */
public class MainFragment extends Fragment {

	/**
	 * Order must match getItem, from categories at index 0 to who-and-where at index 3. A fifth
	 * title would add a page that getItem's default fills with another DatingFragment.
	 */
	private static final int[] TITLES = { R.string.categories,
			R.string.nearby, R.string.events, R.string.who_where };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);

		ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(new TabsAdapter(getChildFragmentManager()));

		TabPageIndicator indicator = (TabPageIndicator) rootView
				.findViewById(R.id.indicator);
		// The adapter has to be set before this call, because the indicator reads the pager's
		// adapter and builds its tabs at once.
		indicator.setViewPager(pager);
		return rootView;
	}

	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new MainTypeFragment();
			case 1:
				return new LocationNearFragment();
			case 2:
				return new EventFragment();
			default:
				// Position 3, and any higher position, gets the who-and-where fragment.
				return new DatingFragment();
			}
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}
	}
}
