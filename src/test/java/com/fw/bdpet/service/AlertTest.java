/*
 * Tests the Alert polling service against the server that AppCase provides. Once started after
 * sign-in, the service must post notifications only for alarms and collar voice messages added
 * after it began. A tap on an alarm notification opens the message list of that alarm's own
 * collar, and a voice notification opens the voice screen. Destroying the service clears its
 * notifications. An unknown stored user id makes it start sign-in and stop itself. The @After step
 * destroys any service a test leaves running.
 */
package com.fw.bdpet.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.activity.DeviceMessageActivity;
import com.fw.bdpet.activity.LoginActivity;
import com.fw.bdpet.activity.VoiceMsgActivity;
import com.fw.bdpet.util.AppData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertTest extends AppCase {
	private ServiceController<Alert> alert;

	/**
	 * JUnit runs this after each test, even a failing one, so a live service cannot keep posting
	 * into the next test.
	 */
	@After
	public void stopAlert() {
		if (alert != null) alert.destroy(); // ends its polling thread
	}

	private List<Notification> notifications() {
		// Reads what Robolectric's shadow NotificationManager holds at the moment of the call.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	private static Intent opens(Notification n) {
		// This is the Intent the notification's PendingIntent was built from. It names the
		// activity a tap would open and carries its extras.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Proves that nothing happens: keeps the main looper running for ms on the real clock. */
	private static void idleFor(long ms) throws InterruptedException {
		// Uses the wall clock, not the looper's clock, so the polling thread gets real time to
		// work. Idling the main looper every 20 ms lets work posted to it run in the meantime.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void onlyAlarmsAndVoicesReportedAfterStartNotifyAndTappingTheAlarmListsIt() throws Exception {
		signIn("demo", "123456");
		alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1);
		idleFor(13000); // two polls: the seed's alarms and collar voices were already waiting
		assertTrue(notifications().isEmpty());

		server.addAlarm(1002, "Left geofence: Park");
		server.addCollarVoice(1001);
		// The two may arrive in either order, so the loop below tells them apart by the activity
		// each opens, not by position.
		waitFor(() -> notifications().size() == 2);
		Notification alarm = null, voice = null;
		for (Notification n : notifications()) {
			if (opens(n).getComponent().getClassName().equals(DeviceMessageActivity.class.getName())) alarm = n;
			if (opens(n).getComponent().getClassName().equals(VoiceMsgActivity.class.getName())) voice = n;
		}
		assertEquals("Rex", voice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(string(R.string.voice), voice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1001, opens(voice).getIntExtra("deviceId", 0));
		assertEquals("Bella", alarm.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1002, opens(alarm).getIntExtra("deviceId", 0));

		final DeviceMessageActivity list = Robolectric.buildActivity(DeviceMessageActivity.class, opens(alarm)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter().getCount() == 2); // Bella's seed alarm and the new one
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Left geofence: Park", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
		// The notification text is the row's send time, a space, then the alarm message.
		assertEquals(((TextView) row.findViewById(R.id.tvSendTime)).getText() + " Left geofence: Park",
				alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Clearing the field keeps the @After step from destroying the service a second time.
		alert.destroy();
		alert = null;
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void eachAlarmNotificationOpensTheMessagesOfItsOwnCollar() throws Exception {
		signIn("demo", "123456");
		alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1);
		idleFor(3000); // the first poll only marks the alarms already waiting
		server.addAlarm(1002, "Left geofence: Park");
		// Each alarm is added only after the previous one has shown, so the two are seen by
		// different polls.
		waitFor(() -> notifications().size() == 1);
		server.addAlarm(1001, "Left geofence: Home");
		waitFor(() -> notifications().size() == 2);
		for (Notification n : notifications()) {
			// The title decides which collar id the intent must carry, so both notifications are
			// checked without knowing their order.
			int collar = "Rex".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? 1001 : 1002;
			assertEquals(collar, opens(n).getIntExtra("deviceId", 0));
		}
	}

	@Test
	public void anAccountTheServerDoesNotKnowOpensSignInAndStops() {
		Context app = RuntimeEnvironment.getApplication();
		// There is no signIn here. Alarm alerts and a user id are written straight into AppData,
		// so the service starts with an account the server does not have.
		AppData.GetInstance(app).setAlarmAlert(true);
		AppData.GetInstance(app).setUserId(99); // kept from an account the server no longer has
		alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(alert.get()).isStoppedBySelf());
		Intent next = shadowOf(alert.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A service is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
