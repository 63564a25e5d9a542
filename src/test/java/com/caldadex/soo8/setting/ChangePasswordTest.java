/*
 * Covers ChangePassword's three outcomes from Settings: success, a wrong current password refused
 * after a request, and two differing new passwords refused locally. md5 produces the uppercase MD5
 * form that is compared with user.password. The tests expect 000000 as the current password of a
 * user from Session.login, because the first test succeeds with it and the refused cases check the
 * password still equals its MD5. fill opens the screen from the Settings row and types the three
 * fields.
 */
package com.caldadex.soo8.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.ndktools.javamd5.Mademd5;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangePasswordTest {

	static String md5(String text) {
		return new Mademd5().toMd5(text).toUpperCase();
	}

	/** Opens the change-password row of Settings and fills the three fields. */
	private static ChangePassword fill(String old, String password, String again) throws Exception {
		Setting s = SettingTest.openSetting();
		s.findViewById(R.id.relativeLayout_changePassword).performClick();
		ChangePassword c = Robolectric.buildActivity(ChangePassword.class, shadowOf(s).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.editText_oldPassword)).setText(old);
		((EditText) c.findViewById(R.id.editText_newPassword)).setText(password);
		((EditText) c.findViewById(R.id.editText_NewPasswordAgain)).setText(again);
		return c;
	}

	@Test
	public void saveSetsTheNewPassword() throws Exception {
		Backend.User user = Session.login("13810000201", "pw1");
		final ChangePassword c = fill("000000", "654321", "654321");
		c.findViewById(R.id.right_btn).performClick();
		// Success finishes the screen, but only after the reply is handled on the looper.
		Session.idleUntil(() -> c.isFinishing());

		assertTrue(c.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(md5("654321"), user.password);
	}

	@Test
	public void wrongCurrentPasswordIsRefused() throws Exception {
		Backend.User user = Session.login("13810000202", "pw2");
		ChangePassword c = fill("111111", "654321", "654321");
		c.findViewById(R.id.right_btn).performClick();
		// The refusal toast appears only after the request returns, so the test idles until one
		// exists.
		Session.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(md5("000000"), user.password);
	}

	@Test
	public void differingNewPasswordsAreRejectedBeforeAnyRequest() throws Exception {
		Backend.User user = Session.login("13810000203", "pw3");
		ChangePassword c = fill("000000", "654321", "654320");
		c.findViewById(R.id.right_btn).performClick();

		// No idling is done here: the toast is already present right after the click, so the
		// mismatch is caught before any request.
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		assertEquals(md5("000000"), user.password);
	}
}
