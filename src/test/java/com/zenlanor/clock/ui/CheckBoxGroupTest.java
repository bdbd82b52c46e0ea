/*
 * Inflates the event and clock editor layouts through AppTestSupport.showLayout, finds each group
 * by id and drives it only with performClick or check, so the groups' own click handling decides
 * which box ends up checked. Each test collects every listener callback in a list and compares the
 * whole list at the end, which fixes both the order of the callbacks and what each group reports
 * when its checked box is clicked again: CheckBoxGroup reports that box's own id,
 * RedioCheckBoxGroup reports -1.
 */
package com.zenlanor.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The editors' groups clicked as a user clicks them: the event kinds (CheckBoxGroup) and the
 * snooze minutes (RedioCheckBoxGroup) keep one box checked at a time, and none once the checked
 * one is clicked again.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxGroupTest {
	@Test
	public void checkBoxGroupKeepsOneBoxAndRowsToggleTheirBox() {
		Activity activity = AppTestSupport.showLayout(R.layout.fragment_set_event);
		CheckBoxGroup group = (CheckBoxGroup) activity.findViewById(R.id.event_kind_group);
		CheckBox a = (CheckBox) group.findViewById(R.id.kind_travel);
		CheckBox b = (CheckBox) group.findViewById(R.id.kind_office);
		// A row added to the group: a click on it toggles its box.
		LinearLayout row = new LinearLayout(activity);
		row.addView(new TextView(activity));
		CheckBox c = new CheckBox(activity);
		// The id 3 is what getCheckedId and the listener must report for this box, so the later
		// assertions expect the literal 3.
		c.setId(3);
		row.addView(c);
		// The row is added after inflation and holds its box one level down, so the group has to
		// pick up boxes nested in children added later.
		group.addView(row);
		final List<Integer> clicked = new ArrayList<>();
		group.setOnCheckedChangeListener(new OnCheckBoxGroupCheckedListener() {
			@Override
			public void onCheckedChanged(CheckBoxGroup g, int checkedId) {
				clicked.add(checkedId);
			}
		});

		a.performClick();
		// Checking b after a must leave only b checked, so the group unchecks the previous box
		// itself.
		b.performClick();
		assertFalse(a.isChecked());
		assertTrue(b.isChecked());
		assertEquals(R.id.kind_office, group.getCheckedId());

		// A second click on the checked box clears the selection, and getCheckedId falls back to
		// -1.
		b.performClick();
		assertFalse(b.isChecked());
		assertEquals(-1, group.getCheckedId());

		// a is checked first so that the row click below must also uncheck it.
		a.performClick();
		// The click lands on the row, not on the box, and still toggles c.
		row.performClick();
		assertTrue(c.isChecked());
		assertFalse(a.isChecked());
		assertEquals(3, group.getCheckedId());
		row.performClick();
		assertFalse(c.isChecked());
		assertEquals(-1, group.getCheckedId());
		// Six clicks give six callbacks; the two unchecking clicks still report the box's own id,
		// not -1.
		assertEquals("[" + R.id.kind_travel + ", " + R.id.kind_office + ", " + R.id.kind_office + ", "
				+ R.id.kind_travel + ", 3, 3]", clicked.toString());
	}

	@Test
	public void radioGroupReportsEachChangeOfTheCheckedBox() {
		RedioCheckBoxGroup group = (RedioCheckBoxGroup) AppTestSupport.showLayout(R.layout.fragment_set_clock)
				.findViewById(R.id.clock_snooze_group);
		CheckBox five = (CheckBox) group.findViewById(R.id.snooze_5);
		CheckBox ten = (CheckBox) group.findViewById(R.id.snooze_10);
		final List<Integer> changes = new ArrayList<>();
		group.setOnCheckedChangeListener(new OnRadioCheckedListener() {
			@Override
			public void onCheckedChanged(RedioCheckBoxGroup g, int checkedId) {
				changes.add(checkedId);
			}
		});

		five.performClick();
		ten.performClick();
		assertFalse(five.isChecked());
		assertEquals(R.id.snooze_10, group.getCheckedId());
		// Unlike CheckBoxGroup, this group reports -1 when its checked box is clicked again.
		ten.performClick();
		assertEquals(-1, group.getCheckedId());
		// A check made from code also reaches the listener, giving the fourth entry.
		group.check(R.id.snooze_5);
		assertTrue(five.isChecked());
		assertEquals("[" + R.id.snooze_5 + ", " + R.id.snooze_10 + ", -1, " + R.id.snooze_5 + "]",
				changes.toString());
	}
}
