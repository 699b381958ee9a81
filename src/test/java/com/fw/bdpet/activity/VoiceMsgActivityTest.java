/*
 * Exercises one collar's chat screen against a local tracking server. A page of 30 messages loads
 * with the oldest at the top, and pulling down prepends older pages. Text, voice recordings and
 * cropped pictures are sent and must come back after the screen is reopened. The selected collar's
 * id, name and model are written to AppData before each screen is built. The model decides the
 * input controls: the tests expect a text box for 165, a hold-to-record button for 0 and a
 * record-command button for 167. Every controller is kept in opened so reopen() and the @After
 * hook can destroy any live screen.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.adapter.ChatMsgAdapter;
import com.fw.bdpet.model.ChatMsgEntity;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.MListView;
import com.fw.bdpet.util.ThreeBtnDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import trackingserver.TrackingServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceMsgActivityTest extends AppCase {

	/**
	 * Every chat controller built by a test, so each test ends with no live chat screen.
	 */
	private final List<ActivityController<VoiceMsgActivity>> opened = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<VoiceMsgActivity> c : opened) {
			// Screens that are already destroyed are skipped, since some tests destroy their own
			// controller.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}

	/** Signs in as demo, selects the collar as the collar list does and opens its chat. */
	private VoiceMsgActivity openChat(int collar, String name, int model) {
		signIn("demo", "123456");
		AppData data = AppData.GetInstance(RuntimeEnvironment.getApplication());
		// This is what the collar list stores on a tap: id, name and model, which the screen reads
		// when it is created.
		data.setSelectedDevice(collar);
		data.setSelectedDeviceName(name);
		data.setSelectedDeviceModel(model);
		return reopen();
	}

	/** Closes the chat that is open (if any) and opens it again; waits for its first page. */
	private VoiceMsgActivity reopen() {
		for (ActivityController<VoiceMsgActivity> c : opened) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		// Clearing toasts lets the wait below tell this screen's no-result toast apart from one
		// left by an earlier screen.
		ShadowToast.reset();
		ActivityController<VoiceMsgActivity> c = Robolectric.buildActivity(VoiceMsgActivity.class).setup();
		opened.add(c);
		final VoiceMsgActivity a = c.get();
		// Returns once the first page has rows or, for an empty chat, once a toast has appeared.
		waitFor(() -> items(a).size() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	private static MListView list(Activity a) {
		return (MListView) a.findViewById(R.id.listview);
	}

	private static List<ChatMsgEntity> items(Activity a) {
		MListView l = list(a);
		List<ChatMsgEntity> out = new ArrayList<>();
		// Positions below getHeaderViewsCount() belong to the list's header views, so message
		// items start after them.
		for (int i = l.getHeaderViewsCount(); i < l.getCount(); i++) out.add((ChatMsgEntity) l.getItemAtPosition(i));
		return out;
	}

	private static ChatMsgEntity last(Activity a) {
		List<ChatMsgEntity> all = items(a);
		// Throws IndexOutOfBoundsException on an empty list, so call it only once at least one
		// message is expected.
		return all.get(all.size() - 1);
	}

	/** The row on screen that shows item i (scrolled into view). */
	private static View row(Activity a, int i) {
		MListView l = list(a);
		int pos = i + l.getHeaderViewsCount();
		// setSelection scrolls the item into view and idling lays it out; the child index is the
		// list position minus the first visible position, because only visible rows are children.
		l.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** The list is scrolled to its top, then a finger pulls it down by 100 dp and lets go. */
	private static void pullDown(Activity a) {
		MListView l = list(a);
		// Scrolls up half a screen at a time until position 0 is first and its top is not cut off,
		// so the gesture starts with the list at its very top.
		while (l.getFirstVisiblePosition() > 0 || l.getChildAt(0).getTop() < 0) {
			l.scrollListBy(-l.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pull is 100 dp in pixels; at density 1.5 that is 150 px, moved from y = 20 in two
		// equal steps before the finger lifts.
		float pull = 100 * a.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 20 + pull / 2, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 20 + pull, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 20 + pull, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies 4 KB at a time until read() stops returning data.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	private static void writePng(File f, int w, int h) throws Exception {
		// A blank RGB image of the given size is enough, because the tests only compare dimensions
		// after the upload.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	private static void assertOldestFirst(List<ChatMsgEntity> items) {
		for (int i = 1; i < items.size(); i++) {
			// Equal dates are allowed, and the failure message names both dates when two
			// neighbours are out of order.
			assertTrue(items.get(i - 1).getDate() + " before " + items.get(i).getDate(),
					items.get(i - 1).getDate().compareTo(items.get(i).getDate()) <= 0);
		}
	}

	@Test
	public void showsPageOneOldestAtTopAndPullingDownLoadsTheOlderPage() {
		final VoiceMsgActivity a = openChat(1001, "Rex", 0);
		assertEquals("Rex", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		List<ChatMsgEntity> page1 = items(a);
		// The first page holds 30 messages in ascending date order.
		assertEquals(30, page1.size());
		assertOldestFirst(page1);
		// the newest item, the collar's last voice message, is at the bottom
		assertEquals("1", last(a).getType());
		assertFalse(last(a).isFromMe());

		pullDown(a);
		// The older page adds eight messages at the top, so the first page now sits unchanged at
		// indices 8 to 37.
		waitFor(() -> items(a).size() == 38);
		assertOldestFirst(items(a));
		assertEquals(page1, items(a).subList(8, 38));

		// With nothing older left, a pull shows the no-result toast and keeps all 38 items.
		pullDown(a);
		waitForToast(string(R.string.no_result));
		assertEquals(38, items(a).size());
	}

	@Test
	public void leavingWithBackBeforeTheFirstPageArrivesDoesNotCrash() {
		signIn("demo", "123456");
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(1001);
		// Nothing idles the main looper until the screen is gone, so the page's answer comes after.
		ActivityController<VoiceMsgActivity> c = Robolectric.buildActivity(VoiceMsgActivity.class).create().start().resume();
		opened.add(c);
		VoiceMsgActivity a = c.get();
		final MListView l = list(a);
		a.onBackPressed(); // what the back key calls; the window is not attached, so keys and clicks can't reach it
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		// The page's answer still reaches the adapter after destroy; the test passes if that late
		// update does not throw.
		waitFor(() -> l.getAdapter().getCount() > l.getHeaderViewsCount());
	}

	@Test
	public void anEmptyChatSaysSoAndThenShowsTheCollarsNewVoiceMessage() {
		// Collar 1003 has no messages, so reopen() returned on the no-result toast.
		final VoiceMsgActivity a = openChat(1003, "Max", 165);
		assertEquals(string(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertEquals(0, items(a).size());

		// The server adds a voice message from the collar while the screen stays open, with no
		// pull; its 3-second length is shown as 3".
		server.addCollarVoice(1003);
		waitFor(() -> items(a).size() == 1);
		assertEquals("1", last(a).getType());
		assertFalse(last(a).isFromMe());
		assertEquals("3\"", last(a).getTime());
	}

	@Test
	public void sendsTypedTextAndRefusesEmptyText() throws Exception {
		VoiceMsgActivity a = openChat(1003, "Max", 165);
		assertTrue(shown(a, R.id.et_input));
		assertTrue(shown(a, R.id.btn_sendq));
		assertFalse(shown(a, R.id.btn_record));

		// Whitespace-only text counts as empty and is refused with a toast.
		type(a, R.id.et_input, "   ");
		click(a, R.id.btn_sendq);
		assertEquals(string(R.string.cant_send_empty_msg), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_input, "Come home, Max");
		click(a, R.id.btn_sendq);
		final VoiceMsgActivity sent = a;
		// A sent text appears as a type "3" message from this phone, the input is cleared, and the
		// message's path serves the text back as UTF-8.
		waitFor(() -> items(sent).size() == 1);
		assertEquals("3", last(a).getType());
		assertTrue(last(a).isFromMe());
		assertEquals("", ((EditText) a.findViewById(R.id.et_input)).getText().toString());
		assertEquals("Come home, Max", new String(fetch(last(a).getPath()), "UTF-8"));

		// After reopening, the message must come back from the server's history.
		a = reopen();
		assertEquals(1, items(a).size());
		assertEquals("3", last(a).getType());
		assertTrue(last(a).isFromMe());
	}

	@Test
	public void holdingTheRecordButtonSendsTheRecording() throws Exception {
		VoiceMsgActivity a = openChat(1001, "Rex", 0);
		assertTrue(shown(a, R.id.btn_record));
		assertFalse(shown(a, R.id.et_input));
		View record = a.findViewById(R.id.btn_record);
		// an AMR file of more than one 1024-byte block
		byte[] amr = new byte[6 + 1500];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		// The bytes after the header only need to vary; (byte) (i * 7) wraps modulo 256.
		for (int i = 6; i < amr.length; i++) amr[i] = (byte) (i * 7);

		long t = SystemClock.uptimeMillis();
		// Touch down starts recording. The file is written between down and up because up sends
		// whatever sits at the recording path.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the recorder writes no file under Robolectric: put the recording where it records to
		File file = new File(a.getFilesDir(), "TestRecord/SendVoice.amr");
		try (FileOutputStream out = new FileOutputStream(file)) { out.write(amr); }
		// The button is held for 2500 ms, which the message shows as 2"; all 1506 bytes, which
		// span two 1024-byte blocks, must be served back intact.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 10, 10, 0));

		final VoiceMsgActivity sent = a;
		// 31 is the first page of 30 plus the new recording.
		waitFor(() -> items(sent).size() == 31);
		assertEquals("1", last(a).getType());
		assertTrue(last(a).isFromMe());
		assertEquals("2\"", last(a).getTime());
		assertArrayEquals(amr, fetch(last(a).getPath()));

		a = reopen();
		assertEquals("1", last(a).getType());
		assertTrue(last(a).isFromMe());
		assertEquals("2\"", last(a).getTime());
		assertArrayEquals(amr, fetch(last(a).getPath()));
	}

	@Test
	public void aPictureFromTheAlbumIsCroppedAndSent() throws Exception {
		VoiceMsgActivity a = openChat(1001, "Rex", 0);
		click(a, R.id.btn_photo);
		// The photo button's dialog offers the camera as button a and the album as button b.
		ThreeBtnDialog choose = (ThreeBtnDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.album), choose.btn_b.getText().toString());
		choose.btn_b.performClick();
		ShadowActivity screen = shadowOf(a);
		Intent pick = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked image goes straight into the crop action with the same URI; the crop's
		// EXTRA_OUTPUT names the file the screen will upload.
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = screen.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The cropped result is written to the output file as the crop app would write it, at 380
		// x 640, the size the server must serve back.
		writePng(new File(output.getPath()), 380, 640);
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

		final VoiceMsgActivity sent = a;
		// A type "2" picture message from this phone arrives as the 31st item.
		waitFor(() -> items(sent).size() == 31);
		assertEquals("2", last(a).getType());
		assertTrue(last(a).isFromMe());
		BufferedImage got = ImageIO.read(new ByteArrayInputStream(fetch(last(a).getPath())));
		assertEquals(380, got.getWidth());
		assertEquals(640, got.getHeight());

		a = reopen();
		assertEquals("2", last(a).getType());
		assertTrue(last(a).isFromMe());
	}

	@Test
	public void aPhotoFromTheCameraGoesToTheCrop() throws Exception {
		VoiceMsgActivity a = openChat(1001, "Rex", 0);
		click(a, R.id.btn_photo);
		ThreeBtnDialog choose = (ThreeBtnDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.camera), choose.btn_a.getText().toString());
		choose.btn_a.performClick();
		ShadowActivity screen = shadowOf(a);
		Intent capture = screen.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent carries the file the photo goes to, and that same URI must become the
		// crop input.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera app writes the photo to the file it was given
		writePng(new File(photo.getPath()), 800, 600);
		// The camera result carries no data, so the screen has to use the URI it passed in.
		screen.receiveResult(capture, Activity.RESULT_OK, null);

		Intent crop = screen.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
	}

	@Test
	public void tappingAVoiceMessagePlaysItAndALongPressDeletesIt() throws Exception {
		VoiceMsgActivity a = openChat(1001, "Rex", 0);
		final int newest = items(a).size() - 1;
		final ChatMsgEntity voice = last(a);
		assertEquals("1", voice.getType());
		// Playing downloads the clip to TestRecord/<id>.amr; the shadow player is told that this
		// file lasts 3000 ms so it can be prepared.
		File local = new File(a.getFilesDir(), "TestRecord/" + voice.getId() + ".amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		View bubble = row(a, newest).findViewById(R.id.rl);
		final ImageView speaker = (ImageView) bubble.findViewById(R.id.iv_chatcontent);
		bubble.performClick();
		// Playback counts as started once the speaker icon is no longer the
		// chatto_voice_playing_f33 drawable; the downloaded file must then match what the server
		// serves.
		waitFor(() -> shadowOf(speaker.getDrawable()).getCreatedFromResId() != R.drawable.chatto_voice_playing_f33);
		assertArrayEquals(fetch(voice.getPath()), Files.readAllBytes(local.toPath()));

		// A long press asks with the delete_msg dialog; OK deletes the message, leaving one item
		// fewer and showing the success toast.
		row(a, newest).findViewById(R.id.rl).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.delete_msg), ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.btnOk).performClick();
		waitForToast(string(R.string.deleteSuccess));
		assertFalse(items(a).contains(voice));
		assertEquals(newest, items(a).size());

		// The deleted id must also be gone from the reloaded history.
		a = reopen();
		for (ChatMsgEntity e : items(a)) assertNotEquals(voice.getId(), e.getId());
	}

	@Test
	public void aClipTheScreenStoppedPlaysAgainOnTheNextTap() throws Exception {
		VoiceMsgActivity a = openChat(1001, "Rex", 0);
		final int newest = items(a).size() - 1;
		File local = new File(a.getFilesDir(), "TestRecord/" + last(a).getId() + ".amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ChatMsgAdapter adapter = (ChatMsgAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
		// Each round plays the clip and then stops it through the adapter; the second wait fails
		// if a clip stopped this way cannot start again.
		for (int tap = 0; tap < 2; tap++) {
			View bubble = row(a, newest).findViewById(R.id.rl);
			final ImageView speaker = (ImageView) bubble.findViewById(R.id.iv_chatcontent);
			bubble.performClick();
			waitFor(() -> shadowOf(speaker.getDrawable()).getCreatedFromResId() != R.drawable.chatto_voice_playing_f33); // playing
			adapter.stopPlay();
		}
	}

	private static void confirmRecordCommand(VoiceMsgActivity a) {
		// Model 167 shows the record-command button in place of the hold-to-record button, and the
		// command is sent only after the alert's positive button.
		assertTrue(shown(a, R.id.btn_record_command));
		assertFalse(shown(a, R.id.btn_record));
		click(a, R.id.btn_record_command);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static boolean waiting() {
		// The waiting dialog is recognised by its tipTextView.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.tipTextView) != null;
	}

	@Test
	public void theRecordCommandIsSentAndTheCollarsClipArrives() {
		final VoiceMsgActivity a = openChat(1002, "Bella", 167);
		final int before = items(a).size();
		confirmRecordCommand(a);
		// After the success toast the waiting dialog is gone, then the collar's recorded clip
		// arrives as one more voice message from the collar.
		waitForToast(string(R.string.commandsendsuccess));
		assertFalse(waiting());
		waitFor(() -> items(a).size() == before + 1);
		assertFalse(last(a).isFromMe());
		assertEquals("1", last(a).getType());
	}

	@Test
	public void aCollarThatDoesNotAnswerEndsInTheTimedOutMessage() {
		VoiceMsgActivity a = openChat(1002, "Bella", 167);
		// A muted collar never answers, so the waiting dialog appears and then ends with the
		// timeout toast.
		server.muteCollar(1002);
		confirmRecordCommand(a);
		waitFor(() -> waiting());
		waitForToast(string(R.string.commandsendtimeout));
		assertFalse(waiting());
	}

	@Test
	public void whenTheServerNoLongerKnowsTheCommandTheWaitEndsWithNoResult() throws Exception {
		VoiceMsgActivity a = openChat(1002, "Bella", 167);
		confirmRecordCommand(a);
		// Step the screen one message at a time until the waiting dialog shows: the command is
		// sent and the first check is not yet asked. The server then restarts and forgets it.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The loop has a 20 s deadline and sleeps 10 ms when the main looper has nothing queued,
		// so background replies have time to post.
		long end = System.currentTimeMillis() + 20000;
		while (!waiting()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (main.isIdle()) Thread.sleep(10);
			else main.runOneTask();
		}
		// A restart on the same port gives a server that no longer holds the command, so the
		// pending check ends in no_result.
		server.stop();
		server = TrackingServer.start(18080);
		waitForToast(string(R.string.no_result));
		assertFalse(waiting());
	}

	@Test
	public void aRecordCommandTheServerNeverGetsSaysItFailed() throws Exception {
		VoiceMsgActivity a = openChat(1002, "Bella", 167);
		// With the server stopped, the send itself fails; finally restarts it so later tests have
		// a server even if an assertion throws.
		server.stop();
		try {
			confirmRecordCommand(a);
			waitForToast(string(R.string.command_send_failed));
			assertFalse(waiting());
		} finally {
			server = TrackingServer.start(18080);
		}
	}
}
