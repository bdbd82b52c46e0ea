package com.zenlanor.clock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a track and a round thumb. A tap slides the thumb to the other side
 * and a drag moves it with the finger; the checked state changes when the thumb arrives, one
 * FrameDispatcher frame at a time.
 */
public class SwitchButton extends CompoundButton {
	private static final int TRACK_OFF = 0xFFBDBDBD;
	private static final int TRACK_ON = 0xFF26A69A;
	private static final int THUMB_ON = 0xFF00695C;
	private static final int THUMB_OFF = 0xFF757575;
	/** Thumb travel per frame: the whole way takes about 12 frames of 16 ms. */
	private static final float STEP = 1.0F / 12;

	boolean animating;
	/** 0 is off (thumb left), 1 is on (thumb right). */
	private float thumbPosition;
	private float animationStep;
	private final SwitchButtonAnimationRunnable animationRunnable = new SwitchButtonAnimationRunnable(this);
	private SwitchButtonClickRunnable clickRunnable;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float downPosition;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
		thumbPosition = isChecked() ? 1.0F : 0.0F;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2;
		rect.set(0, height / 4, getWidth(), height * 3 / 4);
		paint.setColor(thumbPosition > 0.5F ? TRACK_ON : TRACK_OFF);
		canvas.drawRoundRect(rect, height / 4, height / 4, paint);
		paint.setColor(!isEnabled() ? TRACK_OFF : thumbPosition > 0.5F ? THUMB_ON : THUMB_OFF);
		canvas.drawCircle(radius + thumbPosition * (getWidth() - height), radius, radius * 0.9F, paint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (!animating) {
			thumbPosition = checked ? 1.0F : 0.0F;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float travel = getWidth() - getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downPosition = thumbPosition;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (travel > 0) {
				thumbPosition = Math.max(0, Math.min(1, downPosition + (event.getX() - downX) / travel));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = Math.abs(event.getX() - downX);
			float dy = Math.abs(event.getY() - downY);
			if (event.getAction() == MotionEvent.ACTION_UP && dx < touchSlop && dy < touchSlop) {
				// A tap: the click is posted so the pressed state can show first.
				if (clickRunnable == null) {
					clickRunnable = new SwitchButtonClickRunnable(this);
				}
				if (!post(clickRunnable)) {
					performClick();
				}
			} else {
				// A drag: the thumb goes on to the side it is nearer.
				startAnimation(thumbPosition > 0.5F);
			}
			break;
		}
		return true;
	}

	/**
	 * Slides the thumb to the other side; the state changes when it gets there.
	 */
	@Override
	public boolean performClick() {
		startAnimation(!isChecked());
		return true;
	}

	private void startAnimation(boolean turnOn) {
		animationStep = turnOn ? STEP : -STEP;
		if (!animating) {
			animating = true;
			FrameDispatcher.post(animationRunnable);
		}
	}

	/**
	 * One frame of the slide; at either end the animation stops and the state is set.
	 */
	final void doAnimation() {
		thumbPosition += animationStep;
		if (thumbPosition >= 1.0F || thumbPosition <= 0.0F) {
			boolean on = thumbPosition >= 1.0F;
			animating = false;
			setChecked(on);
		} else {
			invalidate();
		}
	}
}
