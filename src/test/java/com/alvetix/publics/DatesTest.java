/*
 * Checks both Jalali conversions against fixed date pairs, round-trips today's date, and checks
 * Methods.IsExpired. Jalali goes from Gregorian to Persian through PersianCalendar, and Gregorian
 * goes back through JalaliConverter, so the same pairs are checked in both directions.
 */
package com.alvetix.publics;

import static org.junit.Assert.*;

import ir.garlavia.persindatepicker.util.PersianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatesTest {

	static String Jalali(int y, int m, int d) {
		// GregorianCalendar months are zero-based, hence m - 1. The time is noon, so a shift of a
		// few hours cannot move the instant into another day.
		return new PersianCalendar(new GregorianCalendar(y, m - 1, d, 12, 0).getTimeInMillis()).getPersianShortDate();
	}

	static String Gregorian(int y, int m, int d) {
		JalaliConverter con = new JalaliConverter();
		// Takes months 1..12; the asserts show the result formatted as yyyy/MM/dd.
		con.setIranianDate(y, m, d);
		return con.getGregorianDate();
	}

	@Test
	public void KnownDates() {
		assertEquals("1405/01/01", Jalali(2026, 3, 21));
		// The day before 1405/01/01 is 1404/12/30, so the last month of 1404 has a thirtieth day.
		assertEquals("1404/12/30", Jalali(2026, 3, 20));
		assertEquals("1360/01/01", Jalali(1981, 3, 21));
		// the first six months have 31 days
		assertEquals("1405/06/31", Jalali(2026, 9, 22));
		assertEquals("1405/07/01", Jalali(2026, 9, 23));
		assertEquals("1405/09/21", Jalali(2026, 12, 12));

		assertEquals("2026/03/21", Gregorian(1405, 1, 1));
		assertEquals("2026/09/23", Gregorian(1405, 7, 1));
		// The other direction across a year end: 1399/12/30 maps to 2021/03/20.
		assertEquals("2021/03/20", Gregorian(1399, 12, 30));
	}

	@Test
	public void TodayRoundTrip() {
		// JalaliCalendar's MONTH is zero-based; the converter takes months 1..12 and starts at today
		JalaliCalendar today = new JalaliCalendar();
		String now = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		// A converter with no date set reports today, compared with the system clock in the same
		// yyyy/MM/dd format.
		assertEquals(now, new JalaliConverter().getGregorianDate());
		assertEquals(now, Gregorian(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)));
		assertEquals(today.getPersianShortDate(), new JalaliCalendar.YearMonthDate(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).toString());
	}

	@Test
	public void IsExpired() {
		// A date before today is expired; a later one is not.
		assertTrue(Methods.IsExpired("1400/03/10"));
		assertFalse(Methods.IsExpired("1420/05/01"));
		// the end date itself is still valid
		assertFalse(Methods.IsExpired(new JalaliCalendar().getPersianShortDate()));
		// Empty input and a date without its day both count as not expired.
		assertFalse(Methods.IsExpired(""));
		assertFalse(Methods.IsExpired("1400/03"));
	}
}
