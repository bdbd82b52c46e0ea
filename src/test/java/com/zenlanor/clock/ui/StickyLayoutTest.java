package com.zenlanor.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The header of a StickyLayout with a marker set: dragged up it goes, dragged down it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StickyLayoutTest {

	private static void drag(StickyLayout layout, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		float[] ys = { fromY, fromY + (toY - fromY) / 3, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], 50, ys[i], 0);
			layout.dispatchTouchEvent(event);
			event.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, toY, 0);
		layout.dispatchTouchEvent(up);
		up.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void headerShrinksAwayAndComesBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StickyLayout layout = new StickyLayout(activity);
		View header = new View(activity);
		View content = new View(activity);
		layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		activity.setContentView(layout);
		shadowOf(Looper.getMainLooper()).idle();

		// Without a marker the layout leaves touches alone.
		drag(layout, 300, 150);
		assertEquals(200, header.getHeight());

		layout.setMarkerInterface(new MarkerInterface() {
		});
		drag(layout, 300, 150);
		assertEquals(0, header.getHeight());

		drag(layout, 100, 250);
		assertEquals(200, header.getHeight());
	}
}
