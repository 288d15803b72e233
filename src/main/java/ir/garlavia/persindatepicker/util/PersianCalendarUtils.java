/*
 * Converts between Persian dates and Julian day numbers using 2820-year cycles of 1029983 days,
 * with months counted from zero. julianToPersian packs its result into one long. The leap-year
 * test reuses the same cycle arithmetic.
 */
package ir.garlavia.persindatepicker.util;

public class PersianCalendarUtils {
	/**
	 * Returns the floored remainder, which takes the divisor's sign, e.g. (-1, 2820):
	 * floor(-1/2820) = -1, so -1 + 2820 = 2819.
	 */
	public static long ceil(double dividend, double divisor) {
		return (long) (dividend - (divisor * Math.floor(dividend/divisor)));
	}
	
	
	public static long persianToJulian(long year, int month, int day) {
		double epochBase = year - 474;
		long epochYear = ceil(epochBase, 2820) + 474;
		return (epochYear - 1) * 365 +  // regular years
				(long) Math.floor(((epochYear * 682) - 110) / 2816.0) + // leap days
				1948320 +
				((long) Math.floor(epochBase / 2820)) * 1029983 +    // 2820-year cycles
				(month < 7 ? month * 31 : (month * 30) + 6) + day;  // days before the zero-based month
	}

	public static long julianToPersian(long julianDate) {
		long year = 0;
		int month = 0;
		int day = 0;
		long cycle = 0;
		long julianYear = 0;
		long diff = 0;
		   
		// Day counts are taken from the start of year 475, month 0, day 1.
		cycle = (long) Math.floor((julianDate-persianToJulian(475, 0, 1))/1029983.0);
		julianYear = ceil(julianDate - persianToJulian(475, 0, 1), 1029983);
		// The last day of a cycle is special-cased to year 2820 of that cycle.
		if(julianYear == 1029982) {
		    diff = 2820;
		} else {
			diff = (long) Math.floor(((2816.0 * julianYear) + 1031337)/1028522);
		}
		year = 474 + (2820 * cycle) + diff;
		day = (int)(julianDate - persianToJulian(year, 0, 1) + 1 );
		// The first six months have 31 days each, 6 × 31 = 186; later months have 30.
		if(day <= 186) {
		    month = (int) Math.ceil((day / 31.0) - 1);
		} else {
		    month = (int)Math.ceil(((day - 6) / 30.0) - 1);
		} 
		
		day = (int) (julianDate - (persianToJulian(year, month, 1 ) - 1));
		// packed as year << 16 | month << 8 | day
		year = year << 16;
		month = month << 8;
		
		return year | month | day;
	}

	public static boolean isPersianLeapYear(int year) {
		double leap24 = 682;
		double leap = 0;

		// A year is leap when this remainder, scaled by 682 over the 2816 modulus, falls below
		// 682.
		leap = ceil(((ceil(year - 474, 2820) + 474 + 38) * 682), 2816);
		return (leap < leap24 ) ? true : false;
		}
	
}
