/*
 * Opens AddWidgetActivity through its full lifecycle and checks that it has a support action bar
 * and a toolbar navigation icon, and that tapping the icon finishes the screen.
 */
package com.zenlanor.clock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddWidgetActivityTest {

	@Test
	public void showsThePageWithAToolbarWhoseBackArrowCloses() {
		AddWidgetActivity activity = Robolectric.buildActivity(AddWidgetActivity.class).setup().get();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertTrue(activity.getSupportActionBar() != null);
		assertNotNull(toolbar.getNavigationIcon());

		// tapUpArrow clicks each ImageButton child of the toolbar, where the navigation icon sits.
		AppTestSupport.tapUpArrow(activity, R.id.toolbar);
		assertTrue(activity.isFinishing());
	}
}
