/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager. Scroll progress stores the position and
 * offset, scrolls the tab row and redraws the strip. Idle and selection events refresh the
 * selected tab. Every event is then forwarded to the optional delegate listener.
 */
package com.zenlanor.clock.ui;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final PagerSlidingTabStrip strip;
	TabPageChangeListener(PagerSlidingTabStrip pagerSlidingTabStrip) {
		this.strip = pagerSlidingTabStrip;
	}

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        strip.currentPosition = position;
        strip.currentPositionOffset = positionOffset;
        // The scroll amount is the offset times the current tab's width. For example, an offset of
        // 0.5 on a 200 px tab scrolls 100 px past that tab.
        strip.scrollToChild(position, (int)((positionOffset * (float)strip.tabsContainer.getChildAt(position).getWidth())));
        strip.invalidate();
        if (strip.delegatePageListener != null) {
        	strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public final void onPageScrollStateChanged(int state) {
        // Idle: snap to the current item and refresh the selected tab once movement stops.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            strip.scrollToChild(strip.pager.getCurrentItem(), 0);
            // updateSelectedTab gets the position last stored by onPageScrolled, not the value
            // from getCurrentItem.
            strip.updateSelectedTab(strip.currentPosition);
        }
        if (strip.delegatePageListener != null) {
        	strip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    public final void onPageSelected(int position) {
    	strip.updateSelectedTab(position);
        if (strip.delegatePageListener != null) {
        	strip.delegatePageListener.onPageSelected(position);
        }
    }

	
}
