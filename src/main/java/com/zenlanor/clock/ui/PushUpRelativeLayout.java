package com.zenlanor.clock.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Root of the ring screen. Its content follows the finger upwards; pushed up by more than a
 * quarter of its height, or tapped, it calls the listener's onTap. A shorter push springs back.
 */
public class PushUpRelativeLayout extends RelativeLayout {

	private PanelStateListener panelStateListener;
	private final int touchSlop;
	private float downY;
	private boolean dragging;

	public PushUpRelativeLayout(Context context) {
		this(context, null);
	}

	public PushUpRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PushUpRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelStateListener(PanelStateListener listener) {
		this.panelStateListener = listener;
	}

	@SuppressWarnings("deprecation")
	public void setGradientBackground(GradientDrawable gradient) {
		setBackgroundDrawable(gradient);
	}

	/**
	 * Takes the gesture from a child (such as the snooze button) once it turns into an upward push.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY - ev.getY() > touchSlop) {
					dragging = true;
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = downY - ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dy > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					scrollTo(0, (int) Math.max(0, dy));
				}
				break;
			case MotionEvent.ACTION_UP:
				scrollTo(0, 0);
				if (dy > getHeight() / 4) {
					notifyTap();
				} else if (!dragging && Math.abs(dy) <= touchSlop) {
					performClick();
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				scrollTo(0, 0);
				dragging = false;
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		notifyTap();
		return true;
	}

	private void notifyTap() {
		if (panelStateListener != null) {
			panelStateListener.onTap();
		}
	}
}
