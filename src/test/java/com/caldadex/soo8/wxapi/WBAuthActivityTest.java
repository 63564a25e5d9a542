package com.caldadex.soo8.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.setting.Setting;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Weibo sign-in from the login screen and Weibo binding from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WBAuthActivityTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Session.backend();
	}

	@After
	public void tearDown() {
		System.clearProperty("soo8.weibo.uid");
		System.clearProperty("soo8.weibo.username");
	}

	private Backend.User loginFromLoginScreen() throws Exception {
		WXEntryActivity login = Session.openLoginScreen();
		login.findViewById(R.id.imageView_weibo).performClick();
		WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(SoueightActivity.class.getName(), WXEntryActivityTest.nextStarted(wb).getComponent().getClassName());
		return backend.byToken(SharedPreferencesUtils.getInstance(wb).getValue("token"));
	}

	@Test
	public void weiboLoginOpensMainScreenWithTheWeiboAccount() throws Exception {
		System.setProperty("soo8.weibo.uid", "2810000811");
		Backend.User user = loginFromLoginScreen();

		assertEquals("XLWB:2810000811", user.bindings.get("XLWB"));
		assertEquals("WeiboUser", user.nickname);
	}

	@Test
	public void weiboLoginWithoutNameLooksTheNameUp() throws Exception {
		System.setProperty("soo8.weibo.uid", "2810000812");
		System.setProperty("soo8.weibo.username", "");
		Backend.User user = loginFromLoginScreen();

		assertEquals("XLWB:2810000812", user.bindings.get("XLWB"));
		assertEquals("weibo_2810000812", user.nickname);
	}

	@Test
	public void bindWeiboFromSettings() throws Exception {
		System.setProperty("soo8.weibo.uid", "2810000813");
		Backend.User user = Session.login("13810000813", "wb3");
		Setting s = SettingTest.openSetting();
		s.findViewById(R.id.relativeLayout_bindweibo).performClick();
		final WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		Session.idleUntil(() -> wb.isFinishing());

		assertTrue(wb.isFinishing());
		assertEquals("XLWB:2810000813", user.bindings.get("XLWB"));
	}
}
