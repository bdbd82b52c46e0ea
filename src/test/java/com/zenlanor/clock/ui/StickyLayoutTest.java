package com.zenlanor.clock.ui;

import static com.zenlanor.clock.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The About screen's StickyLayout (R.layout.fragment_about) with a marker set: its header dragged
 * up goes, dragged down comes back.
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
		idleFor(1000);
	}

	@Test
	public void headerShrinksAwayAndComesBack() {
		StickyLayout layout = (StickyLayout) AppTestSupport.showLayout(R.layout.fragment_about)
				.findViewById(R.id.sticky_layout);
		View header = layout.getChildAt(0);
		int full = header.getHeight();
		assertTrue(full > 0);
		float listTop = layout.getChildAt(1).getTop() + 10;

		// Without a marker the layout leaves touches alone.
		drag(layout, listTop + 3 * full / 4f, listTop);
		assertEquals(full, header.getHeight());

		layout.setMarkerInterface(new MarkerInterface() {
		});
		drag(layout, listTop + 3 * full / 4f, listTop);
		assertEquals(0, header.getHeight());

		// With the list at its top, dragging down brings the header back.
		drag(layout, 10, 10 + 3 * full / 4f);
		assertEquals(full, header.getHeight());
	}
}
