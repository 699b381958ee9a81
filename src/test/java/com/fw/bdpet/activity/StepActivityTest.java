/*
 * Drives the step-history screen against the app's test data. Opened from the More menu, it lists
 * the last seven days newest first. The right-hand button opens a date-range picker, and a pick, a
 * cancel or a back press decides what the list holds. Each bar's fill is read back from what the
 * row's progress bar draws on a shadow canvas. The picker is looked up by its "Select Date"
 * fragment tag, which shows whether it was removed after a cancel or restored after a recreate.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.text.SimpleDateFormat;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy graphics mode matters because filled() extracts a ShadowLegacyCanvas, the canvas shadow
 * this mode uses to record draw calls.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StepActivityTest extends AppCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The share of a row's step bar that is filled, as drawn: the filled part over the track. */
	private static float filled(View row) {
		View bar = row.findViewById(R.id.pb3);
		Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// The first round rect drawn is taken as the track and the second as the fill, so the
		// result is fill width over track width; with a 9876-step maximum, a 4213-step row gives
		// about 0.43.
		ShadowCanvas.RoundRectPaintHistoryEvent track = drawn.getDrawnRoundRect(0);
		ShadowCanvas.RoundRectPaintHistoryEvent fill = drawn.getDrawnRoundRect(1);
		return (fill.right - fill.left) / (track.right - track.left);
	}

	@Test
	public void theLastSevenDaysFromTheMoreMenuThenAPickedRange() {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rlDeviceStep);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(StepActivity.class.getName(), next.getComponent().getClassName());
		StepActivity steps = Robolectric.buildActivity(StepActivity.class, next).setup().get();
		final ListView list = (ListView) steps.findViewById(R.id.lv);
		// The first query fills seven rows: today and the six days before it.
		waitFor(() -> list.getAdapter().getCount() == 7);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bars fill in 0.8 s

		// Rex, newest first: 4213 today, 6520, 8104, 2350, 7012, 9876 (the most), 3890; six rows fit
		SimpleDateFormat monthDay = new SimpleDateFormat("MM/dd");
		assertEquals("Today", text(list.getChildAt(0), R.id.tvDate));
		assertEquals("4213", text(list.getChildAt(0), R.id.tvStep));
		assertEquals(monthDay.format(DateUtil.getIDayDate("", -1)), text(list.getChildAt(1), R.id.tvDate));
		assertEquals("6520", text(list.getChildAt(1), R.id.tvStep));
		// Row 5 holds 9876, the largest of the week, so its bar is full; row 0's 4213 is drawn at
		// 4213/9876, about 0.43 of the track.
		assertEquals(1f, filled(list.getChildAt(5)), 0.01f);
		assertEquals(4213f / 9876, filled(list.getChildAt(0)), 0.01f);

		// The range runs from nine days ago to eight days ago; the start and end labels then show
		// those days as MM/dd/yyyy, and the list holds one row per day, two in all.
		HistoryActivityTest.pickRange(steps, R.id.btnRight, DateUtil.getIDay("", -9), DateUtil.getIDay("", -8));
		SimpleDateFormat us = new SimpleDateFormat("MM/dd/yyyy");
		assertEquals(us.format(DateUtil.getIDayDate("", -9)), ((TextView) steps.findViewById(R.id.tvStartTime)).getText().toString());
		assertEquals(us.format(DateUtil.getIDayDate("", -8)), ((TextView) steps.findViewById(R.id.tvEndTime)).getText().toString());
		// Both the adapter count and the child count are awaited so the new rows are laid out
		// before their text is read.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("8840", text(list.getChildAt(0), R.id.tvStep));
		assertEquals("6120", text(list.getChildAt(1), R.id.tvStep));
	}

	@Test
	public void cancelKeepsTheWeekAndARangeWithoutStepsEmptiesTheListWithNoData() {
		StepActivity steps = open(StepActivity.class);
		final ListView list = (ListView) steps.findViewById(R.id.lv);
		waitFor(() -> list.getAdapter().getCount() == 7);

		click(steps, R.id.btnRight);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel must remove the tagged picker fragment and leave the seven-day list untouched.
		assertNull(steps.getSupportFragmentManager().findFragmentByTag("Select Date"));
		assertEquals(7, list.getAdapter().getCount());

		// The test data has no steps sixty to fifty-eight days back, so the screen shows the
		// no-data toast and empties the list instead of keeping the week.
		HistoryActivityTest.pickRange(steps, R.id.btnRight, DateUtil.getIDay("", -60), DateUtil.getIDay("", -58));
		waitForToast(string(R.string.no_data));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void thePickerCancelledWithBackOpensAgainAtTheNextTap() {
		StepActivity steps = open(StepActivity.class);
		click(steps, R.id.btnRight);
		// Back dismisses the dialog without using its cancel button; the fragment must still be
		// removed so the next tap can add and show a fresh picker.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(steps.getSupportFragmentManager().findFragmentByTag("Select Date"));
		click(steps, R.id.btnRight);
		DialogFragment picker = (DialogFragment) steps.getSupportFragmentManager().findFragmentByTag("Select Date");
		assertTrue(picker.getDialog().isShowing());
	}

	@Test
	public void theOpenPickerIsShownAgainWhenTheScreenIsRecreated() {
		signIn("demo", "123456");
		// The activity is built with a controller the test keeps, so it can be recreated; the
		// fragment manager then restores the tagged picker, and its dialog must be showing again.
		ActivityController<StepActivity> screen = Robolectric.buildActivity(StepActivity.class).setup();
		click(screen.get(), R.id.btnRight);
		screen.recreate(); // e.g. the device turned
		DialogFragment picker = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Select Date");
		assertTrue(picker.getDialog().isShowing());
	}
}
