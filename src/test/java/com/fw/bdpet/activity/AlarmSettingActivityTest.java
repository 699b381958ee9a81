/*
 * Tests the alarm screen's three boxes: alerts, sound and vibration. A box starts out showing the
 * flag stored in AppData. Each change is sent to the server and confirmed by a toast, and the
 * stored flag changes only when that save succeeds. A later sign-in replaces the stored flags with
 * the server's values.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.widget.CheckBox;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmSettingActivityTest extends AppCase {

	private static CheckBox box(AlarmSettingActivity screen, int id) {
		return (CheckBox) screen.findViewById(id);
	}

	/**
	 * This builds the screen without signing in, so it uses whatever account the test has already
	 * signed into.
	 */
	private static AlarmSettingActivity screen() {
		return Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
	}

	@Test
	public void settingsShowTheStoredFlagsAndAChangeIsSavedAndReadBackAtSignIn() {
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.llAlarm);
		// The click only records an intent. The test then builds the alarm screen from that
		// intent.
		Intent next = shadowOf(settings).getNextStartedActivity();
		AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class, next).setup().get();
		assertTrue(box(screen, R.id.cbEnable).isChecked()); // demo's flags: 1-1-1
		assertTrue(box(screen, R.id.cbSound).isChecked());
		assertTrue(box(screen, R.id.cbVir).isChecked());

		// Clicking the box unchecks sound; the save toast shows that the server accepted the
		// change.
		box(screen, R.id.cbSound).performClick();
		waitForToast(string(R.string.saveSucess));
		AppData data = AppData.GetInstance(screen);
		assertFalse(data.getAlertSound());
		assertTrue(data.getAlarmAlert());
		assertTrue(data.getAlertVibration());

		data.setAlertSound(true); // as on another phone: the server's flags count
		// Signing in again brings back the server's value. The sound flag was set back to true
		// locally, but it reads false here.
		signIn("demo", "123456");
		screen = screen();
		assertTrue(box(screen, R.id.cbEnable).isChecked());
		assertFalse(box(screen, R.id.cbSound).isChecked());
		assertTrue(box(screen, R.id.cbVir).isChecked());
	}

	@Test
	public void soundAndVibrationAreOffAndLockedWhileAlertsAreOff() {
		AlarmSettingActivity screen = open(AlarmSettingActivity.class);
		box(screen, R.id.cbEnable).performClick();
		assertFalse(box(screen, R.id.cbSound).isChecked());
		assertFalse(box(screen, R.id.cbSound).isEnabled());
		assertFalse(box(screen, R.id.cbVir).isChecked());
		assertFalse(box(screen, R.id.cbVir).isEnabled());
		waitFor(() -> ShadowToast.shownToastCount() == 3); // a save for each box that changed
		AppData data = AppData.GetInstance(screen);
		assertFalse(data.getAlarmAlert());
		assertFalse(data.getAlertSound());
		assertFalse(data.getAlertVibration());

		// The new screen reads the saved flags, so sound and vibration open unchecked and
		// disabled.
		screen = screen(); // opened again: still locked
		assertFalse(box(screen, R.id.cbSound).isEnabled());
		assertFalse(box(screen, R.id.cbVir).isEnabled());
		box(screen, R.id.cbEnable).performClick();
		assertTrue(box(screen, R.id.cbSound).isEnabled());
		assertTrue(box(screen, R.id.cbVir).isEnabled());
		// Re-enabling alerts waits for only one more toast: the save for the alerts box itself.
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		// data was fetched before the screen was reopened, and it still shows the newly saved
		// flag.
		assertTrue(data.getAlarmAlert());
	}

	@Test
	public void aSaveTheServerRefusesKeepsTheStoredFlags() {
		signIn("demo", "123456");
		// Saves now go out for id 99, which the server refuses.
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setUserId(99); // an account the server no longer has
		AlarmSettingActivity screen = screen();
		box(screen, R.id.cbSound).performClick();
		waitForToast(string(R.string.getdataerror));
		// The box was unchecked by the click, but the refused save leaves the stored sound flag
		// on.
		assertTrue(AppData.GetInstance(screen).getAlertSound());
	}
}
