/*
 * Covers the fence list: reaching it from the More menu's fence row, and deleting a fence by long
 * press with a confirm dialog. names joins the rows' fence names with commas, top to bottom, and
 * started waits until a given screen has been started. Both helpers are package-visible because
 * the editor tests use them too.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceActivityTest extends AppCase {

	/** The names the list's rows show, top to bottom. */
	static String names(GeofenceActivity screen) {
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvGeoName);
			// No comma goes before the first name, so an empty list gives "" and a single fence
			// gives "Home".
			sb.append(i == 0 ? "" : ",").append(name.getText());
		}
		return sb.toString();
	}

	/** Waits for the screen to start the given screen (earlier starts, like sign-in's, are passed over). */
	static Intent started(Activity from, Class<?> screen) {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so earlier starts are read
			// and dropped on each poll until the wanted class comes up.
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null && next[0].getComponent().getClassName().equals(screen.getName());
		});
		return next[0];
	}

	@Test
	public void theFenceRowOfTheMoreMenuListsTheSelectedCollarsFences() {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rlFence);
		Intent list = started(more, GeofenceActivity.class);
		final GeofenceActivity screen = Robolectric.buildActivity(GeofenceActivity.class, list).setup().get();
		waitFor(() -> names(screen).equals("Home"));
	}

	@Test
	public void aLongPressAsksAndThenDeletesTheFence() {
		// The controller is built before sign-in and set up after it, so the list loads with
		// demo's selected collar.
		ActivityController<GeofenceActivity> list = Robolectric.buildActivity(GeofenceActivity.class);
		signIn("demo", "123456");
		final GeofenceActivity screen = list.setup().get();
		waitFor(() -> names(screen).equals("Home"));
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.geofence_delete), ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.btnOk).performClick();
		waitForToast(string(R.string.del_suc));
		// The row disappears as soon as the success toast shows.
		assertEquals("", names(screen));
		// Pause and resume reload the list, and the latest dialog right after is the loading one.
		// Once it closes, the list is still empty, which shows the delete reached the server.
		list.pause().resume();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("", names(screen));
	}
}
