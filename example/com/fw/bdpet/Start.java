/*
 * Launches the app's launcher screen under Robolectric, with native graphics so that drawing
 * produces real pixels. The single test starts TrackingServer on port 18080 and resolves the
 * MAIN/LAUNCHER activity of the app's own package. It drives that activity to a resumed, visible
 * state, prints every visible text of its window and renders the window to a PNG. The server is
 * stopped in finally, so it is released even when resolving, building or writing fails.
 */
package com.fw.bdpet;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import trackingserver.TrackingServer;

/**
 * The start: does the host's part, as Android would. It starts the stand-in tracking server, opens
 * the manifest's launcher activity, prints the texts the screen shows and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		TrackingServer server = TrackingServer.start(18080);
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// When the package declares no launcher activity, resolveActivity gives null and the
			// next line throws, failing the test before anything is shown.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			// setup() runs create, start, post-create and resume and makes the window visible, so
			// the views are laid out before they are read; asSubclass throws if the named class is
			// not an Activity.
			android.app.Activity activity = Robolectric.buildActivity(
					Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class), intent).setup().get();
			View root = activity.getWindow().getDecorView();
			System.out.println("Started " + launcher.activityInfo.name + ", showing:");
			print(root);
			// The decor view needs a nonzero size here, since createBitmap rejects a zero width or
			// height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream throws if the
			// target directory does not exist.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first, printing texts in child order; an invisible or gone view hides
	 * its whole subtree, since the return comes before its children are visited.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text falls back to the hint, so an empty EditText hinted "Name" prints "
			// Name"; a view with neither prints nothing.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
