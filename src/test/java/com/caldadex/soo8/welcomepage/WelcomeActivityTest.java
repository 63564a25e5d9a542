package com.caldadex.soo8.welcomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.caldadex.soo8.AppHost;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The start job: the launcher logs a first run in with a random account and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WelcomeActivityTest {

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
		Backend.User user = backend.byPhone(spu.getValue("autologin_username"));
		assertNotNull(user);
		assertEquals(user.token, spu.getValue("token"));
		assertEquals(user.uid, spu.getValue("uid"));
	}

	@Test
	public void returnWithPhoneButNoTokenOpensLogin() throws Exception {
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		spu.getSp().edit().putBoolean("app_first_use", false).putString("phone", "13800138000").putString("token", "").commit();

		Activity screen = new AppHost().follow(6, WXEntryActivity.class);

		assertTrue(screen instanceof WXEntryActivity);
		assertEquals("login", RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("type", null));
	}

	@Test
	public void returnWithTokenOpensMainScreen() throws Exception {
		Session.login("13810000010", "back");
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getSp().edit().putBoolean("app_first_use", false).commit();

		Activity screen = new AppHost().follow(6, SoueightActivity.class);

		assertTrue(screen instanceof SoueightActivity);
	}
}
