/*
 * Stand-in for com.yw.calendarlibrary.CalendarPickerView, a library not served anywhere: it hands
 * everything on to the times-square calendar (com.squareup:android-times-square), whose picker has
 * the same API (init(min, max).inMode(...).withSelectedDates(...), getSelectedDates(),
 * setCustomDayView, setDecorators, ...). Nested types such as SelectionMode are inherited.
 */
package com.yw.calendarlibrary;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
