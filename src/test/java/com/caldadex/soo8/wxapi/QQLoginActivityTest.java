/*
 * Drives QQ sign-in and QQ binding through Session helpers, with the system property
 * soo8.qq.openid set to a distinct id in each test. The resulting backend user must carry a QQ
 * binding made of the QQ: prefix and that id, and a sign-in must also give the nickname QQuser.
 */
package com.caldadex.soo8.wxapi;

import static org.junit.Assert.assertEquals;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** QQ sign-in from the login screen and QQ binding from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QQLoginActivityTest {

	@After
	public void tearDown() {
		// Cleared after each test so the id cannot leak into later tests that share this JVM.
		System.clearProperty("soo8.qq.openid");
	}

	@Test
	public void qqLoginOpensMainScreenWithTheQqAccount() throws Exception {
		System.setProperty("soo8.qq.openid", "qq-13810000801");
		Backend.User user = Session.signInWith(R.id.imageView_qq, QQLoginActivity.class);

		assertEquals("QQ:qq-13810000801", user.bindings.get("QQ"));
		assertEquals("QQuser", user.nickname);
	}

	@Test
	public void bindQqFromSettings() throws Exception {
		System.setProperty("soo8.qq.openid", "qq-13810000802");
		Backend.User user = Session.bindFromSettings("13810000802", R.id.relativeLayout_bindqq, QQLoginActivity.class);

		assertEquals("QQ:qq-13810000802", user.bindings.get("QQ"));
	}
}
