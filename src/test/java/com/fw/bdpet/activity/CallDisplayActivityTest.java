/*
 * Tests the screen that edits the owner's name and number. A number that is already on the
 * whitelist is saved at once; the screen then toasts and closes. A new number first opens a
 * dialog. Its OK button opens WhiteListActivity with the number and the first free slot. Its
 * cancel button saves the number without adding it to the whitelist. The whitelist is read from
 * the private field bmd as five comma-separated slots; for the demo account these are
 * "4155550100,4155550122,,,".
 */
package com.fw.bdpet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.http.Http;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallDisplayActivityTest extends AppCase {

	/** Opens the screen and waits until it holds the owner's name and number and the whitelist. */
	private static ActivityController<CallDisplayActivity> loaded(final String name, final String number) {
		// Setup runs the screen through resume, but its data arrives later from the server, so the
		// helper waits for it.
		ActivityController<CallDisplayActivity> controller = Robolectric.buildActivity(CallDisplayActivity.class).setup();
		final CallDisplayActivity screen = controller.get();
		// bmd is read by reflection. While it is null, the whitelist has not arrived yet.
		waitFor(() -> text(screen, R.id.etName).equals(name) && text(screen, R.id.etNum).equals(number)
				&& ReflectionHelpers.getField(screen, "bmd") != null);
		return controller;
	}

	/** Saves and returns the whitelist dialog that a new number opens. */
	private static Dialog saveNewNumber(CallDisplayActivity screen, String number) {
		type(screen, R.id.etNum, number);
		click(screen, R.id.btnOk);
		// This must be the dialog opened by the save. Had the number been saved at once, no new
		// dialog would be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void aWhitelistedNumberIsSavedAtOnceAndShowsOnReopening() {
		signIn("demo", "123456");
		CallDisplayActivity screen = loaded("Alex Demo", "4155550100").get();
		type(screen, R.id.etName, "Sam Demo");
		// Only the name changes. The number 4155550100 is already whitelisted, so the save goes
		// through without the dialog.
		click(screen, R.id.btnOk);
		waitForToast(string(R.string.saveSucess));
		assertTrue(screen.isFinishing());
		// A fresh screen loads the owner from the server again, and it must show the new name.
		loaded("Sam Demo", "4155550100");
	}

	@Test
	public void anEmptyNameOrNumberShowsItsMessage() {
		signIn("demo", "123456");
		CallDisplayActivity screen = loaded("Alex Demo", "4155550100").get();
		// A single space counts as an empty number.
		type(screen, R.id.etNum, " ");
		click(screen, R.id.btnOk);
		waitForToast(string(R.string.please_input_number));
		type(screen, R.id.etName, "");
		click(screen, R.id.btnOk);
		// At this point the number is still " " and the name is empty. The name message is the one
		// shown, so the name is checked first.
		waitForToast(string(R.string.please_input_name));
		// Neither rejected save closes the screen.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aNewNumberIsWhitelistedInTheFirstFreeSlotThenSaved() {
		signIn("demo", "123456");
		ActivityController<CallDisplayActivity> controller = loaded("Alex Demo", "4155550100");
		CallDisplayActivity screen = controller.get();
		Dialog dialog = saveNewNumber(screen, "4155550177");
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WhiteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4155550177", next.getStringExtra("phone"));
		// The slots "4155550100,4155550122,,," have their first gap at the third place, which
		// gives position 3: positions count from 1.
		assertEquals(3, next.getIntExtra("position", 0));

		final WhiteListActivity whitelist = Robolectric.buildActivity(WhiteListActivity.class, next).setup().get();
		// The whitelist screen has put the new number into slot 3.
		waitFor(() -> WhiteListActivityTest.slots(whitelist).equals("4155550100,4155550122,4155550177,,"));
		click(whitelist, R.id.btnSave);
		waitFor(() -> whitelist.isFinishing());

		// Back on the screen, the number is now on the whitelist, so it is saved at once.
		controller.pause().resume();
		waitFor(() -> "4155550100,4155550122,4155550177,,".equals(ReflectionHelpers.getField(screen, "bmd")));
		// The new number is in bmd now, so the save goes through without the dialog.
		click(screen, R.id.btnOk);
		waitForToast(string(R.string.saveSucess));
		assertTrue(screen.isFinishing());
		loaded("Alex Demo", "4155550177");
	}

	@Test
	public void theFirstFreeSlotIsTheFirstGap() {
		signIn("demo", "123456");
		final AtomicBoolean sent = new AtomicBoolean();
		// The whitelist is rewritten with an empty second slot, so the first gap comes before any
		// trailing empty slots.
		Http.sendCommandByApp(RuntimeEnvironment.getApplication(), "0", "WHITELIST", "4155550100,,4155550122", r -> sent.set(true));
		waitFor(() -> sent.get());
		CallDisplayActivity screen = loaded("Alex Demo", "4155550100").get();
		saveNewNumber(screen, "4155550177").findViewById(R.id.btnOk).performClick();
		// The gap in the second place gives position 2.
		assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("position", 0));
	}

	@Test
	public void theDialogsBackSavesTheNumberWithoutWhitelisting() {
		signIn("demo", "123456");
		CallDisplayActivity screen = loaded("Alex Demo", "4155550100").get();
		// Starts recorded earlier are cleared, so the null check below can only pass if cancel
		// started no screen.
		shadowOf(screen).clearNextStartedActivities();
		Dialog dialog = saveNewNumber(screen, "4155550177");
		dialog.findViewById(R.id.btnCancel).performClick();
		waitForToast(string(R.string.saveSucess));
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		loaded("Alex Demo", "4155550177");
		// The whitelist still holds its original slots.
		WhiteListActivityTest.shows("4155550100,4155550122,,,");
	}
}
