/*
 * Tests the white-list screen, run under Robolectric after sign-in. Each test opens the screen,
 * waits until its number fields show the list the server holds, edits one field and taps save. The
 * first test expects the sending toast and the screen to close, and a fresh screen then shows the
 * edit. The second expects the invalid-command toast and the screen to stay open, and a fresh
 * screen then shows the list unchanged.
 */
package com.fw.bdpet.activity;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WhiteListActivityTest extends AppCase {

	/** The slots' numbers joined by commas, once the list has been read. */
	static String slots(WhiteListActivity screen) {
		// Every child of llSlots is cast to EditText. An empty field adds nothing between its
		// commas, so five slots holding two numbers read as those two numbers followed by three
		// commas.
		LinearLayout ll = (LinearLayout) screen.findViewById(R.id.llSlots);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((EditText) ll.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	static WhiteListActivity shows(final String numbers) {
		final WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
		// Waits instead of checking once, since the fields may be filled after setup returns; the
		// lambda rereads them on each check.
		waitFor(() -> slots(screen).equals(numbers));
		return screen;
	}

	/**
	 * The slot counts from 1, so slot 3 is child index 2.
	 */
	private static void edit(WhiteListActivity screen, int slot, String number) {
		((EditText) ((LinearLayout) screen.findViewById(R.id.llSlots)).getChildAt(slot - 1)).setText(number);
	}

	@Test
	public void anEditedNumberIsSavedAndShowsOnReopening() {
		signIn("demo", "123456");
		final WhiteListActivity screen = shows("4155550100,4155550122,,,");
		edit(screen, 3, "4155550133");
		click(screen, R.id.btnSave);
		waitForToast(string(R.string.commandsending));
		assertTrue(screen.isFinishing());
		shows("4155550100,4155550122,4155550133,,");
	}

	@Test
	public void aRefusedListShowsItsMessageAndStaysOpen() {
		signIn("demo", "123456");
		WhiteListActivity screen = shows("4155550100,4155550122,,,");
		edit(screen, 1, "not a number");
		click(screen, R.id.btnSave);
		waitForToast(string(R.string.command_invalid));
		assertFalse(screen.isFinishing());
		shows("4155550100,4155550122,,,");
	}
}
