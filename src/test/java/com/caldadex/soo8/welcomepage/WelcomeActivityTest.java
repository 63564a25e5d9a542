/*
 * Tests WelcomeActivity's launch routes, mostly through AppHost.follow, which returns the activity
 * that the test then checks. A first run ends on SoueightActivity with the token and uid of the
 * backend user whose phone is stored as autologin_username. A stored phone with an empty token
 * ends on WXEntryActivity with type login in the setting preferences. A returning user with a
 * token reaches the main screen, whose position service uploads the coordinates set through system
 * properties. Leaving the welcome screen during the splash starts nothing.
 */
package com.caldadex.soo8.welcomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.caldadex.soo8.AppHost;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** The launcher logs a first run in with a random account and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WelcomeActivityTest {

	/**
	 * Kept in a field so each test reads the same backend that Session returns.
	 */
	Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Session.backend();
	}

	@Test
	public void firstRunLogsInWithRandomAccountAndOpensMainScreen() throws Exception {
		Activity screen = new AppHost().follow(20, SoueightActivity.class);

		assertTrue(screen instanceof SoueightActivity);
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		// The backend user found by the stored autologin phone must own exactly the token and uid
		// stored in preferences.
		Backend.User user = backend.byPhone(spu.getValue("autologin_username"));
		assertNotNull(user);
		assertEquals(user.token, spu.getValue("token"));
		assertEquals(user.uid, spu.getValue("uid"));
	}

	@Test
	public void returnWithPhoneButNoTokenOpensLogin() throws Exception {
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		// Setting app_first_use to false skips the first-run path, and a phone with an empty token
		// sends the launch to login.
		spu.getSp().edit().putBoolean("app_first_use", false).putString("phone", "13800138000").putString("token", "").commit();

		Activity screen = new AppHost().follow(6, WXEntryActivity.class);

		assertTrue(screen instanceof WXEntryActivity);
		assertEquals("login", RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("type", null));
	}

	@Test
	public void leavingBeforeTheSplashEndsOpensNoScreen() throws Exception {
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getSp().edit().putBoolean("app_first_use", false).commit();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.pause().stop(); // the user leaves within the three seconds

		// Four seconds of main-looper time passes the three-second splash delay; because the
		// activity is stopped, no screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	@Test
	public void returnWithTokenOpensMainScreenAndUploadsMyPosition() throws Exception {
		Session.login("13810000010", "back");
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getSp().edit().putBoolean("app_first_use", false).commit();
		// These coordinates are the ones the uploaded track point is expected to carry below.
		System.setProperty("soo8.location.lat", "39.93");
		System.setProperty("soo8.location.lng", "116.38");

		AppHost host = new AppHost();
		try {
			Activity screen = host.follow(6, null);
			// the position service the main screen started locates me and uploads my position
			Session.waitFor(() -> backend.tracks.containsKey("13810000010"));

			assertTrue(screen instanceof SoueightActivity);
			Backend.Point p = backend.tracks.get("13810000010").get(0);
			// Coordinates are compared within 1e-5, which allows for floating-point rounding in
			// the uploaded point.
			assertEquals(39.93, p.lat, 1e-5);
			assertEquals(116.38, p.lng, 1e-5);
		} finally {
			// Every service the host started is destroyed, so the position service does not keep
			// uploading into later tests.
			for (ServiceController<?> service : host.services.values()) service.destroy();
		}
	}
}
