/*
 * Drives the command log screen against the test server, signed in as demo with collar Rex
 * selected. send queues commands through the app's own HTTP call and returns only after every
 * callback has fired, so the server's log grows by a known count before the screen opens. row
 * renders one adapter row as "name, reply, state" text. scrollToEnd reports the list coming to
 * rest on its last row, which is what triggers the next page. The tests cover thirty-row paging,
 * the next page at the end, refresh back to page one, an empty log, and two refresh taps made
 * before either answer arrives.
 */
package com.fw.bdpet.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommandActivityTest extends AppCase {

	/** Sends the command to the selected collar n times through the app's call, waiting for the answers. */
	private static void send(int n, String type, String param) {
		// The counter counts answers, not sends, so the wait ends only when the server has replied
		// to all n; for example, send(29, ...) returns after the 29th callback.
		final AtomicInteger answers = new AtomicInteger();
		for (int i = 0; i < n; i++) {
			Http.sendCommandByApp(RuntimeEnvironment.getApplication(), "0", type, param, r -> answers.incrementAndGet());
		}
		waitFor(() -> answers.get() == n);
	}

	/** A row's name, reply, state. */
	private static String row(ListView lv, int i) {
		// Passing null as the recycled view builds a fresh row, so the text reflects the adapter's
		// current data.
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.tvName)).getText() + ", " + ((TextView) v.findViewById(R.id.tvCommand)).getText()
				+ ", " + ((TextView) v.findViewById(R.id.tvStatus)).getText();
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(ListView lv) {
		// Selecting the last row only moves the list. The listener is then called by hand with
		// SCROLL_STATE_IDLE after 100 ms of looper time, to stand for the scroll coming to rest.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void theLogShowsThirtyAPageTheNextAtTheEndAndRefreshesFromPageOne() {
		signIn("demo", "123456");
		// 29 new entries plus Rex's 2 make 31, one more than a page, so page two holds exactly one
		// row.
		send(29, "CR", ""); // Rex has 2 in its log: 31 now
		CommandActivity screen = Robolectric.buildActivity(CommandActivity.class).setup().get();
		final ListView lv = (ListView) screen.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter().getCount() == 30);
		// Row 0 is the newest entry, the last "CR" just sent.
		assertEquals("Locate now, Position updated, " + string(R.string.commandsendsuccess), row(lv, 0));

		scrollToEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 31);
		// Index 30 is the 31st and oldest entry, one of Rex's two seeded ones.
		assertEquals("Location update rate, Location update every 60 s, " + string(R.string.commandsendsuccess), row(lv, 30));

		send(1, "UPLOAD", "600");
		click(screen, R.id.btnRight);
		// The count falls back to 30 rather than growing to 32, so refresh replaces the list with
		// page one, now headed by the UPLOAD 600 just sent.
		waitFor(() -> lv.getAdapter().getCount() == 30 && row(lv, 0).startsWith("Location update rate, Location update every 600 s"));

		click(screen, R.id.button_send);
		assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyLogShowsNoResults() {
		signIn("demo", "123456");
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(1002); // Bella
		Robolectric.buildActivity(CommandActivity.class).setup();
		waitForToast(string(R.string.no_result));
	}

	@Test
	public void twoQuickRefreshesShowTheLogOnce() {
		CommandActivity screen = open(CommandActivity.class);
		final ListView lv = (ListView) screen.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter().getCount() == 2); // Rex's log
		View refresh = screen.findViewById(R.id.btnRight);
		// If both answers were appended, the count would be 4; the assertion below expects Rex's
		// 2.
		screen.onViewClicked(refresh); // what each tap calls; no answer comes in between
		screen.onViewClicked(refresh);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // both answered
		assertEquals(2, lv.getAdapter().getCount());
	}
}
