/*
 * Drives the sign-in screen under Robolectric against the server field inherited from AppCase, and
 * checks where each outcome leads. signInScreen builds a fresh LoginActivity, fills the user and
 * password fields, sets the remember box and taps the login button. Each test then waits on the
 * activity or on a toast, and inspects the intents and services Robolectric recorded and the
 * values AppData holds afterwards. The last two tests follow the add-collar screen that an account
 * without collars reaches, and its logout dialog.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppCase {

	/**
	 * Each call builds a new activity through setup, so the fields start from whatever an earlier
	 * sign-in saved; the checkbox is set before the click so that the sign-in the click starts
	 * sees the chosen value.
	 */
	private LoginActivity signInScreen(String user, String pass, boolean remember) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUser, user);
		type(login, R.id.etPwd, pass);
		((CheckBox) login.findViewById(R.id.cbRem)).setChecked(remember);
		click(login, R.id.btnLogin);
		return login;
	}

	@Test
	public void signInOpensTheCollarListWithTheFirstCollarSelectedAndStartsAlerts() {
		final LoginActivity login = signInScreen("demo", "123456", true);
		waitFor(() -> login.isFinishing());
		// Finishing alone does not prove success: the test also requires the Alert service to have
		// been started and the collar list to be the next activity.
		assertEquals(Alert.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		// The demo account's first collar becomes the selected device.
		assertEquals("Rex", AppData.GetInstance(login).getSelectedDeviceName());

		// A second build of the screen shows that, with remember ticked, both credentials come
		// back prefilled.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.etUser)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.etPwd)).getText().toString());
	}

	@Test
	public void withoutRememberTheFieldsStayEmptyAtTheNextStart() {
		final LoginActivity login = signInScreen("demo", "123456", false);
		waitFor(() -> login.isFinishing());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.etUser)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.etPwd)).getText().toString());
	}

	@Test
	public void aHalfHourZoneWestOfGreenwichIsSentWithOneSign() {
		TimeZone given = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns")); // UTC-3:30, -2:30 in summer
		try {
			final LoginActivity login = signInScreen("demo", "123456", false);
			waitFor(() -> login.isFinishing());
			String gmt = AppData.GetInstance(login).getTimeZone(); // as the server took it at sign-in
			// The offset must carry a single leading minus on the hours only: -3:30 in winter or
			// -2:30 in summer; a value such as -3:-30 fails the pattern.
			assertTrue(gmt, gmt.matches("-[23]:30"));
		} finally {
			// Restoring the default in finally keeps the changed zone out of later tests, even
			// when the assertion fails.
			TimeZone.setDefault(given);
		}
	}

	@Test
	public void aWrongPasswordShowsTheMessageAndStays() {
		LoginActivity login = signInScreen("demo", "wrong", true);
		// The error arrives as a toast; the screen must then stay open and start nothing.
		waitForToast(string(R.string.username_or_password_error));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldSendsNothing() throws Exception {
		LoginActivity login = signInScreen("demo", "", true);
		// With nothing to wait on, the test sleeps briefly and drains the main looper so that any
		// posted result has run; no toast and no finish mean the empty password led to neither an
		// error nor a sign-in.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anAccountWithNoCollarOpensAddCollarUntilOneIsThere() {
		// The empty account has no collars, so sign-in leads to AddCollarActivity rather than the
		// list.
		final LoginActivity login = signInScreen("empty", "123456", false);
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AddCollarActivity.class.getName(), next.getComponent().getClassName());

		final AddCollarActivity add = Robolectric.buildActivity(AddCollarActivity.class, next).setup().get();
		// Showing all collars while the account has none gives the no-collar tip and keeps the
		// screen open.
		click(add, R.id.btnShowAll);
		waitForToast(string(R.string.noCollarTip));
		// The add button hands off to a view intent outside the app.
		click(add, R.id.btnAdd);
		assertEquals(Intent.ACTION_VIEW, shadowOf(add).getNextStartedActivity().getAction());

		// Once the server has a collar for the account, the same button finishes the screen, opens
		// the list and selects the new collar.
		server.addCollar("empty", "Luna");
		click(add, R.id.btnShowAll);
		waitFor(() -> add.isFinishing());
		assertEquals(DeviceListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Luna", AppData.GetInstance(add).getSelectedDeviceName());
	}

	@Test
	public void logoutFromAddCollarAsksThenReturnsToSignIn() {
		// Built without signing in; only the logout path is exercised.
		AddCollarActivity add = Robolectric.buildActivity(AddCollarActivity.class).setup().get();
		click(add, R.id.btnLogout);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming must start sign-in, stop the Alert service and finish the screen; the looper
		// is drained so posted work runs before these checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(add.isFinishing());
	}
}
