/*
 * Covers the choice screen for a collar setting, opened with a "type" extra: "locate" for the
 * update rate or "language". choices builds a new screen and waits until it marks the collar's
 * current choice, so calling it again after a change shows what the server now holds. choose taps
 * a row.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.widget.ListView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class LocationUpdateActivityTest extends AppCase {

	/** Opens the screen for the type and waits until it marks the collar's current choice. */
	private static ListView choices(String type, final int current) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationUpdateActivity.class).putExtra("type", type);
		final ListView lv = (ListView) Robolectric.buildActivity(LocationUpdateActivity.class, intent).setup().get().findViewById(R.id.lv);
		// The current choice is marked only once the server answers, hence the wait on the checked
		// position.
		waitFor(() -> lv.getCheckedItemPosition() == current);
		return lv;
	}

	private static void choose(ListView lv, int position) {
		lv.performItemClick(null, position, position);
	}

	@Test
	public void aChosenRateOrLanguageReachesTheCollarAndIsMarkedOnReopening() {
		signIn("demo", "123456");
		ListView rates = choices("locate", 1); // Rex: every minute
		choose(rates, 3);
		waitForToast(string(R.string.commandsending));
		// Reopening shows that the choice reached the server, since position 3 is now marked.
		choices("locate", 3); // every 10 minutes

		ListView languages = choices("language", 0); // English
		choose(languages, 1);
		waitForToast(string(R.string.commandsending));
		choices("language", 1); // Deutsch
	}

	@Test
	public void aRefusedOrUnansweredChoiceLeavesTheCurrentOneMarked() {
		signIn("demo", "123456");
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(1003); // Max, offline
		final ListView rates = choices("locate", 1);
		choose(rates, 0);
		// The tapped row is marked at once, before any answer. Max is offline, so the answer
		// refuses the change and position 1 is marked again.
		assertEquals(0, rates.getCheckedItemPosition());
		waitForToast(string(R.string.device_offline));
		assertEquals(1, rates.getCheckedItemPosition());
		choices("locate", 1);

		// No answer at all: no message, and the current one is marked again.
		int toasts = ShadowToast.shownToastCount();
		// With the server stopped, the request gets no answer, and the screen falls back to the
		// current choice without a toast.
		server.stop();
		choose(rates, 2);
		waitFor(() -> rates.getCheckedItemPosition() == 1);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
