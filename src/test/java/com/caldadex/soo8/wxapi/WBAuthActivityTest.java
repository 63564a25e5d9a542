/*
 * Drives Weibo sign-in and Weibo binding through Session helpers, with the system property
 * soo8.weibo.uid set to a distinct id in each test. The resulting backend user must carry an XLWB
 * binding made of the XLWB: prefix and that id, and a sign-in must also give the nickname
 * WeiboUser.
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

/** Weibo sign-in from the login screen and Weibo binding from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WBAuthActivityTest {

	@After
	public void tearDown() {
		// Cleared after each test so the id cannot leak into later tests that share this JVM.
		System.clearProperty("soo8.weibo.uid");
	}

	@Test
	public void weiboLoginOpensMainScreenWithTheWeiboAccount() throws Exception {
		System.setProperty("soo8.weibo.uid", "2810000811");
		Backend.User user = Session.signInWith(R.id.imageView_weibo, WBAuthActivity.class);

		assertEquals("XLWB:2810000811", user.bindings.get("XLWB"));
		assertEquals("WeiboUser", user.nickname);
	}

	@Test
	public void bindWeiboFromSettings() throws Exception {
		System.setProperty("soo8.weibo.uid", "2810000813");
		Backend.User user = Session.bindFromSettings("13810000813", R.id.relativeLayout_bindweibo, WBAuthActivity.class);

		assertEquals("XLWB:2810000813", user.bindings.get("XLWB"));
	}
}
