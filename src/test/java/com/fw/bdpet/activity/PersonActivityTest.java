/*
 * Drives the collar details screen: its fields as loaded for the demo collar, the edit dialog the
 * name and number rows share, the avatar sheet with album and camera paths through a crop step,
 * and saving when the screen is left. person opens the screen and waits for the pet name. edit
 * taps a row, returns the text the dialog started with, enters a value and confirms, and
 * stillAskedThenCancelled closes a dialog left open by a rejected entry. The avatar tests read
 * Glide's request from the ImageView tag and fetch the stored picture over HTTP to check its
 * pixels.
 */
package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.fw.bdpet.AppCase;
import com.fw.bdpet.R;
import com.fw.bdpet.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonActivityTest extends AppCase {

	/** Opens the screen and waits until the collar's details have arrived. */
	private PersonActivity person() {
		final PersonActivity person = open(PersonActivity.class);
		// Waiting on the pet name makes sure the details have loaded before any row is edited.
		waitFor(() -> "Rex".equals(text(person, R.id.tvPetName)));
		return person;
	}

	/** Taps a row, types into the edit dialog and confirms; returns the dialog's field as it was filled. */
	private static String edit(Activity activity, int row, String value) {
		click(activity, row);
		// The latest dialog is the one the row click just showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText field = (EditText) dialog.findViewById(R.id.etName);
		// Read before setText so the caller can check what the dialog was prefilled with.
		String filled = field.getText().toString();
		field.setText(value);
		dialog.findViewById(R.id.btnOk).performClick();
		// Idling lets work posted by the OK button, such as a toast, run before the caller checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return filled;
	}

	/** The edit dialog is still open after an empty entry; the user cancels it. */
	private static void stillAskedThenCancelled() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnCancel).performClick();
		// Cancel must close the dialog and leave the row as it was, which the callers check
		// afterwards.
		assertFalse(dialog.isShowing());
	}

	/** Taps the avatar and one of the sheet's buttons. */
	private static void chooseAvatar(FragmentActivity activity, int button) {
		click(activity, R.id.ivAvatar);
		// The sheet is looked up by its fragment tag, so the screen must show it under the tag
		// Avatar.
		DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Avatar");
		sheet.getDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The address Glide was asked to load into the avatar (other than before), once that picture is on it. */
	private static String avatarShown(final ImageView avatar, final String before) {
		// The tag holds Glide's Request; the wait ends once that request is complete and its model
		// differs from before, so the previous picture's request is not taken for the new one.
		waitFor(() -> avatar.getTag() instanceof Request && ((Request) avatar.getTag()).isComplete()
				&& !ReflectionHelpers.getField(avatar.getTag(), "model").equals(before));
		assertTrue(avatar.getDrawable() instanceof GlideDrawable);
		// The model is the address Glide loaded, returned so the test can fetch the same file.
		return ReflectionHelpers.getField(avatar.getTag(), "model");
	}

	private static byte[] get(String url) throws Exception {
		// try-with-resources closes the stream even when a read throws.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read blocks until it has at least one byte or reaches the end, so stopping when n is
			// not positive stops only at the end of the stream.
			for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
			return out.toByteArray();
		}
	}

	@Test
	public void renamingThePetFromTheTrackingScreenSavesTheNameAndTheTitleShowsIt() {
		signIn("demo", "123456");
		ActivityController<WMainG> tracking = Robolectric.buildActivity(WMainG.class).setup();
		final WMainG main = tracking.get();
		// Tapping the title opens the details screen.
		click(main, R.id.tvTitle);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonActivity.class.getName(), next.getComponent().getClassName());
		// The tracking screen is paused while the details are shown and resumed later, so the test
		// can check that its title picks up the new name.
		tracking.pause();

		final PersonActivity person = Robolectric.buildActivity(PersonActivity.class, next).setup().get();
		waitFor(() -> "Rex".equals(text(person, R.id.tvPetName)));
		assertEquals("861234500001001", text(person, R.id.tvSerialNum));
		assertEquals("PetTrack P1", text(person, R.id.tvDeviceModel));
		assertEquals("4155550111", text(person, R.id.tvDevicePhoneNum));
		assertEquals("Alex Demo", text(person, R.id.tvOwnName));
		assertEquals("4155550100", text(person, R.id.tvOwnNumber));

		// edit returns the prefilled text, showing that the dialog opened with the current name.
		assertEquals("Rex", edit(person, R.id.llPetName, "Rocky"));
		assertEquals("Rocky", text(person, R.id.tvPetName));
		click(person, R.id.btnBack);
		waitFor(() -> person.isFinishing());
		// The save runs on leaving, and its success toast is the latest one once the screen
		// finishes.
		assertEquals(string(R.string.saveSucess), ShadowToast.getTextOfLatestToast());

		tracking.resume();
		waitFor(() -> "Rocky".equals(((TextView) main.findViewById(R.id.tvTitle)).getText().toString()));
		// A fresh screen shows the new name, so it was stored and not just displayed.
		PersonActivity again = Robolectric.buildActivity(PersonActivity.class).setup().get();
		waitFor(() -> "Rocky".equals(text(again, R.id.tvPetName)));
	}

	@Test
	public void anAvatarPickedFromTheAlbumIsCroppedSentAndShownAgainWhenTheScreenReopens() throws Exception {
		PersonActivity person = person();
		ImageView avatar = (ImageView) person.findViewById(R.id.ivAvatar);
		// The first load shows the seeded avatar of collar 1001.
		String seeded = avatarShown(avatar, null);
		assertTrue(seeded, seeded.endsWith("/files/avatar_1001.png"));
		chooseAvatar(person, R.id.btn_album);
		ShadowActivity screen = shadowOf(person);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The album result's URI is passed on to a crop request, which must carry the same URI.
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());

		// A 16x16 bitmap filled with one colour is returned as the crop's data extra; the stored
		// file is later read back to check its width and centre pixel.
		Bitmap cropped = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(0x20, 0xA0, 0x40));
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		String path = avatarShown(avatar, seeded);
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(get(path)));
		assertEquals(16, stored.getWidth());
		// Masking with 0xFFFFFF drops the alpha byte so only the colour is compared: 0x20, 0xA0
		// and 0x40 give 0x20A040.
		assertEquals(0x20A040, stored.getRGB(8, 8) & 0xFFFFFF);

		// Finishing and reopening shows that the new avatar address is kept.
		person.finish();
		PersonActivity again = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals(path, avatarShown((ImageView) again.findViewById(R.id.ivAvatar), null));
	}

	@Test
	public void theCameraPictureIsCroppedFromTheFileGivenToTheCameraAndACancelledOneIsDropped() {
		PersonActivity person = person();
		ShadowActivity screen = shadowOf(person);
		// Earlier starts are cleared so the camera intent is the next one recorded.
		screen.clearNextStartedActivities();
		chooseAvatar(person, R.id.btn_camera);
		Intent camera = screen.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		screen.receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled capture must not start a crop.
		assertNull(screen.getNextStartedActivityForResult());

		chooseAvatar(person, R.id.btn_camera);
		camera = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The result intent here is null, so the crop must take the output URI that was given to
		// the camera.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	@Test
	public void eachRowOpensTheDialogWithItsValueAndAnEmptyEntryShowsItsMessage() {
		PersonActivity person = person();
		// A name of a single space is rejected like an empty one.
		assertEquals("Rex", edit(person, R.id.llPetName, " "));
		assertEquals(string(R.string.please_input_petName), ShadowToast.getTextOfLatestToast());
		stillAskedThenCancelled();
		assertEquals("Alex Demo", edit(person, R.id.llOwnerName, ""));
		assertEquals(string(R.string.please_input_ownerName), ShadowToast.getTextOfLatestToast());
		stillAskedThenCancelled();
		assertEquals("4155550100", edit(person, R.id.llOwnerNum, ""));
		assertEquals(string(R.string.please_input_number), ShadowToast.getTextOfLatestToast());
		stillAskedThenCancelled();
		// All three rows keep their values after the rejected entries.
		assertEquals("Rex", text(person, R.id.tvPetName));
		assertEquals("Alex Demo", text(person, R.id.tvOwnName));
		assertEquals("4155550100", text(person, R.id.tvOwnNumber));
	}

	@Test
	public void afterTheOwnerNumberDialogThePetNameDialogTakesLettersAgain() {
		PersonActivity person = person();
		// The number dialog shares its field with the pet name dialog; typing afterwards must
		// still produce letters.
		edit(person, R.id.llOwnerNum, "4155550100");
		click(person, R.id.llPetName);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.etName);
		field.setText("");
		for (int key : new int[]{KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_O}) {
			// Real key events are sent rather than setText, so the field's own input handling
			// decides what is entered.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		dialog.findViewById(R.id.btnOk).performClick();
		// KEYCODE_B and KEYCODE_O without shift enter the lower-case name bo.
		assertEquals("bo", text(person, R.id.tvPetName));
		click(person, R.id.btnBack);
		waitForToast(string(R.string.saveSucess));
		// After the save, the new name is also the selected device name.
		assertEquals("bo", AppData.GetInstance(person).getSelectedDeviceName());
	}

	@Test
	public void anOwnerNameAndNumberWithTrailingSpacesOpenTheirDialogsTrimmed() {
		// The server's first seed collar gets trailing spaces in its owner fields through
		// reflection before the screen loads.
		Object rex = ((List<?>) ReflectionHelpers.getField(server, "collars")).get(0);
		ReflectionHelpers.setField(rex, "ownerName", "Alex Demo ");
		ReflectionHelpers.setField(rex, "cellPhone", "4155550100  ");
		PersonActivity person = person();
		// Each dialog opens with the trimmed text, and confirming replaces the shown value.
		assertEquals("Alex Demo", edit(person, R.id.llOwnerName, "Alex"));
		assertEquals("4155550100", edit(person, R.id.llOwnerNum, "4155550101"));
		assertEquals("Alex", text(person, R.id.tvOwnName));
		assertEquals("4155550101", text(person, R.id.tvOwnNumber));
	}

	@Test
	public void leavingWithoutAChangeJustClosesAndANameTakenByAnotherCollarStays() {
		PersonActivity unchanged = person();
		click(unchanged, R.id.btnBack);
		// With nothing changed, back closes the screen at once.
		assertTrue(unchanged.isFinishing());

		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		waitFor(() -> "Rex".equals(text(person, R.id.tvPetName)));
		// Bella is another demo collar's name, so the rename is refused when the screen is left.
		edit(person, R.id.llPetName, "Bella");
		// Back arrives as a key press this time, so the save on leaving must also run through
		// onKeyDown.
		person.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast(string(R.string.nickname_exists));
		// On refusal the screen stays open and the selected name keeps its old value.
		assertFalse(person.isFinishing());
		assertEquals("Rex", AppData.GetInstance(person).getSelectedDeviceName());
	}
}
