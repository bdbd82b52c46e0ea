/*
 * ImageView that draws an extra drawable from its clipDrawable attribute through a clip rectangle,
 * so startAnimation can reveal it from the left edge over one second. onSizeChanged stretches the
 * drawable to the view, and onDraw records the view size and clips by clipWidth. The animator
 * feeds setClipWidth, which caps the value and triggers a redraw.
 */
package com.zenlanor.clock.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenlanor.clock.R;

public class ClipAnimationView extends ImageView {

	private int clipWidth;
	private int clipLeft;

	private int viewWidth;
	private int viewHeight;

	private Drawable drawable;
	private int progress;
	private String clipDirection;

	public ClipAnimationView(Context context) {
		this(context, null);
	}

	public ClipAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		clipWidth = 0;
		clipLeft = 0;
		clipDirection = "horizontal";

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ClipAnimationView);
		try {
			assert ta != null;
			drawable = ta.getDrawable(R.styleable.ClipAnimationView_clipDrawable);
			// getString returns null when the attribute is absent, which replaces the horizontal
			// default; onDraw treats null as horizontal.
			clipDirection = ta.getString(R.styleable.ClipAnimationView_clipOrientation);
		} finally {
			ta.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// These sizes are refreshed only here, so a startAnimation call before the first draw
		// animates toward a width of 0.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		if (drawable != null) {
			canvas.save();
			if (clipDirection == null || clipDirection.equals("horizontal")) {
				canvas.clipRect(0, 0, clipWidth, viewHeight);
			} else if (clipDirection.equals("vertical")) {
				canvas.clipRect(0.0F, (100 - progress) * viewHeight / 100,
						viewWidth, viewHeight);
			}

			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public void startAnimation() {
		ValueAnimator animator = ValueAnimator.ofInt(viewWidth);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setClipWidth((Integer) animation.getAnimatedValue());
			}
		});
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(1000L);
		animator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setClipWidth(int clipWidth) {
		// Capped at the last drawn width; for example, 500 on a 400-pixel-wide view becomes 400.
		this.clipWidth = clipWidth > viewWidth ? viewWidth : clipWidth;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (drawable != null) {
			drawable.setBounds(0, 0, w, h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
