/*
 * Checks that ViewTransformAnimation, attached to a view with wrap, turns its translation, scale
 * and alpha settings into the Transformation the framework applies. The map helper applies the
 * animation at time 1 and passes one point through the resulting matrix.
 */
package com.ixdedex.compat.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {

	private static float[] map(ViewTransformAnimation animation, float x, float y) {
		Transformation t = new Transformation();
		animation.applyTransformation(1f, t);
		// The third slot carries the alpha out; mapPoints with a count of 1 changes only the first
		// two.
		float[] point = {x, y, t.getAlpha()};
		t.getMatrix().mapPoints(point, 0, point, 0, 1);
		return point;
	}

	@Test
	public void wrappedViewIsMovedScaledAndFaded() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 100, 50);
		ViewTransformAnimation animation = ViewTransformAnimation.wrap(view);
		assertSame(animation, view.getAnimation());
		// A second wrap of the same view returns the animation already attached, not a new one.
		assertSame(animation, ViewTransformAnimation.wrap(view));

		animation.setTranslationX(10);
		animation.setTranslationY(20);
		animation.setAlpha(0.5f);
		float[] p = map(animation, 0, 0);
		assertEquals(10f, p[0], 0.01f);
		assertEquals(20f, p[1], 0.01f);
		assertEquals(0.5f, p[2], 0.001f);

		animation.setTranslationX(0);
		animation.setTranslationY(0);
		animation.setScaleX(2f);
		p = map(animation, 0, 0);
		// Scaling happens about the view's centre: the view is 100 wide, so the centre is at 50,
		// and x 0 maps to 50 - 2 * 50 = -50.
		assertEquals(-50f, p[0], 0.01f);
		// Rotation goes through android.graphics.Camera, which Robolectric leaves without a native
		// implementation, so it is not checked here.
	}
}
