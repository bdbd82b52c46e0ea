package com.zenlanor.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A top Panel built as the inflater builds it: opened and closed at once, by sliding and by a
 * given animation, with its listener told each time.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	@Test
	public void opensAndClosesAndTellsItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Panel panel = new Panel(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.panelPosition, "top").addAttribute(R.attr.panelDuration, "300").build());
		panel.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
		panel.onFinishInflate();
		activity.setContentView(panel);
		final List<String> calls = new ArrayList<>();
		panel.setOnPanelListener(new PanelListener() {
			@Override
			public void onOpen(Panel opened) {
				calls.add(opened == panel ? "open" : "open another");
			}

			@Override
			public void onClose() {
				calls.add("close");
			}
		});
		assertFalse(panel.isOpen());

		assertTrue(panel.setOpen(true, false));
		assertTrue(panel.isOpen());
		assertFalse(panel.setOpen(true, false));

		// Sliding shut: shut once the animation has run.
		assertTrue(panel.setOpen(false, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(panel.isOpen());
		assertEquals(ScrollMode.READY, panel.state);

		// Opening with the caller's animation.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -200, 0);
		animation.setDuration(300);
		assertTrue(panel.setOpenAnimated(true, animation));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(panel.isOpen());
		assertEquals(ScrollMode.READY, panel.state);

		assertEquals("[open, close, open]", calls.toString());
	}
}
