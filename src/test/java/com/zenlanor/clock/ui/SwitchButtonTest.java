package com.zenlanor.clock.ui;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The vibrate switch of R.layout.fragment_ringsetting tapped and dragged: the state changes once
 * the thumb has slid over.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

	private static void touch(SwitchButton button, int action, float x, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x,
				button.getHeight() / 2f, 0);
		button.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void tapSlidesOnAndDragSlidesOff() {
		SwitchButton button = (SwitchButton) AppTestSupport.showLayout(R.layout.fragment_ringsetting)
				.findViewById(R.id.ringsetting_vibrate);
		final List<Boolean> changes = new ArrayList<>();
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				changes.add(checked);
			}
		});

		long down = SystemClock.uptimeMillis();
		touch(button, MotionEvent.ACTION_DOWN, 10, down);
		touch(button, MotionEvent.ACTION_UP, 10, down);
		idle();
		assertFalse("not before the thumb arrives", button.isChecked());
		idleFor(500);
		assertTrue(button.isChecked());

		// Dragged most of the way back and let go: it goes on to off.
		float right = button.getWidth() - 5;
		down = SystemClock.uptimeMillis();
		touch(button, MotionEvent.ACTION_DOWN, right, down);
		touch(button, MotionEvent.ACTION_MOVE, right - button.getWidth() * 0.4f, down);
		touch(button, MotionEvent.ACTION_UP, right - button.getWidth() * 0.4f, down);
		idleFor(500);
		assertFalse(button.isChecked());
		assertEquals("[true, false]", changes.toString());
	}
}
