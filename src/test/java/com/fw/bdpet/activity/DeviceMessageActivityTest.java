/*
 * Covers the alarm message screen for a collar: thirty rows a page, the next page on scroll,
 * refresh back to page one, delete by long press with a confirm dialog, a collar with no alarms,
 * and a refresh that races a page request. fromMore reaches the screen the way a user does,
 * through the More menu's row, and builds it from the intent that row starts; the other tests open
 * it directly. row renders a fresh adapter view at one position and reads one of its text views.
 */
package com.fw.bdpet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DeviceMessageActivityTest extends AppCase {

	private static ListView list(DeviceMessageActivity screen) {
		return (ListView) screen.findViewById(R.id.lv);
	}

	/** The text of a row's view (name, alarm) as the list draws it. */
	private static String row(ListView lv, int position, int viewId) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	private static DeviceMessageActivity fromMore() {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rlDeviceMsg);
		Intent next = shadowOf(more).getNextStartedActivity();
		return Robolectric.buildActivity(DeviceMessageActivity.class, next).setup().get();
	}

	@Test
	public void moreListsTheCollarsAlarmsThirtyAPageAndRefreshStartsAgain() {
		// 35 added alarms plus Rex's 3 seeded ones make 38: a full page of 30 and a second page of
		// 8.
		for (int i = 1; i <= 35; i++) server.addAlarm(1001, "Alarm " + i); // with Rex's 3: 38
		final ListView lv = list(fromMore());
		waitFor(() -> lv.getAdapter().getCount() == 30);
		assertEquals("Rex", row(lv, 0, R.id.tvName));
		// The list is newest first, so Alarm 35, added last, tops page one.
		assertEquals("Alarm 35", row(lv, 0, R.id.tvStatus));

		lv.smoothScrollToPosition(29); // to the end: the next page comes
		// The smooth scroll advances in steps on the main looper, so each poll moves time 100 ms
		// until the 8 remaining rows arrive.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return lv.getAdapter().getCount() == 38;
		});
		// Row 37 is the last of 38, the oldest seeded alarm.
		assertEquals("Entered geofence: Home", row(lv, 37, R.id.tvStatus)); // the oldest

		server.addAlarm(1001, "Alarm 36");
		click((DeviceMessageActivity) lv.getContext(), R.id.btnRight);
		// Refresh replaces rather than appends: the list is back to 30 rows with the newly added
		// Alarm 36 on top.
		waitFor(() -> lv.getAdapter().getCount() == 30 && "Alarm 36".equals(row(lv, 0, R.id.tvStatus)));
	}

	@Test
	public void aLongPressAsksThenDeletesThatAlarm() {
		final DeviceMessageActivity screen = open(DeviceMessageActivity.class);
		final ListView lv = list(screen);
		waitFor(() -> lv.getAdapter().getCount() == 3); // Rex: Left geofence, Low battery, Entered geofence

		// Position 1 is Low battery, the middle of Rex's three alarms.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.sure_to_delete), ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// Cancel closes the dialog and leaves all three rows in place.
		ask.findViewById(R.id.btnCancel).performClick();
		assertFalse(ask.isShowing());
		assertEquals(3, lv.getAdapter().getCount());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		// The earlier dialog reference is clicked, so the second long press is expected to show
		// that same dialog again.
		ask.findViewById(R.id.btnOk).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Low battery is gone, and the other two keep their order.
		assertEquals("Left geofence: Home", row(lv, 0, R.id.tvStatus));
		assertEquals("Entered geofence: Home", row(lv, 1, R.id.tvStatus));

		click(screen, R.id.btnRight); // gone on the server too
		waitFor(() -> lv.getAdapter().getCount() == 2 && "Entered geofence: Home".equals(row(lv, 1, R.id.tvStatus)));
	}

	@Test
	public void aCollarWithoutAlarmsShowsNoResults() {
		server.addCollar("demo", "Luna"); // 1004, no alarms
		// The deviceId extra picks the collar directly, here Luna's 1004, instead of the selected
		// one.
		Intent intent = new Intent().putExtra("deviceId", 1004);
		DeviceMessageActivity screen = open(DeviceMessageActivity.class, intent);
		waitForToast(string(R.string.no_result));
		assertEquals(0, list(screen).getAdapter().getCount());
	}

	@Test
	public void refreshWhileTheNextPageIsComingShowsPageOneOnly() {
		for (int i = 1; i <= 35; i++) server.addAlarm(1001, "Alarm " + i); // with Rex's 3: 38
		DeviceMessageActivity screen = open(DeviceMessageActivity.class);
		final ListView lv = list(screen);
		waitFor(() -> lv.getAdapter().getCount() == 30);
		// Row 29 is the last of page one, so reporting the list at rest there asks for page two.
		lv.setSelection(29);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // asks for page 2
		// Refresh is tapped before the page-two answer has been handled.
		click(screen, R.id.btnRight);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // both answered
		// Only page one remains: 30 rows headed by the newest alarm, so the late page two was not
		// appended.
		assertEquals(30, lv.getAdapter().getCount());
		assertEquals("Alarm 35", row(lv, 0, R.id.tvStatus));
	}
}
