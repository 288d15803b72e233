package com.alvetix.publics;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ir.garlavia.persindatepicker.util.PersianCalendar;
import ir.garlavia.persindatepicker.util.PersianCalendarUtils;

/**
 * Converts a Jalali date to its Gregorian one; starts at today.
 */
public class JalaliConverter {
	/**
	 * Until setIranianDate is called, this holds today's local day.
	 */
	private long julianDay = PersianCalendar.toJulianDay(System.currentTimeMillis());

	/** month is 1..12 */
	public void setIranianDate(int year, int month, int day) {
		// persianToJulian takes a zero-based month, like PersianCalendar.month.
		julianDay = PersianCalendarUtils.persianToJulian(year, month - 1, day);
	}

	/** yyyy/MM/dd, zero-padded so that two dates compare as strings. */
	public String getGregorianDate() {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(PersianCalendar.toDate(julianDay));
	}
}
