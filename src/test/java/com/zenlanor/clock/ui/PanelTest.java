package com.zenlanor.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.animation.TranslateAnimation;

import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's top Panel (R.layout.fragment_home): opened and closed at once, by sliding and
 * by a given animation, with its listener told each time.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	@Test
	public void opensAndClosesAndTellsItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.fragment_home);
		final Panel panel = (Panel) activity.findViewById(R.id.topPanel);
		shadowOf(Looper.getMainLooper()).idle();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(panel.isOpen());
		assertEquals(ScrollMode.READY, panel.state);

		// Opening with the caller's animation.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -300, 0);
		animation.setDuration(300);
		assertTrue(panel.setOpenAnimated(true, animation));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(panel.isOpen());
		assertEquals(ScrollMode.READY, panel.state);

		assertEquals("[open, close, open]", calls.toString());
	}
}
