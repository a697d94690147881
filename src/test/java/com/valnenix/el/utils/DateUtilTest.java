/*
 * Checks DateUtil's weekday names for yyyy-MM-dd strings and its fallback to today's weekday for
 * an unparsable string. Also checks that compareDate holds only when the first date is strictly
 * later.
 */
package com.valnenix.el.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {

	private final DateUtil util = DateUtil.getInstence();

	@Test
	public void getWeekNamesTheWeekdayOfTheDateAndFallsBackToToday() {
		assertEquals("星期一", util.getWeek("2024-01-01"));
		assertEquals("星期五", util.getWeek("2024-03-01"));
		assertEquals("星期六", util.getWeek("2024-03-02"));
		assertEquals("星期日", util.getWeek("2024-03-03"));
		String[] names = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// Calendar numbers Sunday as 1, hence the minus 1: a Wednesday gives 4-1=3, which is 星期三.
		assertEquals(names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], util.getWeek("not a date"));
	}

	@Test
	public void compareDateIsTrueOnlyWhenTheFirstDateIsLater() {
		assertTrue(util.compareDate("2024-02-01", "2024-01-31"));
		assertFalse(util.compareDate("2024-01-31", "2024-02-01"));
		assertFalse(util.compareDate("2024-01-31", "2024-01-31"));
	}
}
