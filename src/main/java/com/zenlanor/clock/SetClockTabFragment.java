/*
 * Hosts two tabs for setting an alarm, opening on the first. Position 1 builds a SetClockFragment
 * registered with ClockNotifier; every other position builds a SetEventFragment registered with
 * EventEditorObservable, so TAB_CUSTOM (0) shows the event editor and TAB_WAKEUP (1) shows the
 * clock editor.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.clock.log.AppHelper;
import com.zenlanor.clock.log.Logger;

/**
 * @功能：设置闹钟时的Fragment
 */
public class SetClockTabFragment extends BaseTabFragment {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = Logger.DEBUG;

	public static int TAB_CUSTOM = 0;
	public static int TAB_WAKEUP = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		tabStrip.setTabStyle(AppHelper.getTabStyle(getActivity().getApplicationContext()));
		
		selectTab(TAB_CUSTOM);

		return view;
	}

	@Override
	protected final void createAdapter() {
		// Built on the activity's fragment manager, not on this fragment's child manager.
		pagerAdapter = new ClockTabAdapter(getActivity().getSupportFragmentManager());
	}

	public class ClockTabAdapter extends TabPagerAdapter {

		public ClockTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			switch (position) {
			case 1:
				fragment = new SetClockFragment();
				// ClockNotifier keeps earlier observers, so each fragment built here stays
				// registered alongside any built before it.
				ClockNotifier.getInstance().addObserver((SetClockFragment) fragment);
			    break;
			default:
				fragment = new SetEventFragment();
				EventEditorObservable.getInstance().addObserver((SetEventFragment) fragment);
			    break;
			}
			return fragment;
		}

		@Override
		public final void initTitles() {
			// Title order must follow getItem positions: custom first, wakeup second. The super
			// constructor calls this, so it reads the outer fragment, which is set by then.
			titles = new String[] { SetClockTabFragment.this.getResources().getString(R.string.custom_tab),
					SetClockTabFragment.this.getResources().getString(R.string.wakeup_tab)};
		}

		@Override
		public final void initIcons() {
			// Two transparent entries, one per title, so no tab shows a visible icon.
			iconResIds = new int[] { R.color.transparent, R.color.transparent };
		}
	}
}
