package com.zenlanor.clock;

import android.os.Bundle;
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
	private static final boolean DEBUG4 = Logger.DEBUG;

	/**
	 * Tab indices match adapter positions: 0 is the custom tab and 1 is the wakeup tab.
	 */
	public static int TAB_CUSTOM = 0;
	public static int TAB_WAKEUP = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		tabStrip.setTabStyle(AppHelper.getTabStyle(getActivity().getApplicationContext()));
		
		// The pager always opens on TAB_CUSTOM, whatever page was shown before.
		selectTab(TAB_CUSTOM);

		return view;
	}

	@Override
	protected final void createAdapter() {
		pagerAdapter = new SetClockTabFragment$MyAdapter(this, getActivity().getSupportFragmentManager());
	}
}
