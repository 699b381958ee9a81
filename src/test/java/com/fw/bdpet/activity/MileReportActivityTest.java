/*
 * Checks the mile report's distance chart against the demo collar's seed distances. columns turns
 * the hellocharts ColumnChartView into strings pairing each bottom-axis label with its column's
 * first value, and day builds the string expected for a given number of days back, so each test
 * compares plain lists. Ranges are changed through HistoryActivityTest.pickRange, and the
 * clock-change test swaps the default time zone for its duration.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MileReportActivityTest extends AppCase {

	/** The chart's columns as the day of month under each and its value, e.g. "14=2.4". */
	private static List<String> columns(MileReportActivity report) {
		ColumnChartView chart = (ColumnChartView) report.findViewById(R.id.chart);
		List<Column> columns = chart.getColumnChartData().getColumns();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < columns.size(); i++) {
			// Label i of the bottom axis is paired with column i, so the axis needs at least as
			// many values as there are columns, or get throws.
			out.add(new String(chart.getColumnChartData().getAxisXBottom().getValues().get(i).getLabelAsChars())
					+ "=" + columns.get(i).getValues().get(0).getValue());
		}
		return out;
	}

	/** The column expected for the day daysAgo: Rex's seed distances run back from today. */
	private static String day(int daysAgo) {
		double[] rex = {1.8, 2.4, 3.1, 0.9, 2.7, 4.2, 1.5, 2.2, 3.6, 2.9};
		// The day of month sits from index 8, as in an ISO date, and distances repeat every ten
		// days: daysAgo 12 uses rex[2], 3.1; the cast to float makes it print as the chart's float
		// value does.
		return Integer.parseInt(DateUtil.getIDay("", -daysAgo).substring(8)) + "=" + (float) rex[daysAgo % 10];
	}

	private static String label(MileReportActivity report, int id) {
		return ((TextView) report.findViewById(id)).getText().toString();
	}

	@Test
	public void theWeekBeforeTodayFromTheTrackingScreenThenAPickedRangeUpToYesterday() {
		WMainG main = open(WMainG.class);
		// The llVoiceMsg control on the tracking screen is what opens the report.
		click(main, R.id.llVoiceMsg);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MileReportActivity.class.getName(), next.getComponent().getClassName());
		final MileReportActivity report = Robolectric.buildActivity(MileReportActivity.class, next).setup().get();

		// The default range is the seven days before today, oldest first, so today has no column.
		final List<String> week = Arrays.asList(day(7), day(6), day(5), day(4), day(3), day(2), day(1));
		waitFor(() -> columns(report).equals(week));
		SimpleDateFormat us = new SimpleDateFormat("MM/dd/yyyy");
		// Both date labels use month/day/year order.
		assertEquals(us.format(DateUtil.getIDayDate("", -7)), label(report, R.id.tvStartTime));
		assertEquals(us.format(DateUtil.getIDayDate("", -1)), label(report, R.id.tvEndTime));

		// The pick runs from nine days ago to today; the end label shows today, yet the expected
		// columns stop at yesterday, nine columns in all.
		HistoryActivityTest.pickRange(report, R.id.btnRight, DateUtil.getIDay("", -9), DateUtil.getToday());
		assertEquals(us.format(DateUtil.getIDayDate("", -9)), label(report, R.id.tvStartTime));
		assertEquals(us.format(DateUtil.getIDayDate("", 0)), label(report, R.id.tvEndTime));
		final List<String> range = new ArrayList<>(Arrays.asList(day(9), day(8)));
		range.addAll(week);
		waitFor(() -> columns(report).equals(range));
	}

	@Test
	public void aRangeOverTheSpringClockChangeHasAColumnForEachDay() {
		// the zone of the two whose last change to summer time lies before yesterday and is the latest
		String zone = null;
		LocalDate change = null;
		for (String z : new String[]{"America/New_York", "Australia/Sydney"}) {
			ZoneOffsetTransition t = ZoneId.of(z).getRules().previousTransition(Instant.now());
			// The latest transition may be the autumn one; if it is not a gap, where clocks jump
			// forward, step back once more to reach the spring change.
			if (!t.isGap()) t = ZoneId.of(z).getRules().previousTransition(t.getInstant());
			LocalDate day = t.getDateTimeBefore().toLocalDate();
			// Only a change at least two days old fits inside a range that ends by yesterday; of
			// the two zones, the most recent qualifying change wins.
			if (day.isBefore(LocalDate.now(ZoneId.of(z)).minusDays(1)) && (change == null || day.isAfter(change))) {
				zone = z;
				change = day;
			}
		}
		TimeZone given = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		try {
			final MileReportActivity report = open(MileReportActivity.class);
			// Seven columns mark the first load as done before the range is replaced.
			waitFor(() -> columns(report).size() == 7);
			HistoryActivityTest.pickRange(report, R.id.btnRight, change.toString(), change.plusDays(1).toString());
			final String days = "[" + change.getDayOfMonth() + ", " + change.plusDays(1).getDayOfMonth() + "]";
			// Values are stripped so only day labels are compared: a range over the short day must
			// still give two columns, as in [D, D+1].
			waitFor(() -> columns(report).toString().replaceAll("=[^,\\]]*", "").equals(days));
		} finally {
			TimeZone.setDefault(given);
		}
	}

	@Test
	public void aRangeWithoutDistancesShowsNoData() {
		final MileReportActivity report = open(MileReportActivity.class);
		waitFor(() -> columns(report).get(6).equals(day(1)));
		// The test expects no distances this far back, so a no-data toast must appear.
		HistoryActivityTest.pickRange(report, R.id.btnRight, DateUtil.getIDay("", -60), DateUtil.getIDay("", -58));
		waitForToast(string(R.string.no_data));
		List<String> none = new ArrayList<>();
		for (int d = 60; d >= 58; d--) {
			// The chart still holds three columns at 0.0, one per day, rather than being empty.
			none.add(Integer.parseInt(DateUtil.getIDay("", -d).substring(8)) + "=0.0");
		}
		assertEquals(none, columns(report));
	}
}
