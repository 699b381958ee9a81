/*
 * Covers the history screens: picking a date range, the route map for it, its markers and
 * polyline, stepping and playing through points, switching map type, a range with no points, and
 * leaving LBS points out. pickRange opens the calendar fragment with a button, selects two days
 * and confirms, then idles the main looper so the range reaches the screen. route presses ok on
 * the history screen and builds the route screen from the intent it starts; some tests instead
 * open the route screen directly with start and end extras.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.chart.CalendarDialog;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.DateUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.yw.calendarlibrary.CalendarPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryActivityTest extends AppCase {

	/** Opens the range picker with the button, taps the two days in its calendar and confirms. */
	static void pickRange(FragmentActivity screen, int button, String first, String last) {
		click(screen, button);
		// The picker is found by its fragment tag, "Select Date".
		CalendarDialog dialog = (CalendarDialog) screen.getSupportFragmentManager().findFragmentByTag("Select Date");
		CalendarPickerView calendar = (CalendarPickerView) dialog.getView().findViewById(R.id.calendar);
		// selectDate returns false for a day it refuses, so each assertion shows the day was
		// selectable.
		assertTrue(calendar.selectDate(DateUtil.strToDate(first)));
		assertTrue(calendar.selectDate(DateUtil.strToDate(last)));
		dialog.getView().findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static HistoryRouteActivity route(HistoryActivity history) {
		click(history, R.id.btnOk);
		Intent next = shadowOf(history).getNextStartedActivity();
		assertEquals(HistoryRouteActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HistoryRouteActivity.class, next).setup().get();
	}

	@Test
	public void aPickedRangeShowsTheRouteAndPlaysItToTheEnd() {
		WMainG main = open(WMainG.class);
		click(main, R.id.llHistory);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();

		String yesterday = DateUtil.getIDay("", -1);
		pickRange(history, R.id.llDate, yesterday, DateUtil.getToday());
		assertEquals(yesterday, ((TextView) history.findViewById(R.id.tvStartTime)).getText().toString());
		final HistoryRouteActivity route = route(history);
		final GoogleMap map = map(route);
		// There is one marker per point, in time order: 8 yesterday plus 12 today make 20, and the
		// polyline joins all 20.
		waitFor(() -> map.getMarkers().size() == 20); // Rex: 8 points yesterday, 12 today
		assertEquals(string(R.string.historyRoute), ((TextView) route.findViewById(R.id.tv_title)).getText());
		List<Marker> markers = map.getMarkers();
		assertEquals(20, map.getPolylines().get(0).getPoints().size());
		// Titles begin with name, source and time. The first is yesterday's 09:00:00 WIFI fix, and
		// the fourth is an LBS fix.
		assertTrue(markers.get(0).getTitle().startsWith("Rex WIFI\n" + yesterday + " 09:00:00\n"));
		assertTrue(markers.get(3).getTitle().startsWith("Rex LBS\n"));

		final SeekBar progress = (SeekBar) route.findViewById(R.id.seekBar_play);
		// The seek bar's maximum is the last marker index, 19 for 20 points.
		assertEquals(19, progress.getMax());
		// Moving the bar to 5 opens marker 5's info window and centres the camera on it.
		progress.setProgress(5);
		assertTrue(markers.get(5).isInfoWindowShown());
		assertEquals(markers.get(5).getPosition(), map.getCameraPosition().target);

		((SeekBar) route.findViewById(R.id.seekBar_Speed)).setProgress(100);
		final CheckBox play = (CheckBox) route.findViewById(R.id.cbPlay);
		// At speed 100, playback runs to the last point and then unchecks play by itself. It ends
		// at 19, with marker 19 centred and its title in the info window view.
		play.performClick();
		waitFor(() -> !play.isChecked());
		assertEquals(19, progress.getProgress());
		assertTrue(markers.get(19).isInfoWindowShown());
		assertEquals(markers.get(19).getTitle(),
				((TextView) map.getInfoWindowView().findViewById(R.id.textcache)).getText().toString());
		assertEquals(markers.get(19).getPosition(), map.getCameraPosition().target);

		// The map-type control switches the map to satellite.
		click(route, R.id.cbMapType);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	@Test
	public void aRangeWithoutPointsShowsNoResultAndCloses() {
		// The extras set a range of five to three days ago, for which the server holds no points.
		Intent intent = new Intent().putExtra("start", DateUtil.getIDay("", -5)).putExtra("end", DateUtil.getIDay("", -3));
		final HistoryRouteActivity route = open(HistoryRouteActivity.class, intent);
		waitForToast(string(R.string.no_result));
		// With no points, the screen toasts, finishes and draws no markers.
		assertTrue(route.isFinishing());
		assertTrue(map(route).getMarkers().isEmpty());
	}

	@Test
	public void withLbsOffTodaysLbsPointsAreLeftOutAndModelA7ReadsTrackPlayback() {
		signIn("demo", "123456");
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(1002); // Bella, model 167
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		((CheckBox) history.findViewById(R.id.cbLbs)).setChecked(false);
		final HistoryRouteActivity route = route(history);
		final GoogleMap map = map(route);
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(3, map.getMarkers().size()); // Bella today: 4 points, one of them LBS
		// The title is passed as the assertion message, so a failing marker is named.
		for (Marker m : map.getMarkers()) {
			assertFalse(m.getTitle(), m.getTitle().contains("LBS"));
		}
		// For Bella, the title reads trajectory tracking instead of history route.
		assertEquals(string(R.string.trajectory_tracking), ((TextView) route.findViewById(R.id.tv_title)).getText());
	}
}
