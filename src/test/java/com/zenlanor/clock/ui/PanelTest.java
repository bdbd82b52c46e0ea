package com.zenlanor.clock.ui;

import static com.zenlanor.clock.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.TranslateAnimation;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		final Panel panel = (Panel) AppTestSupport.showLayout(R.layout.fragment_home).findViewById(R.id.topPanel);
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
		idleFor(2000);
		assertFalse(panel.isOpen());
		assertEquals(ScrollMode.READY, panel.state);

		// Opening with the caller's animation.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -300, 0);
		animation.setDuration(300);
		assertTrue(panel.setOpenAnimated(true, animation));
		idleFor(2000);
		assertTrue(panel.isOpen());
		assertEquals(ScrollMode.READY, panel.state);

		assertEquals("[open, close, open]", calls.toString());
	}
}
