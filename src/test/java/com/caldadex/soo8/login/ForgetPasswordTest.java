/*
 * Tests resetting a forgotten password with an SMS code from the login screen. askCode registers
 * the phone, clears the stored token so the login screen shows, follows its forgot password link,
 * enters the phone, and waits for the backend to record a new code. The tests then submit the
 * right or a wrong code with a new password and check the hash stored in the backend.
 */
package com.caldadex.soo8.login;

import static com.caldadex.soo8.Session.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.ndktools.javamd5.Mademd5;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;


/** Resetting a forgotten password with an SMS code from the login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForgetPasswordTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Session.backend();
	}

	/** A logged-out registered user opens "forgot password" from the login screen and asks for a code. */
	private ForgetPassword askCode(final String phone) throws Exception {
		Session.login(phone, "fp");
		// An empty token makes the app treat the user as logged out, so the login screen is shown.
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).putData("token", "");
		// Dropping any older code means the wait below only ends when this request stores a new
		// one.
		backend.codes.remove(phone);
		WXEntryActivity login = Session.openLoginScreen();
		login.findViewById(R.id.textView_findPassword).performClick();
		// The reset screen is built from the intent the login link started.
		ForgetPassword f = Robolectric.buildActivity(ForgetPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) f.findViewById(R.id.editText_phoneNumber)).setText(phone);
		f.findViewById(R.id.button_sms).performClick();
		idleUntil(() -> backend.codes.containsKey(phone));
		return f;
	}

	@Test
	public void newPasswordIsSetAndLoginScreenOpens() throws Exception {
		final ForgetPassword f = askCode("13810000501");
		((EditText) f.findViewById(R.id.editText_sms)).setText(backend.codes.get("13810000501"));
		((EditText) f.findViewById(R.id.editText_password)).setText("123456");
		f.findViewById(R.id.button_register).performClick();
		// peek leaves the intent in place for the assertion below to take.
		idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null);

		assertEquals(WXEntryActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// The backend holds the new password as an uppercase MD5 hex string.
		assertEquals(new Mademd5().toMd5("123456").toUpperCase(), backend.byPhone("13810000501").password);
	}

	@Test
	public void wrongCodeLeavesThePasswordAsItWas() throws Exception {
		ForgetPassword f = askCode("13810000502");
		String code = backend.codes.get("13810000502");
		((EditText) f.findViewById(R.id.editText_sms)).setText(code.equals("111111") ? "222222" : "111111");
		((EditText) f.findViewById(R.id.editText_password)).setText("123456");
		f.findViewById(R.id.button_register).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The stored hash is still that of "000000", the value held before the reset.
		assertEquals(new Mademd5().toMd5("000000").toUpperCase(), backend.byPhone("13810000502").password);
	}
}
