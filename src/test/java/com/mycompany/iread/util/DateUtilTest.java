/*
 * Checks DateUtil's period boundaries against the current clock. The expected values change with
 * the day the test runs, but the relations between them must hold.
 */
package com.mycompany.iread.util;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The award periods of the award jobs: each ends where the next begins, on a Monday or the first of a month or year.
 */
public class DateUtilTest {

	@Test
	public void awardPeriodsFollowOneAnother() {
		Date now = new Date();
		Calendar monday = Calendar.getInstance();
		// The earlier week's end is a Monday at midnight, not later than now; the next boundary
		// lies in the future, seven days on.
		monday.setTime(DateUtil.getBeforeWeekEndTime());
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		assertEquals(DateUtil.dateToString(monday.getTime()) + " 00:00", DateUtil.dateToStringHM(monday.getTime()));
		assertTrue(!monday.getTime().after(now) && DateUtil.getLastWeekStartTime().after(now));
		assertEquals(DateUtil.getAddDay(DateUtil.getBeforeWeekStartTime(), 7), DateUtil.dateToString(monday.getTime()));
		assertEquals(DateUtil.getAddDay(monday.getTime(), 7), DateUtil.dateToString(DateUtil.getLastWeekStartTime()));

		Date thisMonth = DateUtil.getMonthEndDay();
		// The first eight characters of the date string are year, month and a dash, so this
		// month's boundary must be the first of the current month at 00:00.
		assertEquals(DateUtil.dateToString(now).substring(0, 8) + "01 00:00", DateUtil.dateToStringHM(thisMonth));
		assertEquals(DateUtil.getMonthBeginDay(), DateUtil.getAddMonth(-1)[0]);
		assertEquals(thisMonth, DateUtil.getAddMonth(-1)[1]);
		assertEquals(DateUtil.getLastMonthBeginDay(), DateUtil.getAddMonth(0)[1]);
		// The month after the boundary's month, wrapping December: 12 % 12 + 1 is 1, and 5 % 12 +
		// 1 is 6.
		assertEquals(DateUtil.getMonth(thisMonth) % 12 + 1, DateUtil.getMonth(DateUtil.getLastMonthBeginDay()));

		Date[] lastYear = DateUtil.getAddYear(-1);
		// getAddYear(-1) spans from January 1 of last year to January 1 of this year at midnight.
		assertEquals(DateUtil.getYear(now) - 1 + "-01-01", DateUtil.dateToString(lastYear[0]));
		assertEquals(DateUtil.getYear(now) + "-01-01 00:00", DateUtil.dateToStringHM(lastYear[1]));
	}
}
