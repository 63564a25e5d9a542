/*
 * Runs registration under Robolectric. askCode opens Register from the login screen, types the
 * phone, taps the register button and idles until the progress dialog is gone. The same button is
 * tapped again with the SMS code read from backend.codes, so these tests rely on the backend
 * recording each code it sends. Results are checked in the backend's users, the stored token and
 * the activity that starts next.
 */
package com.caldadex.soo8.register;

import static com.caldadex.soo8.Session.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.ndktools.javamd5.Mademd5;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Registering a phone with an SMS code from the login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegisterTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Session.backend();
	}

	/** Opens Register from the login screen's register button and asks for a code for the phone. */
	private Register askCode(String phone) throws Exception {
		WXEntryActivity login = Session.openLoginScreen();
		login.findViewById(R.id.button_register).performClick();
		Register r = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) r.findViewById(R.id.editText_password)).setText(phone);
		r.findViewById(R.id.button_register).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog may be null when the phone is refused before any request, as with
		// the short number in invalidPhoneGetsNoCode.
		idleUntil(() -> progress == null || !progress.isShowing());
		return r;
	}

	@Test
	public void registerWithSmsCodeLogsInAndOpensMainScreen() throws Exception {
		final Register r = askCode("13810000401");
		((EditText) r.findViewById(R.id.editText_sms)).setText(backend.codes.get("13810000401"));
		r.findViewById(R.id.button_register).performClick();
		idleUntil(() -> shadowOf(r).peekNextStartedActivity() != null);

		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(SoueightActivity.class.getName(), next.getComponent().getClassName());
		Backend.User user = backend.byPhone("13810000401");
		// The test never enters a password, and the new user's password is the uppercase MD5 of
		// 000000.
		assertEquals(new Mademd5().toMd5("000000").toUpperCase(), user.password);
		assertEquals(user.token, SharedPreferencesUtils.getInstance(r).getValue("token"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		Register r = askCode("13810000402");
		String code = backend.codes.get("13810000402");
		((EditText) r.findViewById(R.id.editText_sms)).setText(code.equals("111111") ? "222222" : "111111");
		r.findViewById(R.id.button_register).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code creates no user.
		assertNull(backend.byPhone("13810000402"));
	}

	@Test
	public void invalidPhoneGetsNoCode() throws Exception {
		// Ten digits, one short of a full number, so no code is recorded and nothing starts.
		Register r = askCode("1381000040");

		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.codes.containsKey("1381000040"));
		assertNull(shadowOf(r).getNextStartedActivity());
	}
}
