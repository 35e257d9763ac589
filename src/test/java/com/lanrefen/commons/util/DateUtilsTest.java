/*
 * Checks DateUtils calendar arithmetic, day counts and parsing on the default pattern
 * yyyyMMddHHmmss, with leap-year and month-end cases.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void adjustAcrossMonthEndAndLeapDay() {
		// Jan 31 plus one month clamps to Feb 29 in leap 2024, and Feb 29 plus one year clamps to
		// Feb 28.
		assertEquals("20240229120000", DateUtils.adjustMonth("20240131120000", 1));
		assertEquals("20250228000000", DateUtils.adjustYear("20240229000000", 1));
		assertEquals("20240229000000", DateUtils.adjustDay("20240228000000", 1));
		assertEquals("20240301000000", DateUtils.adjustDay("20240229000000", 1));
		assertEquals("20240304000000", DateUtils.adjustWeek("20240226000000", 1));
		// Two weeks back from Feb 26 is 14 days earlier, Feb 12.
		assertEquals("20240212000000", DateUtils.adjustWeek("20240226000000", -2));
		assertEquals("20240301000000", DateUtils.adjustHour("20240229230000", 1));
		assertEquals("20240201000000", DateUtils.adjustMinute("20240131235900", 1));
		assertEquals("20240101000000", DateUtils.adjustSecond("20231231235959", 1));
		assertEquals("2024-02-29", DateUtils.adjustMonth("2024-03-31", -1, "yyyy-MM-dd"));
		// Unparseable input yields null, not an exception.
		assertNull(DateUtils.adjustDay("bad", 1));
	}

	@Test
	public void dayBetweenAndMaxDateOfMonth() {
		// Feb 28 to Mar 1 spans Feb 29, giving 2; the reversed 2024 span is -366 since 2024 is a
		// leap year; bad input gives 0.
		assertEquals(2, DateUtils.getDayBetween("20240228", "20240301"));
		assertEquals(-366, DateUtils.getDayBetween("20250101", "20240101"));
		assertEquals(0, DateUtils.getDayBetween("bad", "20240101"));
		assertEquals("29", DateUtils.getMaxDateOfMonth("202402", "yyyyMM"));
		assertEquals("28", DateUtils.getMaxDateOfMonth("202302", "yyyyMM"));
		assertEquals("30", DateUtils.getMaxDateOfMonth("2023-09-15", "yyyy-MM-dd"));
	}

	@Test
	public void formaterAndStringToDate() throws Exception {
		assertEquals("2024-02-29 12:34:56", DateUtils.formater("20240229123456", "yyyy-MM-dd HH:mm:ss"));
		// The int time 83005 is read as 08:30:05, so it is padded to six digits.
		assertEquals("2024-02-29 08:30:05", DateUtils.formater(20240229, 83005, "yyyy-MM-dd HH:mm:ss"));
		// Only the first 14 characters are parsed, so the trailing xx is ignored; 10 characters or
		// null throw IllegalArgumentException.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240229123456"),
				DateUtils.stringToDate("20240229123456xx"));
		assertEquals("2024-02-29 12:34:56", DateUtils.dateToString(DateUtils.stringToDate("20240229123456")));
		assertThrows(IllegalArgumentException.class, () -> DateUtils.stringToDate("2024022912"));
		assertThrows(IllegalArgumentException.class, () -> DateUtils.stringToDate(null));
	}
}
