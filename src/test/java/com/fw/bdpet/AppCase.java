/*
 * Base class for the Robolectric screen tests. Before each test it starts a TrackingServer and
 * grants the app's permissions, and after each test it stops that server. The helpers drive
 * screens as a user would: a sign-in through LoginActivity comes first, and only then is the
 * screen under test built. Server answers come back from worker threads as tasks posted to the
 * main looper, so every wait idles that looper and then checks its condition again.
 */
package com.fw.bdpet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.bdpet.activity.LoginActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import trackingserver.TrackingServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh stand-in server on the port the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected TrackingServer server;

	@Before
	public void startServer() throws Exception {
		// Started before and stopped after every test, so each test talks to a server of its own.
		server = TrackingServer.start(18080);
		// Granted up front, so app code that checks any of these permissions finds it already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
	}

	@After
	public void stopServer() {
		// Stopping it frees the port, so the next test's start can bind to it again.
		server.stop();
	}

	/** Idles the main looper until the condition holds (calls answer on other threads), or fails after 20 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		waitWithin(20000, condition);
	}

	/**
	 * The condition is checked once more before each timeout check, so a condition that becomes
	 * true just before the deadline still passes.
	 */
	protected static void waitWithin(long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				// Idling runs the tasks that worker threads have posted to the main looper,
				// listener callbacks included, so that their results are visible to the condition.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// A timeout fails here with an AssertionError. That is an Error, not an Exception,
				// so the catch below lets it through unchanged.
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any exception thrown by the condition or by the sleep ends the test as a failure.
			throw new AssertionError(e);
		}
	}

	protected static void waitForToast(final String text) {
		// Only the latest toast is compared. If a toast with the same text is already showing, the
		// wait ends at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// This runs only the work the click posted to the main looper; answers from the server
		// still need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This sets the text directly: no key events are sent and the looper is not idled.
	 */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Signs in through the sign-in screen, as a user would, and returns it once it has closed. */
	protected static LoginActivity signIn(String user, String pass) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUser, user);
		type(login, R.id.etPwd, pass);
		click(login, R.id.btnLogin);
		// The sign-in screen finishes only after a successful sign-in. With wrong credentials this
		// wait fails after 20 s.
		waitFor(() -> login.isFinishing());
		return login;
	}

	/** Signs in as the demo account and opens the screen. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// The returned sign-in screen is dropped; the sign-in only has to happen before the screen
		// below is built.
		signIn("demo", "123456");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static GoogleMap map(Activity screen) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	protected static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A down event followed by an up event makes one back press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean shown(Activity activity, int id) {
		View v = activity.findViewById(id);
		// isShown needs the view and every one of its ancestors to be visible. The null check
		// covers ids that are not in the current layout.
		return v != null && v.isShown();
	}
}
