package com.zenlanor.clock.ui;

import static com.zenlanor.clock.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The stars of the rate dialog (R.layout.layout_rate_dialog): once drawn, the full stars are
 * clipped open from the left over the empty ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipAnimationViewTest {

	private static Bitmap draw(ClipAnimationView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void clipOpensAcrossTheStars() {
		ClipAnimationView view = (ClipAnimationView) AppTestSupport.showLayout(R.layout.layout_rate_dialog)
				.findViewById(R.id.rate_view);
		int x = view.getWidth() * 7 / 8;
		int y = view.getHeight() / 2;

		// The first draw gives the animation its width and shows only the empty stars.
		int empty = draw(view).getPixel(x, y);
		assertEquals(empty, draw(view).getPixel(view.getWidth() / 8, y));

		view.startAnimation();
		idleFor(1100);
		Bitmap after = draw(view);
		assertNotEquals(empty, after.getPixel(x, y));
		assertEquals(after.getPixel(view.getWidth() / 8, y), after.getPixel(x, y));
	}
}
