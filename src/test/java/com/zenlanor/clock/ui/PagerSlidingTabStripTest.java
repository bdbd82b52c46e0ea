/*
 * Inflates the set-clock tab layout, gives its pager a three-page adapter built here, and binds
 * the strip with configureTabs, configureIndicator and then setViewPager. The tabs are read
 * directly from the strip's tabsContainer and currentPosition fields. A SimpleOnPageChangeListener
 * placed in delegatePageListener records the positions the strip passes on, so the final list
 * shows both a pager-driven and a tap-driven change.
 */
package com.zenlanor.clock.ui;

import static com.zenlanor.clock.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip over the pager of R.layout.fragment_set_clock_tab: titled tabs, the selected tab following the pager, a tapped tab
 * showing its page, and the pager's events passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

	@Test
	public void tabsFollowThePagerAndTurnIt() {
		Activity activity = AppTestSupport.showLayout(R.layout.fragment_set_clock_tab);
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Each page is a plain View added to the container; isViewFromObject compares by identity
		// because instantiateItem returns that view itself.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "Tab" + position;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		strip.configureTabs();
		strip.configureIndicator();
		strip.setViewPager(pager);
		final List<Integer> selected = new ArrayList<>();
		// The listener is set after binding, so it records only the changes that follow, which the
		// last assertion expects to be 2 then 1.
		strip.delegatePageListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		};
		idle();

		assertEquals(3, strip.tabsContainer.getChildCount());
		assertEquals("Tab1", ((TextView) strip.tabsContainer.getChildAt(1)).getText().toString());
		assertTrue(strip.tabsContainer.getChildAt(0).isSelected());

		// With smoothScroll false the pager moves at once, so a single idle is enough for the
		// strip to move its selection.
		pager.setCurrentItem(2, false);
		idle();
		assertTrue(strip.tabsContainer.getChildAt(2).isSelected());
		assertFalse(strip.tabsContainer.getChildAt(0).isSelected());
		assertEquals(2, strip.currentPosition);

		// Tapping a tab turns the pager, and that change comes back through the strip to the
		// delegate as well.
		strip.tabsContainer.getChildAt(1).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(strip.tabsContainer.getChildAt(1).isSelected());
		assertEquals("[2, 1]", selected.toString());
	}
}
