package com.zenlanor.clock.ui;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Vertical-only scroller; X always stays 0. Mode 0 is a timed scroll by a given distance, and mode
 * 1 is a fling along a precomputed spline.
 */
public final class FlingScroller {
	private int mode;

	public FlingScroller(Context context, Interpolator interpolator) {
		this(context, interpolator, false);
	}

	public FlingScroller(Context context, Interpolator interpolator,
			boolean flywheel) {
		finished = true;
		this.interpolator = interpolator;
		// Pixels per inch is 160 times density. 386.0878 is gravity in inches/s², so deceleration
		// is friction times g in px/s².
		inchPixels = context.getResources().getDisplayMetrics().density * 160F;
		deceleration = ViewConfiguration.getScrollFriction()
				* (386.0878F * inchPixels);
		this.flywheel = flywheel;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void forceFinished() {
		finished = true;
	}

	public final int getCurrY() {
		return currY;
	}

	public final int getStartY() {
		return startY;
	}

	public final int getFinalY() {
		return finalY;
	}

	public final boolean computeScrollOffset() {
		if (finished)
			return false;
		// Elapsed milliseconds since the start; at or past duration the position snaps to the end.
		int i = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
		boolean flag;

		if (i < duration) {
			switch (mode) {
			default:
				break;

			case 0:
				float f = (float) i * durationReciprocal;
				float f3;
				if (interpolator == null) {
					f3 = viscousFluid(f);
				} else {
					f3 = interpolator.getInterpolation(f);
				}
				currX = startX + Math.round(f3 * deltaX);
				currY = startY + Math.round(f3 * deltaY);
				break;

			case 1:
				// i < duration keeps l in 0..99, so l+1 stays inside the 101 samples. For example,
				// a fraction of 0.375 gives l=37 and lies halfway between samples 37 and 38.
				float f1 = (float) i / (float) duration;
				int l = (int) (100F * f1);
				float f2 = (float) l / 100F;
				float f4 = (float) (l + 1) / 100F;
			    float f5 = splineValues[l];
			    float f6 = (f1 - f2) / (f4 - f2);
			    float f7 = f6 * (splineValues[l + 1] - f5) + f5;
				currX = startX + Math.round(f7 * (float) (finalX - startX));
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);
				currY = startY + Math.round(f7 * (float) (finalY - startY));
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);
				// A fling can end before its duration once both axes reach their targets within
				// the clamps.
				if (currX == finalX && currY == finalY)
					finished = true;
				break;
			}
		} else {
			currX = finalX;
			currY = finalY;
			finished = true;
		}
		// Also returns true on the call that finishes, so the caller gets one last update at the
		// final position.
		flag = true;
		return flag;
	}

	/**
	 * Always starts at 0 and moves by dy. A zero duration makes durationReciprocal infinite.
	 */
	public final void startScroll(int dy, int duration) {
		mode = 0;
		finished = false;
		this.duration = duration;

		startTime = AnimationUtils.currentAnimationTimeMillis();
		startX = 0;
		startY = 0;
		finalX = 0 + 0;
		finalY = dy + 0;
		deltaX = finalX - startX;
		deltaY = finalY - startY;
		durationReciprocal = 1.0F / (float) this.duration;
	}

	public final void fling(int startY, int velocityX, int velocityY) {
		// With flywheel on and a fling still running, the remaining speed is added to the new Y
		// velocity. This happens only when the X part is zero and both Y parts point the same way.
		if (flywheel && !finished) {
			float f = velocity - deceleration
					* (int) (AnimationUtils.currentAnimationTimeMillis() - startTime)
					/ 2000F;
			float f1 = finalX - startX;
			float f2 = finalY - this.startY;
			float f3 = (float) Math.sqrt(f1 * f1 + f2 * f2);
			float f4 = f1 / f3 * f;
			float f5 = f * (f2 / f3);
			if (Math.signum(0.0F) == Math.signum(f4)
					&& Math.signum(velocityY) == Math.signum(f5)) {
				velocityX = (int) (f4 + 0.0F);
				velocityY = (int) (f5 + (float) velocityY);
			}
		}
		mode = 1;
		finished = false;
		float f6 = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		velocity = f6;
		// Example: v=2000 gives ln(2000*0.4/800)=0, so the fling lasts 1000 ms and travels 800 px.
		// Zero velocity makes d1 negative infinity, which gives zero duration and zero distance.
		double d1 = Math.log(f6 * inflexion / maxVelocity);
		duration = (int) (1000D * Math.exp(d1 / (DECELERATION_EXPONENT - 1.0)));
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startX = 0;
		this.startY = startY;
		float f8;
		float f9;
		if (f6 == 0.0F) {
			f8 = 1.0F;
		} else {
			f8 = (float) velocityX / f6;
		}
		if (f6 == 0.0F) {
			f9 = 1.0F;
		} else {
			f9 = (float) velocityY / f6;
		}
		int k = (int) (maxVelocity
				* Math.exp(d1
						* ((double) DECELERATION_EXPONENT / ((double) DECELERATION_EXPONENT - 1.0))));
		minX = 0;
		maxX = 0;
		minY = 0;
		// Y is bounded to 0..Integer.MAX_VALUE, so a fling never ends below 0.
		maxY = Integer.MAX_VALUE;
		finalX = Math.round(f8 * k) + 0;
		finalX = Math.min(finalX, maxX);
		finalX = Math.max(finalX, minX);
		finalY = Math.round(f9 * k) + startY;
		finalY = Math.min(finalY, maxY);
		finalY = Math.max(finalY, minY);
	}

	private int startX;
	private int startY;
	private int finalX;
	private int finalY;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int currX;
	private int currY;
	private long startTime;
	private int duration;
	private float durationReciprocal;
	private float deltaX;
	private float deltaY;
	private boolean finished;
	private Interpolator interpolator;
	private boolean flywheel;
	/**
	 * ln 0.75 / ln 0.9 is about 2.73.
	 */
	private static float DECELERATION_EXPONENT = (float) (Math.log(0.75D) / Math
			.log(0.90000000000000002D));
	private float velocity;
	private final float inchPixels;
	private float deceleration;
	private static float maxVelocity = 800.0F;
	private static float inflexion = 0.4F;
	private static float inflexionComplement;
	private static final float[] splineValues = new float[101];
	private static float splineScale;
	private static float splineNormalizer;
	static {
		inflexionComplement = 1.0F - inflexion;
		// Lower bound of the bisection carries over between sample points
		float f2 = 0.0F;
	    // For each time fraction i/100, bisection finds the curve parameter to within 1e-5.
	    // splineValues[i] then holds the position at that time.
	    for (int i = 0; i <= 100; i++)
	    {
	      float f1 = i / 100.0F;
	      float f3 = 1.0F;
	      float f4;
	      float f5;
	      do
	      {
	        f4 = f2 + (f3 - f2) / 2.0F;
	        f5 = 3.0F * f4 * (1.0F - f4);
	        float f6 = ((1.0F - f4) * inflexion + inflexionComplement * f4) * f5 + f4 * f4 * f4;
	        if (Math.abs(f6 - f1) < 1.0E-005D)
	          break;
	        if (f6 > f1)
	          f3 = f4;
	        else
	          f2 = f4;
	      }
	      while (true);
	      splineValues[i] = (f4 * f4 * f4 + f5);
	    }
	    // Pinned so a fling's last sample lands exactly on its target.
	    splineValues[100] = 1.0F;

	    splineScale = 8.0F;
	    splineNormalizer = 1.0F;
	    // The normalizer is 1 while viscousFluid(1) is computed, then inverted, so the curve maps
	    // 1 to 1.
	    splineNormalizer = 1.0F / viscousFluid(1.0F);
		
	}

	  /**
	   * Exponential approach while 8x < 1 and exponential settling after, scaled so 0 maps to 0
	   * and 1 maps to 1.
	   */
	  private static float viscousFluid(float x)
	  {
	    float f3;
	    float f1 = splineScale * x;
	    if (f1 < 1.0F)
	    {
	      f3 = f1 - (1.0F - (float)Math.exp(-f1));
	    }
	    else
	    {
	      f3 = (1.0F - (float)Math.exp(1.0F - f1)) * 0.63212055F + 0.36787945F;
	    }
	    return f3 * splineNormalizer;
	  }
}
