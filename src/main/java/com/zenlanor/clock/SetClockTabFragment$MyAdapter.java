package com.zenlanor.clock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SetClockTabFragment$MyAdapter extends BaseTabFragment$MyPagerAdapter {
		final SetClockTabFragment fragment3;

		public SetClockTabFragment$MyAdapter(SetClockTabFragment outer, FragmentManager fm) {
			super(outer, fm);

			fragment3 = outer;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			// Position 1 creates a SetClockFragment and every other position creates a
			// SetEventFragment. Each call builds a new fragment and registers it with its
			// notifier.
			switch (position) {
			case 1:
				fragment = new SetClockFragment();
				ClockNotifier.getInstance().addObserver((SetClockFragment) fragment);
			    break;
			default:
				fragment = new SetEventFragment();
				ThemeObservable.getInstance().addObserver((SetEventFragment) fragment);
			    break;
			}
			return fragment;
		}

		@Override
		public final void initTitles() {
			// Title order must follow getItem positions: custom first, wakeup second.
			titles = new String[] { fragment3.getResources().getString(R.string.custom_tab),
					fragment3.getResources().getString(R.string.wakeup_tab)};
		}

		@Override
		public final void initIcons() {
			iconResIds = new int[] { R.color.transparent, R.color.transparent };
		}
	}
