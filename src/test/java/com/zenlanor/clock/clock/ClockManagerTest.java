/*
 * Exercises ClockManager against a time fixed at Wednesday 14 January 2099, 10:00: storing,
 * updating, switching and deleting clocks, the next alert time for each repeat type, grouping for
 * the home list, the clocks of one given day and the event days of a month. Clocks are built
 * through AppTestSupport.clock, with small helpers that add a month and day or a days-of-week
 * mask. Months are Calendar's zero-based values, so at(2099, 0, 19, ...) is 19 January, a Monday.
 */
package com.zenlanor.clock.clock;

import static com.zenlanor.clock.AppTestSupport.at;
import static com.zenlanor.clock.AppTestSupport.clock;
import static com.zenlanor.clock.AppTestSupport.once;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.zenlanor.clock.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class ClockManagerTest {
	/** Wednesday 14 January 2099, 10:00. */
	private final long now = at(2099, Calendar.JANUARY, 14, 10, 0);
	private ClockManager manager;

	@Before
	public void setUp() {
		manager = new ClockManager(AppTestSupport.start(now));
	}

	/**
	 * Adds a month and day to a clock; used with type periods 8195 and 8196 below.
	 */
	private static Clock repeating(int type, int typePeriod, String label, int month, int day, int hour, int minute) {
		Clock c = clock(type, typePeriod, label, hour, minute);
		c.setMonth(month);
		c.setDay(day);
		return c;
	}

	/**
	 * Weekly clocks use type period 8194 and take their days from the mask.
	 */
	private static Clock weekly(int type, String label, int daysMask, int hour, int minute) {
		Clock c = clock(type, 8194, label, hour, minute);
		c.setDaysOfWeek(daysMask);
		return c;
	}

	private static List<String> labels(List<Clock> clocks) {
		List<String> labels = new ArrayList<String>();
		for (Clock c : clocks) {
			labels.add(c.getLabel());
		}
		return labels;
	}

	@Test
	public void clockIsStoredUpdatedSwitchedAndDeleted() {
		// seconds are dropped from a one-off clock's time
		assertEquals(at(2099, 0, 20, 8, 15), manager.addClock(once(4098, "Dentist", at(2099, 0, 20, 8, 15) + 42000)));
		// The stored copy holds 08:15 as well, with the 42 s gone.
		Clock stored = manager.getEnabledClocks().get(0);
		assertEquals("Dentist", stored.getLabel());
		assertEquals(at(2099, 0, 20, 8, 15), stored.getAlertTime());

		stored.setLabel("Doctor");
		stored.setAlertTime(at(2099, 0, 21, 9, 0));
		// The id is passed separately; the stored row with that id is overwritten with the changed
		// label and time.
		manager.updateClock(stored, stored.getId());
		Clock updated = manager.getEnabledClocks().get(0);
		assertEquals("Doctor", updated.getLabel());
		assertEquals(at(2099, 0, 21, 9, 0), updated.getAlertTime());

		// A disabled clock drops out of getEnabledClocks but stays stored, so enabling it brings
		// it back.
		manager.enableClock(updated, false);
		assertTrue(manager.getEnabledClocks().isEmpty());
		manager.enableClock(updated, true);
		assertEquals(1, manager.getEnabledClocks().size());

		// deleteClock returns true once, then false for an id no longer stored.
		assertTrue(manager.deleteClock(updated.getId()));
		assertTrue(manager.getEnabledClocks().isEmpty());
		assertFalse(manager.deleteClock(updated.getId()));
	}

	@Test
	public void nextAlertTimeFollowsEachRepeatType() {
		// weekly masks, bit 0 Monday .. bit 6 Sunday
		assertEquals(at(2099, 0, 19, 7, 0), manager.addClock(weekly(4097, "Mondays", 1, 7, 0)));
		// Mask 4 | 16 at 09:00 is already past at 10:00, so Friday 16th is next; mask 4 at 11:00
		// is still ahead today.
		assertEquals(at(2099, 0, 16, 9, 0), manager.addClock(weekly(4097, "Wed and Fri", 4 | 16, 9, 0)));
		assertEquals(at(2099, 0, 14, 11, 0), manager.addClock(weekly(4097, "Wednesdays", 4, 11, 0)));
		// reminded 30 minutes ahead: today's 09:50 has passed, so next Wednesday's
		Clock meeting = weekly(4098, "Meeting", 4, 10, 20);
		meeting.setAheadMinutes(30);
		assertEquals(at(2099, 0, 21, 9, 50), manager.addClock(meeting));

		// Month 0, day 31 with type period 8195 next falls on 31 January.
		Clock rent = repeating(4098, 8195, "Rent", 0, 31, 8, 0);
		assertEquals(at(2099, 0, 31, 8, 0), manager.addClock(rent));
		// 2099 has no 29 February: the month's last day
		assertEquals(at(2099, 1, 28, 7, 30), manager.addClock(repeating(4098, 8196, "Leap day", 1, 29, 7, 30)));

		// From 1 April the same clock gives 30 April: April has 30 days, so day 31 becomes the
		// month's last day.
		SystemClock.setCurrentTimeMillis(at(2099, Calendar.APRIL, 1, 0, 0));
		assertEquals(at(2099, 3, 30, 8, 0), manager.computeNextAlertTime(rent));
	}

	@Test
	public void clocksAreGroupedForTheHomeList() {
		// Rung at 08:00 is already past at 10:00 and is missing from the 4097 list.
		manager.addClock(once(4097, "Rung", at(2099, 0, 14, 8, 0)));
		manager.addClock(once(4097, "Evening", at(2099, 0, 14, 18, 0)));
		manager.addClock(once(4097, "Lunch", at(2099, 0, 14, 12, 0)));
		manager.addClock(once(4098, "Tomorrow", at(2099, 0, 15, 9, 0)));
		manager.addClock(once(4098, "Sunday", at(2099, 0, 18, 9, 0)));
		manager.addClock(once(4097, "Month end", at(2099, 0, 30, 9, 0)));
		manager.addClock(repeating(4098, 8196, "Birthday", 2, 1, 9, 0));

		SparseArray<List<Clock>> groups = manager.getAlarmsByGroup();
		// Within group 4097 the clocks are ordered by time, not by insertion, and only the first
		// is expected to carry nextUp.
		assertEquals(Arrays.asList("Lunch", "Evening"), labels(groups.get(4097)));
		assertTrue(groups.get(4097).get(0).nextUp);
		// The 15th, the 18th, the 30th and the March birthday land in groups 4098, 4099, 4100 and
		// 4101.
		assertEquals(Arrays.asList("Tomorrow"), labels(groups.get(4098)));
		assertEquals(Arrays.asList("Sunday"), labels(groups.get(4099)));
		assertEquals(Arrays.asList("Month end"), labels(groups.get(4100)));
		assertEquals(Arrays.asList("Birthday"), labels(groups.get(4101)));
	}

	@Test
	public void clocksAreListedForAGivenDay() {
		manager.addClock(weekly(4097, "Gym", 1, 7, 0));
		Clock dentist = once(4098, "Dentist", at(2099, 0, 19, 7, 50));
		dentist.setAheadMinutes(10);
		manager.addClock(dentist);
		manager.addClock(repeating(4098, 8195, "Rent", 0, 19, 6, 0));
		manager.addClock(weekly(4097, "Tuesdays", 2, 7, 0));
		manager.addClock(once(4098, "Other day", at(2099, 0, 20, 7, 0)));
		Clock newer = weekly(4097, "Made later", 1, 5, 0);
		newer.setCreateTime(at(2099, 0, 20, 12, 0));
		manager.addClock(newer);

		Calendar monday = Calendar.getInstance();
		monday.setTimeInMillis(at(2099, 0, 19, 0, 0));
		// For Monday 19 January: Rent (day 19, 06:00), Gym (mask 1, 07:00), Dentist (08:00),
		// ordered by time; Tuesdays and Other day fall on other days, and Made later is left out
		// though its mask is Monday, as its create time is the 20th.
		List<Clock> clocks = manager.getAlarmsForDay(monday);
		assertEquals(Arrays.asList("Rent", "Gym", "Dentist"), labels(clocks));
		// shown at the event's time, not at its reminder
		assertEquals(at(2099, 0, 19, 8, 0), clocks.get(2).getAlertTime());
	}

	@Test
	public void daysWithEventsInAMonthAreFound() {
		// Mask 32 is bit 5, Saturday: in February 2099 the 7th, 14th, 21st and 28th.
		manager.addClock(weekly(4098, "Football", 32, 15, 0)); // Saturdays
		manager.addClock(once(4098, "Flight", at(2099, 1, 10, 9, 0)));
		manager.addClock(repeating(4098, 8196, "Birthday", 1, 20, 9, 0));
		// Type 4097 on 3 February is left unmarked, and the March event falls outside the month.
		manager.addClock(once(4097, "Alarm, not an event", at(2099, 1, 3, 7, 0)));
		manager.addClock(once(4098, "March", at(2099, 2, 3, 9, 0)));

		Calendar february = Calendar.getInstance();
		february.setTimeInMillis(at(2099, Calendar.FEBRUARY, 1, 0, 0));
		// One entry for each day of the month, 28 for February 2099, true only on days that hold
		// an event.
		SparseBooleanArray days = manager.getDaysWithAlarms(february);
		List<Integer> marked = new ArrayList<Integer>();
		for (int i = 0; i < days.size(); i++) {
			if (days.valueAt(i)) {
				marked.add(days.keyAt(i));
			}
		}
		assertEquals(28, days.size());
		assertEquals(Arrays.asList(7, 10, 14, 20, 21, 28), marked);
	}
}
