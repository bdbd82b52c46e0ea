package com.zenlanor.clock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled from the adapter, with an indicator line that
 * follows the pager as it scrolls. Tapping a tab shows its page. An adapter that is an IndexMapper
 * also gives each tab an icon above its title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;
	private static final int TEXT_COLOR = 0xB3FFFFFF;

	/** Hears the pager's events after the strip has followed them. */
	public ViewPager.OnPageChangeListener delegatePageListener;
	final LinearLayout tabsContainer;
	ViewPager pager;
	int currentPosition;
	float currentPositionOffset;
	private final TabPageChangeListener pageListener = new TabPageChangeListener(this);
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int tabCount;
	private int lastScrollX;
	private int scrollOffset;
	private boolean shouldExpand;
	private int indicatorHeight;
	private int indicatorWidth;
	private int tabTextSize;
	private int tabStyle = Typeface.NORMAL;
	private int tabBackgroundResId;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		density = context.getResources().getDisplayMetrics().density;
		scrollOffset = (int) (52 * density);
		tabPadding = (int) (12 * density);
		tabTextSize = (int) (12 * density);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Tabs share the strip's width equally.
	 */
	public void configureTabs() {
		shouldExpand = true;
		updateTabStyles();
	}

	/**
	 * The indicator is a 3 dp line along the strip's bottom edge.
	 */
	public void configureIndicator() {
		indicatorHeight = (int) (3 * density);
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	/**
	 * The indicator's width in px, centred under its tab and never wider than it; 0, the
	 * default, spans the tab.
	 */
	public void setIndicatorWidth(int width) {
		indicatorWidth = width;
		invalidate();
	}

	public void setTabTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * The titles' typeface style, such as Typeface.BOLD.
	 */
	public void setTabStyle(int style) {
		tabStyle = style;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		tabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			if (adapter instanceof IndexMapper) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IndexMapper) adapter).mapIndex(i), 0, 0);
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
		updateSelectedTab(currentPosition);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			}
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTypeface(null, tabStyle);
		}
	}

	/**
	 * Marks the tab at this position selected and the others not.
	 */
	final void updateSelectedTab(int position) {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? SELECTED_TEXT_COLOR : TEXT_COLOR);
		}
	}

	/**
	 * Scrolls the strip so the tab at this position, moved on by offset px, stays in view.
	 */
	final void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0 || indicatorHeight == 0) {
			return;
		}
		// Between two pages the line slides from the current tab towards the next one.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (currentPositionOffset > 0.0F && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1.0F - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1.0F - currentPositionOffset) * right;
		}
		if (indicatorWidth > 0 && indicatorWidth < right - left) {
			float inset = (right - left - indicatorWidth) / 2;
			left += inset;
			right -= inset;
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
