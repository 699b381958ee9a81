/*
 * Covers the collar list screen that sign-in opens: rows with their state and colour, the tab
 * filters, refresh, selecting a collar, the show-all and add-new links, and leaving by back.
 * openList signs in as demo, takes the intent the sign-in screen started and builds the list from
 * it, then waits for the three demo collars. rows renders each adapter row as "name|state|colour",
 * and names keeps only the part before the first bar. The double-back test sleeps on the real
 * clock because the screen times presses by wall clock. A list opened with the "back" extra leaves
 * at once, and an account with no collars is sent back to sign-in.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListActivityTest extends AppCase {

	/** Signs in as demo and opens the collar list the sign-in screen starts, once its rows are there. */
	private DeviceListActivity openList() {
		// signIn returns the sign-in activity; its next started activity is checked to be the list
		// before it is used.
		Intent next = shadowOf(signIn("demo", "123456")).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		final DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
		// Rows come from the server asynchronously, so the list is returned only once all three
		// demo collars are shown.
		waitFor(() -> rows(list).size() == 3);
		return list;
	}

	/** The rows as shown: "name|state label|green or grey". */
	private static List<String> rows(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView status = (TextView) row.findViewById(R.id.devicelist_item_textView_status);
			out.add(((TextView) row.findViewById(R.id.devicelist_item_textView_name)).getText() + "|"
					+ status.getText().toString().trim() + "|" + (status.getCurrentTextColor() == Color.GREEN ? "green" : "grey"));
		}
		return out;
	}

	private static String names(Activity list) {
		List<String> out = new ArrayList<>();
		for (String row : rows(list)) {
			// Cuts each row at its first bar, so "Rex|Moving|green" gives "Rex".
			out.add(row.substring(0, row.indexOf('|')));
		}
		return out.toString();
	}

	/** A press of the device's back key, as the system delivers it. */
	@Test
	public void theListShowsTheCollarsAndTheTabsFilterThem() {
		DeviceListActivity list = openList();
		// Rex (Moving) and Bella (Stationary) are online and shown green; Max is offline and shown
		// grey.
		assertEquals("[Rex|Moving|green, Bella|Stationary|green, Max|Offline|grey]", rows(list).toString());

		click(list, R.id.btnOnline);
		assertEquals("[Rex, Bella]", names(list));
		click(list, R.id.btnOffline);
		assertEquals("[Max]", names(list));
		// Show-all is visible on the offline and all tabs and hidden on the inactive tab, which
		// has no rows.
		assertTrue(shown(list, R.id.btnShowAll));
		click(list, R.id.btnInactive);
		assertEquals("[]", names(list));
		assertFalse(shown(list, R.id.btnShowAll));
		click(list, R.id.btnAll);
		assertEquals("[Rex, Bella, Max]", names(list));
		assertTrue(shown(list, R.id.btnShowAll));
	}

	@Test
	public void refreshAsksTheServerAgainAndKeepsTheTab() {
		final DeviceListActivity list = openList();
		click(list, R.id.btnOnline);
		// Luna exists only on the server, so it can appear only after refresh asks again. It shows
		// under the online tab, which shows refresh keeps that tab.
		server.addCollar("demo", "Luna");
		click(list, R.id.btnRight);
		waitFor(() -> names(list).equals("[Rex, Bella, Luna]"));
	}

	@Test
	public void tappingACollarSelectsItAndOpensTheTrackingScreenInItsPlace() {
		DeviceListActivity list = openList();
		click(list, R.id.btnOnline);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// On the online tab, position 1 is Bella, so the stored selection must be Bella's: id
		// 1002, model 167 and her phone number.
		lv.performItemClick(null, 1, 1);

		AppData data = AppData.GetInstance(list);
		assertEquals(1002, data.getSelectedDevice());
		assertEquals("Bella", data.getSelectedDeviceName());
		assertEquals(167, data.getSelectedDeviceModel());
		assertEquals("4155550112", data.getPhoneNumber());
		assertEquals(WMainG.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The list finishes as the tracking screen starts, so it is replaced rather than stacked.
		assertTrue(list.isFinishing());
	}

	@Test
	public void showAllOpensTheCollarMapAndAddNewOpensTheVendorLink() {
		DeviceListActivity list = openList();
		click(list, R.id.btnShowAll);
		assertEquals(MonitoringG.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		click(list, R.id.btnAddNew);
		Intent link = shadowOf(list).getNextStartedActivity();
		// Add-new fires an ACTION_VIEW intent for an http link, and the list stays open.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http", link.getData().getScheme());
		assertFalse(list.isFinishing());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsStopAlertsAndLeave() throws Exception {
		DeviceListActivity list = openList();
		pressBack(list);
		assertEquals(string(R.string.sure_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		Thread.sleep(2100); // the screen reads the wall clock
		ShadowToast.reset();
		pressBack(list);
		assertEquals("a press after more than 2 s only asks again", string(R.string.sure_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		// This press comes within two seconds of the previous one, so the list finishes and the
		// Alert service is stopped.
		pressBack(list);
		assertTrue(list.isFinishing());
		assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void openedWithItsBackButtonTheListLeavesAtOnceAndAlertsGoOn() {
		signIn("demo", "123456");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("back", 1)).setup().get();
		// With extra back=1 the screen shows its own back button. Back then leaves at once, with
		// no exit toast and no stopped service.
		assertTrue(shown(list, R.id.btnBack));
		pressBack(list);
		assertTrue(list.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

		DeviceListActivity again = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("back", 1)).setup().get();
		// The on-screen back button finishes the list the same way.
		click(again, R.id.btnBack);
		assertTrue(again.isFinishing());
	}

	@Test
	public void whenTheServerListsNoCollarTheListSignsOut() {
		signIn("empty", "123456");
		final DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// The finish follows the server's answer, hence the wait. The screen then starts sign-in,
		// stops Alert and kills its own process, which ShadowProcess records.
		waitFor(() -> list.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
