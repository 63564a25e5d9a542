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

/** QQ sign-in from the login screen and QQ binding from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QQLoginActivityTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Session.backend();
	}

	@After
	public void tearDown() {
		System.clearProperty("soo8.qq.openid");
	}

	@Test
	public void qqLoginOpensMainScreenWithTheQqAccount() throws Exception {
		System.setProperty("soo8.qq.openid", "qq-13810000801");
		WXEntryActivity login = Session.openLoginScreen();
		login.findViewById(R.id.imageView_qq).performClick();
		final QQLoginActivity qq = Robolectric.buildActivity(QQLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		assertEquals(SoueightActivity.class.getName(), WXEntryActivityTest.nextStarted(qq).getComponent().getClassName());
		Backend.User user = backend.byToken(SharedPreferencesUtils.getInstance(qq).getValue("token"));
		assertEquals("QQ:qq-13810000801", user.bindings.get("QQ"));
		assertEquals("QQuser", user.nickname);
	}

	@Test
	public void bindQqFromSettings() throws Exception {
		System.setProperty("soo8.qq.openid", "qq-13810000802");
		Backend.User user = Session.login("13810000802", "qq2");
		Setting s = SettingTest.openSetting();
		s.findViewById(R.id.relativeLayout_bindqq).performClick();
		final QQLoginActivity qq = Robolectric.buildActivity(QQLoginActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		Session.idleUntil(() -> qq.isFinishing());

		assertTrue(qq.isFinishing());
		assertEquals("QQ:qq-13810000802", user.bindings.get("QQ"));
	}
}
