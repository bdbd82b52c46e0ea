package com.zenlanor.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rate dialog's clip animation: once drawn, the clip opens left to right over one second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipAnimationViewTest {

	@Test
	public void clipOpensAcrossTheViewInOneSecond() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> widths = new ArrayList<>();
		ClipAnimationView view = new ClipAnimationView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.clipDrawable, "@android:drawable/star_big_on").build()) {
			@Override
			public void setClipWidth(int clipWidth) {
				widths.add(clipWidth);
				super.setClipWidth(clipWidth);
			}
		};
		view.measure(0, 0);
		view.layout(0, 0, 200, 40);
		// The first draw gives the animation its width; a clipped draw restores what it saved.
		view.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));

		view.startAnimation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int half = widths.get(widths.size() - 1);
		assertTrue("half way: " + widths, half > 50 && half < 150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(200, (int) widths.get(widths.size() - 1));
		view.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
	}
}
