/*
 * Covers the map tracking screen that opens when a collar is tapped in the collar list. The intent
 * that list starts is captured and built into a WMainG controller, and each test waits for the
 * collar's single marker before acting. Tests then check the map's markers, polylines, camera and
 * type, along with the countdown label, started activities and toasts. The controller is kept in a
 * field so the @After hook can pause it.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WMainGTest extends AppCase {
	private ActivityController<WMainG> controller;

	/** Pausing stops the screen's one-second ticker thread. */
	@After
	public void stopTicking() {
		if (controller != null) {
			controller.pause();
		}
	}

	/**
	 * Signs in as demo, taps the named collar in the collar list and opens the tracking screen it
	 * starts, once the collar's marker is on the map.
	 */
	private WMainG track(String collar) {
		// setup() runs the lifecycle through visible, and the wait returns once the collar's
		// marker has been placed.
		controller = Robolectric.buildActivity(WMainG.class, trackIntent(collar)).setup();
		final WMainG screen = controller.get();
		waitFor(() -> map(screen).getMarkers().size() == 1);
		return screen;
	}

	/** The intent with which the collar list opens the tracking screen for the named collar. */
	private static Intent trackIntent(String collar) {
		// The activity signIn starts is the collar list; each of its three rows is built from the
		// adapter, and its name text is compared with the wanted collar.
		Intent next = shadowOf(signIn("demo", "123456")).getNextStartedActivity();
		final DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.devicelist_item_textView_name);
			if (collar.equals(name.getText().toString())) {
				// Clicking the matching row makes the list start the tracking screen, whose intent
				// is returned.
				lv.performItemClick(null, i, i);
			}
		}
		return shadowOf(list).getNextStartedActivity();
	}

	private static Marker marker(WMainG screen) {
		return map(screen).getMarkers().get(0);
	}

	private static int countdown(WMainG screen) {
		// Every non-digit is dropped so surrounding words are ignored; a label with no digits
		// throws NumberFormatException.
		return Integer.parseInt(text(screen, R.id.textView_timeout).replaceAll("[^0-9]", ""));
	}

	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theTrackingScreenShowsTheTappedCollarWhereItIs() {
		final WMainG screen = track("Bella");
		assertEquals("Bella", text(screen, R.id.tvTitle));
		Marker bella = marker(screen);
		// The marker sits on Bella's last fix. Its title lists name, GPS state, a timestamp, speed
		// and course, the info window shows the same title, and the camera is centred on the
		// marker.
		assertEquals(new LatLng(37.76521, -122.43101), bella.getPosition());
		assertTrue(bella.getTitle(), bella.getTitle().matches(
				"Bella\nGPS Stationary \n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nSpeed: 0.0 Miles/h  Course: North"));
		assertTrue(bella.isInfoWindowShown());
		assertEquals(bella.getTitle(), ((TextView) map(screen).getInfoWindowView().findViewById(R.id.textcache)).getText().toString());
		assertEquals(bella.getPosition(), map(screen).getCameraPosition().target);
		// The countdown must fall below its first value, which shows the ticker runs; the
		// instructions URL then has to arrive from the local server.
		final int shown = countdown(screen);
		waitFor(() -> countdown(screen) < shown);
		waitFor(() -> AppData.GetInstance(screen).getInstructionsUrl().equals("http://127.0.0.1:18080/files/instructions.html"));
	}

	@Test
	public void locateSendsTheLocateCommandAndThe15SecondReloadShowsTheNewFix() throws Exception {
		final WMainG screen = track("Rex");
		final String before = marker(screen).getTitle();
		click(screen, R.id.btnLocate);
		// The reload runs every 15 s, so 30 s leaves room for two reloads; the title must change
		// to a moving fix with no toast along the way.
		waitWithin(30000, () -> !marker(screen).getTitle().equals(before));
		assertTrue(marker(screen).getTitle().startsWith("Rex\nGPS Moving"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOfflineCollarWithoutANumberAnswersLocateAndCallWithMessages() {
		// Max is offline and has no number: locate gives the offline toast, and call gives the
		// no-number toast without any dialog that has an OK button.
		WMainG screen = track("Max");
		click(screen, R.id.btnLocate);
		waitForToast(string(R.string.device_offline));
		click(screen, R.id.llCall);
		assertEquals(string(R.string.no_phone_num), ShadowToast.getTextOfLatestToast());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertNull("no call dialog", shown.findViewById(R.id.btnOk));
		}
	}

	@Test
	public void callAsksFirstThenOpensTheDialerWithTheCollarsNumber() {
		WMainG screen = track("Rex");
		click(screen, R.id.llCall);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		dialog.findViewById(R.id.btnOk).performClick();
		// The dial intent is started only after OK; it carries the collar's number, and the dialog
		// closes.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4155550111", dial.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aPhoneFixBeforeTheFirstCollarPositionGetsTheLineOnThatPosition() {
		// The controller stops at start() so the phone fix is delivered before postCreate and
		// resume load the collar's position.
		controller = Robolectric.buildActivity(WMainG.class, trackIntent("Rex")).create().start();
		final WMainG screen = controller.get();
		LatLng phone = new LatLng(37.7800, -122.4100);
		Location fix = new Location("gps");
		fix.setLatitude(phone.latitude);
		fix.setLongitude(phone.longitude);
		map(screen).getOnMyLocationChangeListener().onMyLocationChange(fix);
		controller.postCreate(null).resume().visible();
		waitFor(() -> map(screen).getMarkers().size() == 1);
		Polyline line = map(screen).getPolylines().get(map(screen).getPolylines().size() - 1);
		assertTrue(line.isVisible());
		// The newest polyline runs from the collar's first position to the phone fix, in that
		// order.
		assertEquals(Arrays.asList(new LatLng(37.7612, -122.423), phone), line.getPoints());
	}

	@Test
	public void theZoomButtonsZoomTheMap() {
		WMainG screen = track("Rex");
		float zoom = map(screen).getCameraPosition().zoom;
		click(screen, R.id.button_zoomout);
		// Each button changes zoom by 1, so out, then out again, then in ends at zoom - 1.
		assertEquals(zoom - 1, map(screen).getCameraPosition().zoom, 0.001);
		click(screen, R.id.button_zoomout);
		click(screen, R.id.button_zoomin);
		assertEquals(zoom - 1, map(screen).getCameraPosition().zoom, 0.001);
	}

	@Test
	public void theMapTypeBoxSwitchesSatelliteAndNormal() {
		WMainG screen = track("Rex");
		CheckBox box = (CheckBox) screen.findViewById(R.id.checkBox_maptype);
		box.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(screen).getMapType());
		box.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(screen).getMapType());
	}

	@Test
	public void theButtonsOpenDetailsHistoryMileageAndMore() {
		WMainG screen = track("Rex");
		click(screen, R.id.tvTitle);
		assertEquals(PersonActivity.class.getName(), started(screen));
		click(screen, R.id.llHistory);
		assertEquals(HistoryActivity.class.getName(), started(screen));
		click(screen, R.id.llVoiceMsg);
		assertEquals(MileReportActivity.class.getName(), started(screen));
		click(screen, R.id.llMore);
		assertEquals(MoreActivity.class.getName(), started(screen));
	}

	@Test
	public void twoBackPressesWithinTwoSecondsStopAlertsAndLeave() throws Exception {
		WMainG screen = track("Rex");
		pressBack(screen);
		// The first press only warns, and the screen stays open.
		assertEquals(string(R.string.sure_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		Thread.sleep(2100); // the screen reads the wall clock
		ShadowToast.reset();
		pressBack(screen);
		assertEquals("a press after more than 2 s only asks again", string(R.string.sure_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// A press within 2 s of the previous one finishes the screen and stops the Alert service.
		pressBack(screen);
		assertTrue(screen.isFinishing());
		assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
