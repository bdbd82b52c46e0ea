package com.zenlanor.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Both check box groups clicked as a user clicks them: one box checked at a time, none once the
 * checked one is clicked again.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxGroupTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private CheckBox box(int id) {
		CheckBox box = new CheckBox(activity);
		box.setId(id);
		return box;
	}

	@Test
	public void checkBoxGroupKeepsOneBoxAndRowsToggleTheirBox() {
		CheckBoxGroup group = new CheckBoxGroup(activity);
		CheckBox a = box(1);
		CheckBox b = box(2);
		group.addView(a);
		group.addView(b);
		LinearLayout row = new LinearLayout(activity);
		row.addView(new TextView(activity));
		CheckBox c = box(3);
		row.addView(c);
		group.addView(row);
		final List<Integer> clicked = new ArrayList<>();
		group.setOnCheckedChangeListener(new OnCheckBoxGroupCheckedListener() {
			@Override
			public void onCheckedChanged(CheckBoxGroup g, int checkedId) {
				clicked.add(checkedId);
			}
		});

		a.performClick();
		b.performClick();
		assertFalse(a.isChecked());
		assertTrue(b.isChecked());
		assertEquals(2, group.getCheckedId());

		b.performClick();
		assertFalse(b.isChecked());
		assertEquals(-1, group.getCheckedId());

		// A click on the row toggles the box in it.
		a.performClick();
		row.performClick();
		assertTrue(c.isChecked());
		assertFalse(a.isChecked());
		assertEquals(3, group.getCheckedId());
		row.performClick();
		assertFalse(c.isChecked());
		assertEquals(-1, group.getCheckedId());
		assertEquals("[1, 2, 2, 1, 3, 3]", clicked.toString());
	}

	@Test
	public void radioGroupReportsEachChangeOfTheCheckedBox() {
		RedioCheckBoxGroup group = new RedioCheckBoxGroup(activity);
		CheckBox a = box(1);
		CheckBox b = box(2);
		group.addView(a);
		group.addView(b);
		final List<Integer> changes = new ArrayList<>();
		group.setOnCheckedChangeListener(new OnRadioCheckedListener() {
			@Override
			public void onCheckedChanged(RedioCheckBoxGroup g, int checkedId) {
				changes.add(checkedId);
			}
		});

		a.performClick();
		b.performClick();
		assertFalse(a.isChecked());
		assertEquals(2, group.getCheckedId());
		b.performClick();
		assertEquals(-1, group.getCheckedId());
		group.check(1);
		assertTrue(a.isChecked());
		assertEquals("[1, 2, -1, 1]", changes.toString());
	}
}
