package ir.garlavia.persindatepicker.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Jalali date of a moment in the local time zone, by the julian day numbers of PersianCalendarUtils.
 */
public class PersianCalendar {
	/** Julian day number of 1970/01/01, the Gregorian day of millis 0. */
	private static final long EPOCH_JULIAN_DAY = 2440588;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public final int year;
	/** Zero-based, like Calendar.MONTH. */
	public final int month;
	public final int day;

	public PersianCalendar(long millis) {
		long v = PersianCalendarUtils.julianToPersian(toJulianDay(millis));
		// julianToPersian packs year << 16 | month << 8 | day. Example: 1404, month 4
		// (zero-based), day 12 comes from (1404 << 16) | (4 << 8) | 12.
		year = (int) (v >> 16);
		month = (int) ((v >> 8) & 0xFF);
		day = (int) (v & 0xFF);
	}

	public String getPersianShortDate() {
		return String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, day);
	}

	/** Julian day number of the local day that millis falls on. */
	public static long toJulianDay(long millis) {
		// The zone offset moves the day boundary to local midnight. floorDiv keeps moments before
		// 1970 on the earlier day. Example: millis 0 at UTC+3:30 is 12,600,000 ms, day 0, giving
		// 2440588.
		return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), DAY_MILLIS) + EPOCH_JULIAN_DAY;
	}

	/** Local midnight of a julian day number. */
	public static Date toDate(long julianDay) {
		// Built in the default time zone, so the result is local midnight. Adding days keeps that
		// time of day.
		Calendar c = new GregorianCalendar(1970, 0, 1);
		c.add(Calendar.DATE, (int) (julianDay - EPOCH_JULIAN_DAY));
		return c.getTime();
	}
}
