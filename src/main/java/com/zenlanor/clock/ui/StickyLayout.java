/*
 * Turns vertical drags over its children into changes of the first child's layout height, kept
 * between 0 and originalHeaderHeight, and animates that height to an end on release.
 * onInterceptTouchEvent decides when to take a drag and onTouchEvent applies it; both share lastY.
 * Nothing moves until a marker is set and a first layout with two children has measured the
 * header.
 */
package com.zenlanor.clock.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout of a header (first child) over a scrolling content (second child). Once a
 * marker is set, dragging up shrinks the header away and dragging down, with the content scrolled
 * to its top, brings it back; on release the header settles fully open or fully shut.
 */
public class StickyLayout extends LinearLayout {
	private MarkerInterface markerInterface;
	private final int touchSlop;
	/**
	 * -1 means not measured yet; onLayout sets it once.
	 */
	private int originalHeaderHeight = -1;
	private int headerHeight;
	private float lastX;
	private float lastY;

	public StickyLayout(Context context) {
		this(context, null);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMarkerInterface(MarkerInterface markerInterface) {
		this.markerInterface = markerInterface;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header's full height is taken from its first layout.
		if (originalHeaderHeight < 0 && getChildCount() > 1) {
			originalHeaderHeight = getChildAt(0).getHeight();
			headerHeight = originalHeaderHeight;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Until then, every touch passes to the children untouched.
		if (markerInterface == null || originalHeaderHeight <= 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX;
			float dy = y - lastY;
			// Moves that are mostly sideways stay with the children.
			if (Math.abs(dy) <= Math.abs(dx)) {
				return false;
			}
			if (headerHeight > 0 && dy <= -touchSlop) {
				// Resetting lastY here makes onTouchEvent measure from the point of interception,
				// so the header does not jump by the slop.
				lastY = y;
				return true;
			}
			// canScrollVertically(-1) is false once the content is scrolled to its top.
			if (headerHeight < originalHeaderHeight && dy >= touchSlop
					&& !getChildAt(1).canScrollVertically(-1)) {
				lastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (markerInterface == null || originalHeaderHeight <= 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// With the header at 100 px and the finger 12 px lower, this asks for 112, clamped by
			// setHeaderHeight.
			setHeaderHeight(headerHeight + (int) (y - lastY));
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles on whichever end is nearer: with a full height of 120, 60 goes to 0 and 61
			// back to 120.
			int target = headerHeight * 2 <= originalHeaderHeight ? 0 : originalHeaderHeight;
			ValueAnimator animator = ValueAnimator.ofInt(headerHeight, target);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setHeaderHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.setDuration(200);
			animator.start();
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		// An unchanged height skips the relayout.
		height = Math.max(0, Math.min(originalHeaderHeight, height));
		if (height != headerHeight) {
			headerHeight = height;
			View header = getChildAt(0);
			header.getLayoutParams().height = height;
			header.requestLayout();
		}
	}
}
