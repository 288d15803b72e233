/*
 * Three NumberPickers of equal width hold the Jalali year, month (1 to 12) and day. Changing the
 * year or month recomputes the day picker's maximum, and getDisplayDate turns the three values
 * into a julian day number and then a Date.
 */
package ir.garlavia.persindatepicker;

import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.garlavia.persindatepicker.util.PersianCalendar;
import ir.garlavia.persindatepicker.util.PersianCalendarUtils;

/**
 * Jalali year, month and day pickers side by side; today by default.
 */
public class PersianDatePicker extends LinearLayout {
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;

	public PersianDatePicker(Context context) {
		this(context, null);
	}

	public PersianDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		PersianCalendar today = new PersianCalendar(System.currentTimeMillis());
		yearPicker = addPicker(1300, 1500, today.year);
		// PersianCalendar months are zero-based, while the picker shows 1 to 12.
		monthPicker = addPicker(1, 12, today.month + 1);
		dayPicker = addPicker(1, 31, today.day);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				UpdateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(listener);
		monthPicker.setOnValueChangedListener(listener);
		UpdateDayRange();
	}

	private NumberPicker addPicker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(getContext());
		// Minimum and maximum are set before the value because NumberPicker clamps the value to
		// its current range.
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	// Months 1-6 have 31 days, 7-11 have 30, and the last has 30 in leap years, else 29
	private void UpdateDayRange() {
		int month = monthPicker.getValue();
		// Example: month 7 gives 30. Month 12 gives 30 only when isPersianLeapYear accepts the
		// year, otherwise 29. A selected day above the new maximum is pulled down to it by
		// NumberPicker.
		int days = month <= 6 ? 31 : month < 12 || PersianCalendarUtils.isPersianLeapYear(yearPicker.getValue()) ? 30 : 29;
		dayPicker.setMaxValue(days);
	}

	/** Local midnight of the picked day. */
	public Date getDisplayDate() {
		// The picker month is one-based but persianToJulian takes it zero-based, hence the minus
		// one.
		return PersianCalendar.toDate(PersianCalendarUtils.persianToJulian(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue()));
	}
}
