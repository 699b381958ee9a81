/*
 * Stand-in for com.yw.calendarlibrary.DefaultDayViewAdapter, a library not served anywhere: the
 * times-square calendar's default day cell adapter (com.squareup:android-times-square) under this
 * name.
 */
package com.yw.calendarlibrary;

public class DefaultDayViewAdapter extends com.squareup.timessquare.DefaultDayViewAdapter {

	public DefaultDayViewAdapter() {
	}
}
