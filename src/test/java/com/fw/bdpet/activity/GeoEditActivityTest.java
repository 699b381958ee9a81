/*
 * Covers the fence editor reached from the fence list: corners drawn by map taps, the outline
 * polygon, saving with a name, reopening a saved fence, renaming on back, keeping edits across
 * pause and resume, clearing, and refusing bad taps. A to D form a small rectangle, so A, B, C, D
 * traces its edge while A, C, B, D would cross itself. corners reads only markers with the point
 * icon, in map order, and outline requires exactly one polygon. The list and the editor run as two
 * activities: the editor is built from the intent the list started, the list is paused and stopped
 * behind it, and backToList restarts the list so it reloads its names.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GeoEditActivityTest extends AppCase {

	/**
	 * Neighbouring corners differ by 0.001 degrees in one coordinate: A is north-west, B
	 * north-east, C south-east and D south-west.
	 */
	private static final LatLng A = new LatLng(37.762, -122.42), B = new LatLng(37.762, -122.419),
			C = new LatLng(37.761, -122.419), D = new LatLng(37.761, -122.42);

	private static void tap(Activity editor, LatLng... points) {
		for (LatLng p : points) {
			map(editor).clickMap(p);
		}
	}

	/** Where the corner markers stand, oldest first (the collars' markers have other icons). */
	private static List<LatLng> corners(Activity editor) {
		List<LatLng> out = new ArrayList<>();
		for (Marker m : map(editor).getMarkers()) {
			// Markers without an icon are skipped before the resource id is read. Only the point
			// icon counts, so collar markers on the same map are left out.
			if (m.getIcon() != null && m.getIcon().getResourceId() == R.mipmap.ic_point_marker) {
				out.add(m.getPosition());
			}
		}
		return out;
	}

	/** The points of the one fence outline on the map. */
	private static List<LatLng> outline(Activity editor) {
		assertEquals(1, map(editor).getPolygons().size());
		return map(editor).getPolygons().get(0).getPoints();
	}

	/** The open dialog that shows the text, or null. */
	private static Dialog dialogShowing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The whole decor view tree is searched, because the text may sit in any nested
			// TextView.
			if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
				return d;
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		// The search is depth-first: a match on the view itself ends it before its children are
		// checked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Signs in as demo (collar Rex selected) and opens the fence list once its rows are in. */
	private static ActivityController<GeofenceActivity> fenceList() {
		signIn("demo", "123456");
		ActivityController<GeofenceActivity> list = Robolectric.buildActivity(GeofenceActivity.class).setup();
		final ListView lv = (ListView) list.get().findViewById(R.id.lv);
		// The list counts as ready once it has any row; demo's collar starts with one fence, Home.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return list;
	}

	/** Opens the editor the list starts (after a tap on a row or on add), as the list goes to the background. */
	private static GeoEditActivity editor(ActivityController<GeofenceActivity> list) {
		GeoEditActivity editor = Robolectric.buildActivity(GeoEditActivity.class,
				GeofenceActivityTest.started(list.get(), GeoEditActivity.class)).setup().get();
		// Pausing and stopping the list stands for it going behind the editor, so backToList can
		// replay its return.
		list.pause().stop();
		return editor;
	}

	private static GeoEditActivity openRow(ActivityController<GeofenceActivity> list, int row) {
		((ListView) list.get().findViewById(R.id.lv)).performItemClick(null, row, row);
		final GeoEditActivity editor = editor(list);
		// A saved fence's corners load after the screen opens, so the editor is returned once at
		// least one is drawn.
		waitFor(() -> corners(editor).size() > 0);
		return editor;
	}

	/** A new fence from the list's add control, its note closed. */
	private static GeoEditActivity newFence(ActivityController<GeofenceActivity> list) {
		click(list.get(), R.id.tv_right);
		GeoEditActivity editor = editor(list);
		// A new fence first shows a note, closed here with its ok button. If no dialog shows that
		// text, dialogShowing returns null and this line throws.
		dialogShowing(string(R.string.lbl_fence_note)).findViewById(R.id.btnOk).performClick();
		return editor;
	}

	private static void backToList(ActivityController<GeofenceActivity> list, String names) {
		// Restart, start and resume replay the list coming back to the front, which reloads its
		// rows.
		list.restart().start().resume();
		waitFor(() -> GeofenceActivityTest.names(list.get()).equals(names));
	}

	@Test
	public void aFenceOfFourTapsAndANameIsSavedListedAndOpensAgainWithItsCorners() {
		ActivityController<GeofenceActivity> list = fenceList();
		final GeoEditActivity editor = newFence(list);
		tap(editor, A, B);
		assertEquals(Arrays.asList(A, B), corners(editor));
		// Two corners give markers but no outline. Elsewhere an outline appears once there are
		// three.
		assertTrue(map(editor).getPolygons().isEmpty());
		tap(editor, C, D);
		// The outline follows the tap order.
		assertEquals(Arrays.asList(A, B, C, D), outline(editor));
		type(editor, R.id.etName, "Park");
		click(editor, R.id.button_save);
		waitFor(() -> editor.isFinishing());
		assertEquals(string(R.string.saveSucess), ShadowToast.getTextOfLatestToast());

		// The names are comma-joined in list order, so the new fence follows Home and sits at row
		// 1.
		backToList(list, "Home,Park");
		GeoEditActivity again = openRow(list, 1);
		assertEquals("Park", ((TextView) again.findViewById(R.id.etName)).getText().toString());
		assertEquals(Arrays.asList(A, B, C, D), corners(again));
		assertEquals(Arrays.asList(A, B, C, D), outline(again));
	}

	@Test
	public void anExistingFenceOpensWithItsCornersAndBackAsksToSaveARename() {
		ActivityController<GeofenceActivity> list = fenceList();
		final GeoEditActivity editor = openRow(list, 0);
		// Home's seeded corners, expected in stored order for both the markers and the outline.
		List<LatLng> home = Arrays.asList(new LatLng(37.7605, -122.4158), new LatLng(37.7605, -122.4138),
				new LatLng(37.7593, -122.4138), new LatLng(37.7593, -122.4158));
		assertEquals(home, corners(editor));
		assertEquals(home, outline(editor));
		assertEquals("Home", ((TextView) editor.findViewById(R.id.etName)).getText().toString());

		type(editor, R.id.etName, "Garden");
		click(editor, R.id.btnBack);
		// Back with an unsaved rename asks whether to save, and ok saves the fence and closes the
		// editor.
		dialogShowing(string(R.string.save_the_settings)).findViewById(R.id.btnOk).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals(string(R.string.saveSucess), ShadowToast.getTextOfLatestToast());
		backToList(list, "Garden");
	}

	@Test
	public void anEditedFenceStaysAsEditedWhenTheScreenComesBackAndClearEmptiesTheMap() {
		ActivityController<GeofenceActivity> list = fenceList();
		((ListView) list.get().findViewById(R.id.lv)).performItemClick(null, 0, 0);
		ActivityController<GeoEditActivity> controller = Robolectric.buildActivity(GeoEditActivity.class,
				GeofenceActivityTest.started(list.get(), GeoEditActivity.class)).setup();
		final GeoEditActivity editor = controller.get();
		// Home has four corners, so one more tap at A makes five.
		waitFor(() -> corners(editor).size() == 4);
		tap(editor, A);
		List<LatLng> edited = corners(editor);
		assertEquals(5, edited.size());

		// Resuming shows a loading dialog. Once it closes, the five edited corners must still be
		// there, not the four that were saved.
		controller.pause().resume();
		waitFor(() -> dialogShowing(string(R.string.loading)) == null);
		assertEquals(edited, corners(editor));
		assertEquals(edited, outline(editor));
		// In the editor tv_right clears the map, while in the list it adds a fence.
		click(editor, R.id.tv_right);
		assertTrue(corners(editor).isEmpty() && map(editor).getPolygons().isEmpty());
	}

	@Test
	public void aTapThatMakesSidesCrossOrFallsInsideIsRefused() {
		GeoEditActivity editor = newFence(fenceList());
		// After A, C, B, a tap at D would add side B–D, which crosses A–C. It is refused with a
		// dialog, and three corners remain.
		tap(editor, A, C, B, D);
		dialogShowing(string(R.string.please_not_draw_shape)).findViewById(R.id.btnOk).performClick();
		assertEquals(Arrays.asList(A, C, B), corners(editor));
		assertEquals(Arrays.asList(A, C, B), outline(editor));

		click(editor, R.id.tv_right);
		assertTrue(corners(editor).isEmpty() && map(editor).getPolygons().isEmpty());
		// The fifth point, (37.7615, -122.4195), lies inside rectangle A–D, so it is refused too
		// and four corners remain.
		tap(editor, A, B, C, D, new LatLng(37.7615, -122.4195));
		assertEquals(Arrays.asList(A, B, C, D), corners(editor));
	}

	@Test
	public void saveNeedsThreeCornersAndAName() {
		GeoEditActivity editor = newFence(fenceList());
		type(editor, R.id.etName, "Park");
		tap(editor, A, B);
		click(editor, R.id.button_save);
		// Two corners are too few to save, even with a name.
		dialogShowing(string(R.string.lbl_fence_too_few_points)).findViewById(R.id.btnOk).performClick();

		tap(editor, C);
		// A name of a single space counts as no name: a toast shows and the editor stays open.
		type(editor, R.id.etName, " ");
		click(editor, R.id.button_save);
		assertEquals(string(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}
}
