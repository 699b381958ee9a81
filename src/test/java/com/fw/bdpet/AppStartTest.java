/*
 * Checks that the launcher intent resolves to LoginActivity. It also checks that this screen shows
 * the user, password and remember fields, with the sign-in label on its button.
 */
package com.fw.bdpet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.fw.bdpet.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppCase {
	@Test
	public void theLauncherOpensTheSignInScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// This resolves against the app's manifest, restricted to the app's own package.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
		// The screen is built with the launcher intent, the same intent it would get when started
		// from the launcher.
		Activity screen = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		assertTrue(shown(screen, R.id.etUser) && shown(screen, R.id.etPwd) && shown(screen, R.id.cbRem));
		assertEquals(string(R.string.lbl_sign_in), ((Button) screen.findViewById(R.id.btnLogin)).getText().toString());
	}
}
