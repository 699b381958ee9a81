/*
 * Checks the menu reached from the tracking screen's more control: where each row leads, the
 * instructions page and the logout flow. tracking signs in and waits until AppData holds an
 * instructions address, which comes with the collar status. more taps the control, asserts that
 * MoreActivity was started and builds it from that intent, and tap returns whatever a row started,
 * or null if nothing was.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreActivityTest extends AppCase {

	/** Signs in, opens the tracking screen and, once it has the collar's status, its more menu. */
	private WMainG tracking() {
		signIn("demo", "123456");
		final WMainG main = Robolectric.buildActivity(WMainG.class).setup().get();
		// Without this wait the instructions row would have no address and would open nothing, as
		// the third test shows.
		waitFor(() -> !TextUtils.isEmpty(AppData.GetInstance(main).getInstructionsUrl()));
		return main;
	}

	private static MoreActivity more(Activity from) {
		click(from, R.id.llMore);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
		// Building from the recorded intent gives the menu whatever extras the tracking screen put
		// in it.
		return Robolectric.buildActivity(MoreActivity.class, next).setup().get();
	}

	/** Taps a row and returns what it started. */
	private static Intent tap(Activity menu, int row) {
		click(menu, row);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap reads only
		// what its own row started.
		return shadowOf(menu).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void everyRowOpensItsScreenOrLinkAndBackClosesTheMenu() {
		MoreActivity menu = more(tracking());
		assertEquals(MileReportActivity.class.getName(), screen(tap(menu, R.id.rlMiles)));
		assertEquals(StepActivity.class.getName(), screen(tap(menu, R.id.rlDeviceStep)));
		assertEquals(GeofenceActivity.class.getName(), screen(tap(menu, R.id.rlFence)));
		assertEquals(DeviceMessageActivity.class.getName(), screen(tap(menu, R.id.rlDeviceMsg)));
		assertEquals(SettingActivity.class.getName(), screen(tap(menu, R.id.rlSetting)));

		Intent list = tap(menu, R.id.rlDeviceList);
		assertEquals(DeviceListActivity.class.getName(), screen(list));
		// Opened from the menu, the collar list shows a back button.
		assertTrue(shown(Robolectric.buildActivity(DeviceListActivity.class, list).setup().get(), R.id.btnBack));

		Intent faq = tap(menu, R.id.rlFAQ);
		// The FAQ and troubleshooting rows leave the app as view intents for fixed web addresses.
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals(Uri.parse("https://petsupport.example/faq/"), faq.getData());
		Intent trouble = tap(menu, R.id.rlTrouble);
		assertEquals(Intent.ACTION_VIEW, trouble.getAction());
		assertEquals(Uri.parse("https://petsupport.example/troubleshooting/"), trouble.getData());

		click(menu, R.id.btnBack);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void instructionsShowThePageTheCollarStatusGaveUnderItsTitle() {
		MoreActivity menu = more(tracking());
		Intent page = tap(menu, R.id.rlInstructions);
		assertEquals(WebActivity.class.getName(), screen(page));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		assertEquals(string(R.string.instructions), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		// The page is the address the collar status delivered, served by the local test server.
		assertEquals("http://127.0.0.1:18080/files/instructions.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		click(web, R.id.btnBack);
		assertTrue(web.isFinishing());
	}

	@Test
	public void withoutAnInstructionsAddressTheRowOpensNothing() {
		MoreActivity menu = open(MoreActivity.class);
		// Opened without sign-in, so no instructions address exists; clearing earlier starts makes
		// a null mean the row itself started nothing.
		shadowOf(menu).clearNextStartedActivities();
		assertNull(tap(menu, R.id.rlInstructions));
	}

	@Test
	public void logoutAsksThenStopsAlertsClosesTheOpenScreensAndOpensSignIn() {
		WMainG main = tracking();
		MoreActivity menu = more(main);
		// Cleared so the later check sees only what the logout starts.
		shadowOf(menu).clearNextStartedActivities();
		click(menu, R.id.btn_logout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.sure_to_logout), shadowOf(ask).getMessage().toString());
		// Before confirmation nothing closes and nothing is started.
		assertFalse(main.isFinishing() || menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posted; then the Alert service must be stopped,
		// both screens finishing and sign-in started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(menu).getNextStartedActivity()));
		assertTrue(menu.isFinishing());
	}
}
