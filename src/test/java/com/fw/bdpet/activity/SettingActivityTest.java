package com.fw.bdpet.activity;

import android.app.Dialog;
import android.content.Intent;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppCase {

	/** Taps the row and returns the screen it started, with its "type" extra when it has one. */
	private static String opens(SettingActivity settings, int row) {
		click(settings, row);
		Intent next = shadowOf(settings).getNextStartedActivity();
		String type = next.getStringExtra("type");
		return next.getComponent().getShortClassName() + (type == null ? "" : " " + type);
	}

	@Test
	public void eachRowOpensItsScreen() {
		SettingActivity settings = open(SettingActivity.class);
		assertEquals(".activity.LocationUpdateActivity locate", opens(settings, R.id.llLocationUpdateRate));
		assertEquals(".activity.AlarmSettingActivity", opens(settings, R.id.llAlarm));
		assertEquals(".activity.CallDisplayActivity", opens(settings, R.id.llCallDisplay));
		assertEquals(".activity.WhiteListActivity", opens(settings, R.id.llWhiteList));
		assertEquals(".activity.LocationUpdateActivity language", opens(settings, R.id.llLanguage));
		assertEquals(".activity.PersonActivity", opens(settings, R.id.llAboutDevice));
		assertFalse(shown(settings, R.id.btnRight));
		click(settings, R.id.btnBack);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void shutDownAsksThenSendsPowerOffAndShowsTheAnswer() {
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.llShutDown);
		final Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btnCancel).performClick();
		assertFalse(ask.isShowing());

		// Cancel sent nothing: the collar is still on and takes the command.
		click(settings, R.id.llShutDown);
		ask.findViewById(R.id.btnOk).performClick();
		waitForToast(string(R.string.commandsending));
		assertFalse(ask.isShowing());

		// The collar is now off, so a second shutdown is refused with the offline message.
		click(settings, R.id.llShutDown);
		ask.findViewById(R.id.btnOk).performClick();
		waitForToast(string(R.string.device_offline));
		assertFalse(ask.isShowing());
	}
}
