/*
 * Exercises the screen that plots every collar of the signed-in account on a map, read through the
 * map helper inherited from AppCase. openMap signs in as demo, keeps the ActivityController so the
 * After hook can pause it, and returns once three markers exist; marker finds one by the collar id
 * held in its snippet. The tests cover marker text and framing, the countdown and periodic reload,
 * the locate button's cycle, a failed address lookup and marker taps, using the seed positions in
 * the three LatLng constants.
 */
package com.fw.bdpet.activity;

import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.util.AppData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MonitoringGTest extends AppCase {
	/**
	 * Seed positions of collars 1001, 1002 and 1003; the framing assertions compute their
	 * midpoints from these numbers.
	 */
	private static final LatLng REX = new LatLng(37.7612, -122.423);
	private static final LatLng BELLA = new LatLng(37.76521, -122.43101);
	private static final LatLng MAX = new LatLng(37.771, -122.439);

	/**
	 * Set by each test that opens the screen so the After hook can pause it; it stays null in a
	 * test that opens none.
	 */
	private ActivityController<MonitoringG> controller;

	/** Pausing stops the screen's one-second ticker thread. */
	@After
	public void stopTicking() {
		if (controller != null) {
			// A screen left running would keep its ticker going into later tests.
			controller.pause();
		}
	}

	/** Signs in as demo and opens the all-collars map once its three markers are there. */
	private MonitoringG openMap() {
		signIn("demo", "123456");
		controller = Robolectric.buildActivity(MonitoringG.class).setup();
		final MonitoringG screen = controller.get();
		waitFor(() -> map(screen).getMarkers().size() == 3);
		return screen;
	}

	private static Marker marker(MonitoringG screen, String collarId) {
		for (Marker m : map(screen).getMarkers()) {
			if (collarId.equals(m.getSnippet())) {
				return m;
			}
		}
		throw new AssertionError("no marker for " + collarId);
	}

	/** The seconds the countdown label shows. */
	private static int countdown(MonitoringG screen) {
		// Every non-digit is stripped, so a label like 12s reads as 12; a label with no digits
		// would throw NumberFormatException.
		return Integer.parseInt(text(screen, R.id.tvTimeOut).replaceAll("[^0-9]", ""));
	}

	private static String infoWindow(MonitoringG screen) {
		return ((TextView) map(screen).getInfoWindowView().findViewById(R.id.textcache)).getText().toString();
	}

	@Test
	public void theMapShowsEveryCollarWithItsInfoAndFramesThemAll() {
		MonitoringG screen = openMap();
		assertEquals(REX, marker(screen, "1001").getPosition());
		assertEquals(BELLA, marker(screen, "1002").getPosition());
		assertEquals(MAX, marker(screen, "1003").getPosition());
		String rex = marker(screen, "1001").getTitle();
		// The title packs name, GPS state, a timestamp and speed with course on separate lines;
		// the pattern allows trailing spaces after Moving.
		assertTrue(rex, rex.matches("Rex\nGPS Moving *\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nSpeed: 3.0 Miles/h  Course: East"));
		assertTrue(marker(screen, "1002").getTitle().startsWith("Bella\nGPS Stationary"));
		assertTrue(marker(screen, "1003").getTitle().startsWith("Max\nGPS Offline"));
		// The camera centres on the midpoint of the extreme coordinates: Rex has the lowest
		// latitude and the east-most longitude, and Max the highest and the west-most, so Bella,
		// inside that box, does not count.
		assertEquals(new LatLng((37.7612 + 37.771) / 2, (-122.423 - 122.439) / 2), map(screen).getCameraPosition().target);
	}

	@Test
	public void theCountdownRunsAndTheCollarsReloadEvery15Seconds() throws Exception {
		final MonitoringG screen = openMap();
		final int shown = countdown(screen);
		// Seeing the number drop proves the ticker runs before the reload is checked.
		waitFor(() -> countdown(screen) < shown);
		server.addCollar("demo", "Luna");
		// Thirty seconds cover a full 15-second cycle plus slack, wherever the countdown stood
		// when the collar was added.
		waitWithin(30000, () -> map(screen).getMarkers().size() == 4);
		assertTrue(marker(screen, "1004").getTitle().startsWith("Luna\n"));
	}

	@Test
	public void theRefreshButtonReloadsAtOnce() throws Exception {
		final MonitoringG screen = openMap();
		server.addCollar("demo", "Luna");
		click(screen, R.id.btnRight);
		// The button resets the countdown to 15 at once, and the new collar must appear well
		// within one cycle.
		assertEquals(15, countdown(screen));
		waitWithin(8000, () -> map(screen).getMarkers().size() == 4);
	}

	@Test
	public void theLocateButtonStepsThroughTheCollarsThenOwnPositionThenAll() {
		MonitoringG screen = openMap();
		// A phone fix is fed to the map's location listener so the cycle has an own position to
		// visit.
		LatLng phone = new LatLng(37.7800, -122.4100);
		Location fix = new Location("gps");
		fix.setLatitude(phone.latitude);
		fix.setLongitude(phone.longitude);
		map(screen).getOnMyLocationChangeListener().onMyLocationChange(fix);

		String[] names = {"Rex", "Bella", "Max"};
		LatLng[] places = {REX, BELLA, MAX};
		// Each of the first three taps selects the next collar in id order, opens its info window,
		// centres on it and shows its address row in the loading state.
		for (int i = 0; i < 3; i++) {
			click(screen, R.id.btn_mlocat);
			assertEquals(names[i], AppData.GetInstance(screen).getSelectedDeviceName());
			assertEquals(1001 + i, AppData.GetInstance(screen).getSelectedDevice());
			assertTrue(infoWindow(screen).startsWith(names[i] + "\n"));
			assertEquals(places[i], map(screen).getCameraPosition().target);
			assertTrue(shown(screen, R.id.llAddress));
			assertEquals(names[i] + ":" + string(R.string.loading), text(screen, R.id.tvAddress));
		}
		// The fourth tap moves to the phone and hides the address row.
		click(screen, R.id.btn_mlocat);
		assertEquals(phone, map(screen).getCameraPosition().target);
		assertFalse(shown(screen, R.id.llAddress));

		click(screen, R.id.btn_mlocat);
		// The fifth tap frames the collars and the phone together; the phone now has the highest
		// latitude and the east-most longitude, so the midpoint lies between Rex and the phone in
		// latitude, and between the phone and Max in longitude.
		assertEquals(new LatLng((37.7612 + 37.78) / 2, (-122.41 - 122.439) / 2), map(screen).getCameraPosition().target);

		// The sixth tap starts the cycle over at the first collar.
		click(screen, R.id.btn_mlocat);
		assertEquals("Rex", AppData.GetInstance(screen).getSelectedDeviceName());
		assertEquals(REX, map(screen).getCameraPosition().target);
	}

	@Test
	public void aFailedAddressLookupLetsTheSameCollarBeLookedUpAgain() {
		// With a single collar on the empty account, the cycle runs collar, own position, all.
		server.addCollar("empty", "Luna");
		signIn("empty", "123456");
		controller = Robolectric.buildActivity(MonitoringG.class).setup();
		final MonitoringG screen = controller.get();
		waitFor(() -> map(screen).getMarkers().size() == 1);
		String loading = "Luna:" + string(R.string.loading);
		click(screen, R.id.btn_mlocat);
		assertEquals(loading, text(screen, R.id.tvAddress));
		// the map service gives no address here; the lookup ends when the screen clears its pending coordinates
		waitFor(() -> (double) ReflectionHelpers.getField(screen, "alat") == 0);
		click(screen, R.id.btn_mlocat); // own position
		click(screen, R.id.btn_mlocat); // all
		// Back on the same collar, the label reads loading again, so the lookup is made again
		// instead of being skipped.
		click(screen, R.id.btn_mlocat);
		assertEquals("Luna", AppData.GetInstance(screen).getSelectedDeviceName());
		assertEquals(loading, text(screen, R.id.tvAddress));
	}

	@Test
	public void tappingAMarkerSelectsThatCollar() {
		MonitoringG screen = openMap();
		Marker bella = marker(screen, "1002");
		// idle runs whatever the marker tap posted before AppData is read.
		map(screen).clickMarker(bella);
		shadowOf(Looper.getMainLooper()).idle();
		AppData data = AppData.GetInstance(screen);
		assertEquals(1002, data.getSelectedDevice());
		assertEquals("Bella", data.getSelectedDeviceName());
		// The selection carries the collar's model as well as its id and name.
		assertEquals(167, data.getSelectedDeviceModel());
		assertTrue(bella.isInfoWindowShown());
		assertTrue(shown(screen, R.id.llAddress));
	}
}
