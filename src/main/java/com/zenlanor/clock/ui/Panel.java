package com.zenlanor.clock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zenlanor.clock.R;

/**
 * A sliding drawer declared in XML: its content slides in from the edge given by panelPosition
 * (top, bottom, left, right) and out again. It is open while the content is visible. It opens and
 * closes through setOpen/setOpenAnimated, or by dragging, flinging or tapping its optional handle
 * (panelHandle); the content is the first child that is not the handle. The
 * PanelListener hears onOpen or onClose when a change ends.
 */
public class Panel extends LinearLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/** TOP, BOTTOM, LEFT or RIGHT. */
	int position;
	/** 1 (vertical) for TOP and BOTTOM, 0 (horizontal) for LEFT and RIGHT. */
	int orientation;
	ScrollMode state;
	float trackX;
	float trackY;
	float velocity;
	int contentWidth;
	int contentHeight;
	final Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			animateChange();
		}
	};

	/** Time the whole way takes, in ms. */
	private static final int DURATION = 750;
	private final int handleId;
	private View handle;
	private View content;
	private boolean isShrinking;
	private PanelListener panelListener;
	private final GestureDetector gestureDetector;

	private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			state = ScrollMode.ANIMATING;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			state = ScrollMode.READY;
			if (isShrinking) {
				content.setVisibility(GONE);
			}
			postProcess();
		}
	};

	private final OnTouchListener handleTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (state == ScrollMode.ANIMATING) {
				return false;
			}
			// A release that ends no fling (a tap or the end of a drag) settles the panel.
			if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
				post(animationRunnable);
			}
			return true;
		}
	};

	public Panel(Context context) {
		this(context, null);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		position = a.getInteger(R.styleable.Panel_panelPosition, BOTTOM);
		handleId = a.getResourceId(R.styleable.Panel_panelHandle, 0);
		a.recycle();
		orientation = position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		state = ScrollMode.READY;
		gestureDetector = new GestureDetector(context, new PanelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = handleId != 0 ? findViewById(handleId) : null;
		content = null;
		for (int i = 0; content == null && i < getChildCount(); i++) {
			if (getChildAt(i) != handle) {
				content = getChildAt(i);
			}
		}
		if (handle != null) {
			// The handle sits on the inner side of the content.
			removeView(handle);
			removeView(content);
			if (position == TOP || position == LEFT) {
				addView(content);
				addView(handle);
			} else {
				addView(handle);
				addView(content);
			}
			handle.setOnTouchListener(handleTouchListener);
		}
		content.setVisibility(GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		contentWidth = content.getWidth();
		contentHeight = content.getHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Content just made visible to slide in is drawn off its edge until the animation starts.
		if (state == ScrollMode.ABOUT_TO_ANIMATE && !isShrinking) {
			int delta = orientation == VERTICAL ? contentHeight : contentWidth;
			if (position == LEFT || position == TOP) {
				delta = -delta;
			}
			if (orientation == VERTICAL) {
				canvas.translate(0, delta);
			} else {
				canvas.translate(delta, 0);
			}
		}
		if (state == ScrollMode.TRACKING || state == ScrollMode.FLYING) {
			canvas.translate(trackX, trackY);
		}
		super.dispatchDraw(canvas);
	}

	public void setOnPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	public boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * Opens or closes the panel, sliding when animate is set; does nothing while a change is
	 * under way or when the panel is already so. Returns whether it started a change.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (state == ScrollMode.READY && isOpen() ^ open) {
			isShrinking = !open;
			if (animate) {
				state = ScrollMode.ABOUT_TO_ANIMATE;
				if (!isShrinking) {
					content.setVisibility(VISIBLE);
				}
				post(animationRunnable);
			} else {
				content.setVisibility(open ? VISIBLE : GONE);
				postProcess();
			}
			return true;
		}
		return false;
	}

	/**
	 * Like setOpen with animate set, but plays the given animation on the panel.
	 */
	public boolean setOpenAnimated(boolean open, Animation animation) {
		if (state == ScrollMode.READY && isOpen() ^ open) {
			isShrinking = !open;
			state = ScrollMode.ANIMATING;
			if (!isShrinking) {
				content.setVisibility(VISIBLE);
			}
			animation.setAnimationListener(animationListener);
			startAnimation(animation);
			return true;
		}
		return false;
	}

	/**
	 * A touch on the handle begins a change; the content shows so it can be dragged in.
	 */
	final void startTracking() {
		if (state != ScrollMode.READY) {
			return;
		}
		state = ScrollMode.ABOUT_TO_ANIMATE;
		isShrinking = content.getVisibility() == VISIBLE;
		if (!isShrinking) {
			content.setVisibility(VISIBLE);
		}
	}

	static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * Slides from where the panel is (tracked, flung or at rest) to open or shut. A drag released
	 * nearer its start goes back; a fling goes the way it was flung.
	 */
	private void animateChange() {
		int fromXDelta = 0;
		int toXDelta = 0;
		int fromYDelta = 0;
		int toYDelta = 0;
		if (state == ScrollMode.FLYING) {
			isShrinking = (position == TOP || position == LEFT) ^ (velocity > 0);
		}
		int calculatedDuration;
		if (orientation == VERTICAL) {
			int height = contentHeight;
			if (!isShrinking) {
				fromYDelta = position == TOP ? -height : height;
			} else {
				toYDelta = position == TOP ? -height : height;
			}
			if (state == ScrollMode.TRACKING) {
				if (Math.abs(trackY - fromYDelta) < Math.abs(trackY - toYDelta)) {
					isShrinking = !isShrinking;
					toYDelta = fromYDelta;
				}
				fromYDelta = (int) trackY;
			} else if (state == ScrollMode.FLYING) {
				fromYDelta = (int) trackY;
			}
			calculatedDuration = flightDuration(toYDelta - fromYDelta, height);
		} else {
			int width = contentWidth;
			if (!isShrinking) {
				fromXDelta = position == LEFT ? -width : width;
			} else {
				toXDelta = position == LEFT ? -width : width;
			}
			if (state == ScrollMode.TRACKING) {
				if (Math.abs(trackX - fromXDelta) < Math.abs(trackX - toXDelta)) {
					isShrinking = !isShrinking;
					toXDelta = fromXDelta;
				}
				fromXDelta = (int) trackX;
			} else if (state == ScrollMode.FLYING) {
				fromXDelta = (int) trackX;
			}
			calculatedDuration = flightDuration(toXDelta - fromXDelta, width);
		}
		trackX = 0;
		trackY = 0;
		if (calculatedDuration == 0) {
			state = ScrollMode.READY;
			if (isShrinking) {
				content.setVisibility(GONE);
			}
			postProcess();
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(calculatedDuration);
		animation.setAnimationListener(animationListener);
		animation.setInterpolator(new DecelerateInterpolator());
		startAnimation(animation);
	}

	/**
	 * The panel's duration in proportion to the distance left.
	 */
	private int flightDuration(int distance, int size) {
		return size == 0 ? 0 : DURATION * Math.abs(distance) / size;
	}

	private void postProcess() {
		if (panelListener != null) {
			if (isShrinking) {
				panelListener.onClose();
			} else {
				panelListener.onOpen(this);
			}
		}
	}
}
