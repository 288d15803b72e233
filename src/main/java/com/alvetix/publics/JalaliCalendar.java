/*
 * Fixes a PersianCalendar at the moment of construction. get answers three Calendar fields from
 * its stored values, and YearMonthDate formats a date as zero-padded text.
 */
package com.alvetix.publics;

import java.util.Calendar;
import java.util.Locale;

import ir.garlavia.persindatepicker.util.PersianCalendar;

/**
 * Today's Jalali date, read with the Calendar field constants (MONTH is zero-based).
 */
public class JalaliCalendar extends PersianCalendar {

	public JalaliCalendar() {
		super(System.currentTimeMillis());
	}

	/**
	 * Any field other than YEAR, MONTH and DAY_OF_MONTH throws IllegalArgumentException.
	 */
	public int get(int field) {
		switch (field) {
		case Calendar.YEAR:
			return year;
		case Calendar.MONTH:
			return month;
		case Calendar.DAY_OF_MONTH:
			return day;
		default:
			throw new IllegalArgumentException("field " + field);
		}
	}

	public static class YearMonthDate {
		private int year;
		private int month;
		private int date;

		public YearMonthDate(int year, int month, int date) {
			this.year = year;
			this.month = month;
			this.date = date;
		}

		@Override
		public String toString() {
			// Example: year 5, month 7, date 3 gives 0005/07/03; Locale.US keeps the digits ASCII.
			return String.format(Locale.US, "%04d/%02d/%02d", year, month, date);
		}
	}
}
