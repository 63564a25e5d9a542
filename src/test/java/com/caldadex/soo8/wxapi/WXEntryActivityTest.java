/*
 * Exercises the login screens WXEntryActivity and EntryActivity against the backend held by
 * Session. Tests type into fields and click buttons, then check the next started activity, toasts,
 * stored preferences and the backend's users. Each test sets up its own account or openid through
 * Session or prefs. WeChat sign-in and binding read their code and nickname from soo8.wx.* system
 * properties, which are cleared in finally blocks. Constants.flag_login is a static that one test
 * sets and resets so it cannot affect the others.
 */
package com.caldadex.soo8.wxapi;

import static com.caldadex.soo8.Session.backend;
import static com.caldadex.soo8.Session.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.utils.Constants;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The login screens: phone and password, the stored random account, try-out login and WeChat (first sign-in, with a saved openid, binding, an account unknown to the server). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WXEntryActivityTest {

	/**
	 * Sets the text directly, with no key events, as the helper for every field filled below.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneAndPasswordLogInAndOpenMainScreen() throws Exception {
		Session.login("13810000001", "wx1");
		// Blanks the token saved by login, so a later match proves the click stored it and a blank
		// proves nothing was stored.
		prefs().putData("token", "");
		WXEntryActivity a = Session.openLoginScreen();
		type(a, R.id.editText_phoneNumber, "13810000001");
		// The test relies on 000000 being this account's password; 111111 in the next test is not.
		type(a, R.id.editText_password, "000000");
		a.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		assertEquals(backend().byPhone("13810000001").token, prefs().getValue("token"));
		assertEquals(backend().byPhone("13810000001").uid, prefs().getValue("uid"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Session.login("13810000002", "wx2");
		prefs().putData("token", "");
		WXEntryActivity a = Session.openLoginScreen();
		type(a, R.id.editText_phoneNumber, "13810000002");
		type(a, R.id.editText_password, "111111");
		a.findViewById(R.id.button_login).performClick();
		// The refusal comes back asynchronously, so the toast is awaited before it is read.
		Session.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login starts no screen and leaves the blanked token untouched.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", prefs().getValue("token"));
	}

	@Test
	public void invalidPhoneIsRejectedBeforeAnyRequest() throws Exception {
		backend();
		WXEntryActivity a = Session.openLoginScreen();
		// A number starting with 2 is refused right on the click: the toast is read without idling
		// the looper.
		type(a, R.id.editText_phoneNumber, "23810000003");
		type(a, R.id.editText_password, "000000");
		a.findViewById(R.id.button_login).performClick();

		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedRandomAccountLogsInWithItsSavedPassword() throws Exception {
		HashMap<String, String> random = Session.randomAccount();
		WXEntryActivity a = Session.openLoginScreen();
		// The screen fills in the stored random account, and the click sends no typed password, so
		// only the saved one can log in.
		assertEquals(random.get("username"), ((EditText) a.findViewById(R.id.editText_phoneNumber)).getText().toString());
		a.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		assertEquals(backend().byPhone(random.get("username")).token, prefs().getValue("token"));
	}

	@Test
	public void tryOutLoginOpensMainScreenWithANewAccount() throws Exception {
		// The user count taken before the click must grow by exactly one.
		int users = backend().users.size();
		WXEntryActivity a = Session.openLoginScreen();
		// This view is the try-out button, despite its id.
		a.findViewById(R.id.textView_findPassword_).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		assertEquals(users + 1, backend().users.size());
		assertEquals(backend().byToken(prefs().getValue("token")).uid, prefs().getValue("uid"));
	}

	@Test
	public void tryOutLoginOnTheAuthorizeScreenTakesTheNewAccountsPositionLogin() throws Exception {
		Session.login("13972010001", "h27");
		EntryActivity e = Robolectric.buildActivity(EntryActivity.class).setup().get();
		e.findViewById(R.id.textView_findPassword_).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(e).getComponent().getClassName());
		// Ties dataId to the uid of the account whose token was saved.
		assertEquals(backend().byToken(prefs().getValue("token")).uid, prefs().getValue("dataId"));// the position socket logs in with it
	}

	@Test
	public void weChatAccountUnknownToServerRegistersNoPhoneWithoutAPassword() throws Exception {
		backend();
		prefs().putData("openid", "wx-openid-13972010002");
		Constants.flag_login = true;// as a WeChat login answered UNREGISTERED leaves it
		// The finally resets the static flag even when an assertion fails.
		try {
			EntryActivity e = Robolectric.buildActivity(EntryActivity.class).setup().get();
			type(e, R.id.editText_phoneNumber, "13972010002");
			// No password is typed, so the screen must stop at the empty-password toast.
			e.findViewById(R.id.button_login).performClick();
			Session.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

			assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
			// No account is created for the phone number.
			assertNull(backend().byPhone("13972010002"));
		} finally {
			Constants.flag_login = false;
		}
	}

	@Test
	public void weChatWithSavedOpenidLogsInThroughTheBackend() throws Exception {
		backend();
		WXEntryActivity a = Session.openLoginScreen();
		// The openid is saved after the screen opens but before the click, so the click is what
		// reads it.
		prefs().putData("openid", "wx-openid-13810000006");
		a.findViewById(R.id.imageView_weichat).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		Backend.User user = backend().byToken(prefs().getValue("token"));
		// The binding is stored as "WX:" followed by the openid.
		assertEquals("WX:wx-openid-13810000006", user.bindings.get("WX"));
		// The "type" setting is written as an empty string, not left absent; the null default
		// would reveal an absent key.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("type", null));
	}

	@Test
	public void firstWeChatSignInOpensMainScreenWithAnAccountBoundToItsOpenid() throws Exception {
		backend();
		// The backend binds "openid-" plus this code, as the asserts below show.
		System.setProperty("soo8.wx.code", "wxcode-13810000731");
		System.setProperty("soo8.wx.nickname", "微信甲");
		try {
			// no openid saved: the app asks WeChat's sign-in API (its stand-in) for the account of the code
			Backend.User user = Session.signInWith(R.id.imageView_weichat, WXEntryActivity.class);
			assertEquals("WX:openid-wxcode-13810000731", user.bindings.get("WX"));
			assertEquals("微信甲", user.nickname);
		} finally {
			System.clearProperty("soo8.wx.code");
			System.clearProperty("soo8.wx.nickname");
		}
	}

	@Test
	public void weChatBoundFromSettingsShowsBound() throws Exception {
		System.setProperty("soo8.wx.code", "wxcode-13810000732");
		try {
			Backend.User user = Session.bindFromSettings("13810000732", R.id.relativeLayout_bind, WXEntryActivity.class);
			final String before = user.token;
			// WeChat answers through the app's wxapi.WXEntryActivity, which binds the account of the code
			Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
			Session.waitFor(() -> !before.equals(prefs().getValue("token")));// the app took the binding's reply
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());// no second WeChat sign-in
			assertEquals("WX:openid-wxcode-13810000732", user.bindings.get("WX"));
			// Reopening the settings screen must show the bound state.
			assertEquals("已绑定", Session.text(SettingTest.openSetting(), R.id.textView_bind));
		} finally {
			System.clearProperty("soo8.wx.code");
		}
	}
}
