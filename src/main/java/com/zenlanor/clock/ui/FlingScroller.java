/*
 * Animates a scroll position along Y, with X pinned at 0. A caller starts motion with startScroll,
 * which moves a fixed distance over a fixed time, or with fling, which derives distance and
 * duration from a velocity. The caller then polls computeScrollOffset each frame and reads
 * getCurrY until the poll returns false. startScroll shapes time through the interpolator or the
 * viscous-fluid curve. fling maps elapsed time through a 101-sample table built once in the static
 * block. forceFinished stops either kind of motion at once.
 */
package com.zenlanor.clock.ui;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class FlingScroller {
	/**
	 * 0 selects the interpolated path set up by startScroll, and 1 selects the spline-table path
	 * set up by fling.
	 */
	private int mode;

	public FlingScroller(Context context, Interpolator interpolator) {
		this(context, interpolator, false);
	}

	public FlingScroller(Context context, Interpolator interpolator,
			boolean flywheel) {
		finished = true;
		this.interpolator = interpolator;
		// Density times 160 gives pixels per inch, since 160 dpi is Android's baseline density.
		inchPixels = context.getResources().getDisplayMetrics().density * 160F;
		// Deceleration feeds only the flywheel estimate of how fast a running fling still moves.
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
		// Returns false only when already finished. The call that reaches the end snaps to the
		// final position and still returns true, so the caller draws that last frame.
		if (finished)
			return false;
		int elapsed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

		if (elapsed < duration) {
			switch (mode) {
			default:
				break;

			case 0:
				float fraction = (float) elapsed * durationReciprocal;
				float interpolated;
				// Without an interpolator, the viscous-fluid curve shapes the motion.
				if (interpolator == null) {
					interpolated = viscousFluid(fraction);
				} else {
					interpolated = interpolator.getInterpolation(fraction);
				}
				currX = startX + Math.round(interpolated * deltaX);
				currY = startY + Math.round(interpolated * deltaY);
				break;

			case 1:
				// elapsed < duration keeps index in 0..99, so index+1 stays inside the 101 samples. For
				// example, a fraction of 0.375 gives index=37 and lies halfway between samples 37 and 38.
				float t = (float) elapsed / (float) duration;
				int index = (int) (100F * t);
				float tBefore = (float) index / 100F;
				float tAfter = (float) (index + 1) / 100F;
			    float before = splineValues[index];
			    float between = (t - tBefore) / (tAfter - tBefore);
			    float distanceFraction = between * (splineValues[index + 1] - before) + before;
				currX = startX + Math.round(distanceFraction * (float) (finalX - startX));
				// Mode 1 is set only by fling, which makes minX and maxX both 0, so currX stays 0
				// and currY stays at or above 0.
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);
				currY = startY + Math.round(distanceFraction * (float) (finalY - startY));
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);
				// The fling may end before its duration once both coordinates have reached their
				// targets.
				if (currX == finalX && currY == finalY)
					finished = true;
				break;
			}
		} else {
			currX = finalX;
			currY = finalY;
			finished = true;
		}
		return true;
	}

	/**
	 * X starts and ends at 0 and Y runs from 0 to dy. With a duration of 0, elapsed < duration
	 * never holds, so the first poll jumps straight to dy and the infinite reciprocal is never
	 * used.
	 */
	public final void startScroll(int dy, int duration) {
		mode = 0;
		finished = false;
		this.duration = duration;

		startTime = AnimationUtils.currentAnimationTimeMillis();
		startX = 0;
		startY = 0;
		finalX = 0;
		finalY = dy;
		deltaX = finalX - startX;
		deltaY = finalY - startY;
		durationReciprocal = 1.0F / (float) this.duration;
	}

	public final void fling(int startY, int velocityX, int velocityY) {
		// With flywheel on and a fling still running, that fling's estimated remaining Y speed is
		// added to the new velocity when both point the same way. The X test compares against
		// signum(0), so it passes only when the old X velocity is zero.
		if (flywheel && !finished) {
			float oldVelocity = velocity - deceleration
					* (int) (AnimationUtils.currentAnimationTimeMillis() - startTime)
					/ 2000F;
			float oldDx = finalX - startX;
			// this.startY is needed because the parameter of the same name shadows the field.
			float oldDy = finalY - this.startY;
			float oldDistance = (float) Math.sqrt(oldDx * oldDx + oldDy * oldDy);
			float oldVelocityX = oldDx / oldDistance * oldVelocity;
			float oldVelocityY = oldVelocity * (oldDy / oldDistance);
			if (Math.signum(0.0F) == Math.signum(oldVelocityX)
					&& Math.signum(velocityY) == Math.signum(oldVelocityY)) {
				velocityX = (int) oldVelocityX;
				velocityY = (int) (oldVelocityY + (float) velocityY);
			}
		}
		mode = 1;
		finished = false;
		float speed = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		velocity = speed;
		// Example: v=2000 gives ln(2000*0.4/800)=0, so the fling lasts 1000 ms and travels 800 px.
		// Zero velocity makes logSpeed negative infinity, which gives zero duration and zero
		// distance.
		double logSpeed = Math.log(speed * inflexion / maxVelocity);
		duration = (int) (1000D * Math.exp(logSpeed / (DECELERATION_EXPONENT - 1.0)));
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startX = 0;
		this.startY = startY;
		float directionX;
		float directionY;
		// Zero speed would divide by zero, so a default direction is used instead. The distance is
		// 0 in that case anyway.
		if (speed == 0.0F) {
			directionX = 1.0F;
		} else {
			directionX = (float) velocityX / speed;
		}
		if (speed == 0.0F) {
			directionY = 1.0F;
		} else {
			directionY = (float) velocityY / speed;
		}
		// Distance grows faster than duration. For v=4000, logSpeed is ln 2, so the duration is
		// 1000*exp(0.693/1.730), about 1492 ms, and the distance is 800*exp(0.693*1.578), about
		// 2388 px.
		int distance = (int) (maxVelocity
				* Math.exp(logSpeed
						* ((double) DECELERATION_EXPONENT / ((double) DECELERATION_EXPONENT - 1.0))));
		minX = 0;
		maxX = 0;
		minY = 0;
		// Y may only move to non-negative positions, while X is pinned to 0.
		maxY = Integer.MAX_VALUE;
		finalX = Math.round(directionX * distance);
		finalX = Math.min(finalX, maxX);
		finalX = Math.max(finalX, minX);
		finalY = Math.round(directionY * distance) + startY;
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
	 * Both fling formulas divide by this value minus 1, so it must differ from 1. It is about
	 * 2.73.
	 */
	private static float DECELERATION_EXPONENT = (float) (Math.log(0.75D) / Math
			.log(0.9D));
	private float velocity;
	private final float inchPixels;
	private float deceleration;
	private static float maxVelocity = 800.0F;
	private static float inflexion = 0.4F;
	private static float inflexionComplement;
	/**
	 * Entry i is the fraction of the fling distance covered at time fraction i/100.
	 * computeScrollOffset interpolates linearly between neighbouring entries.
	 */
	private static final float[] splineValues = new float[101];
	private static float splineScale;
	private static float splineNormalizer;
	static {
		inflexionComplement = 1.0F - inflexion;
		// Lower bound of the bisection carries over between sample points
		float low = 0.0F;
	    for (int i = 0; i <= 100; i++)
	    {
	      float target = i / 100.0F;
	      float high = 1.0F;
	      float x;
	      float coef;
	      do
	      {
	        // Bisection halves [low, high] until the cubic's value lies within 1e-5 of the target.
	        x = low + (high - low) / 2.0F;
	        coef = 3.0F * x * (1.0F - x);
	        float value = ((1.0F - x) * inflexion + inflexionComplement * x) * coef + x * x * x;
	        if (Math.abs(value - target) < 1.0E-005D)
	          break;
	        if (value > target)
	          high = x;
	        else
	          low = x;
	      }
	      while (true);
	      // The stored sample is x cubed plus coef, evaluated at the x the search found.
	      splineValues[i] = (x * x * x + coef);
	    }
	    // Index 100 is forced to exactly 1, so the final table step lands on finalY.
	    splineValues[100] = 1.0F;

	    splineScale = 8.0F;
	    splineNormalizer = 1.0F;
	    // splineNormalizer is reset to 1 just before this call, so the call returns the raw curve
	    // value, and its reciprocal then makes viscousFluid(1) equal 1. splineScale must already
	    // be set, because viscousFluid reads it.
	    splineNormalizer = 1.0F / viscousFluid(1.0F);
		
	}

	  /**
	   * Rises from 0 at x=0 to 1 at x=1. The formula switches once splineScale*x reaches 1, which
	   * is at x=0.125.
	   */
	  private static float viscousFluid(float x)
	  {
	    float result;
	    float scaled = splineScale * x;
	    if (scaled < 1.0F)
	    {
	      result = scaled - (1.0F - (float)Math.exp(-scaled));
	    }
	    else
	    {
	      result = (1.0F - (float)Math.exp(1.0F - scaled)) * 0.63212055F + 0.36787945F;
	    }
	    return result * splineNormalizer;
	  }
}
