/*
 * Follows three ways back to the login screens: a first-run random account that logs out from
 * Settings, a session ended by another login, and a WeChat openid the server does not know. Each
 * test checks which activity opens next and that the token saved in prefs matches the backend
 * user's. SettingTest.afterLogout resets state afterwards.
 */
package com.caldadex.soo8.setting;

import static com.caldadex.soo8.Session.backend;
import static com.caldadex.soo8.Session.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SouMeActivity;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.wxapi.EntryActivity;
import com.caldadex.soo8.wxapi.WXEntryActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The login screens after a logout or an expired session. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LogoutTest {

	@After
	public void newProcess() {
		SettingTest.afterLogout();
	}

	@Test
	public void firstRunAccountSignsInAgainAfterVisitingMeAndLoggingOut() throws Exception {
		Backend.User user = SettingTest.loginRandomAccount();
		Robolectric.buildActivity(SouMeActivity.class).setup();// 我 reads the login reply's phone: none for this account
		Setting s = SettingTest.openSetting();
		s.findViewById(R.id.button_quit).performClick();
		// The quit button only opens a popup; its loginoff item is what logs out and starts the
		// login screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.loginoff).performClick();
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The login screen is prefilled with the random account's username, and logging in with no
		// further input succeeds.
		assertEquals(user.username, ((TextView) login.findViewById(R.id.editText_phoneNumber)).getText().toString());
		login.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(login).getComponent().getClassName());
		assertEquals(user.token, prefs().getValue("token"));
	}

	@Test
	public void expiredSessionOpensReLoginWhereThePasswordLogsBackIn() throws Exception {
		Backend.User user = Session.login("13810000701", "lo1");
		// Changing the backend token makes the app's saved token stale, so Setting's startup
		// request meets an ended session.
		user.token = "ended-elsewhere";
		Robolectric.buildActivity(Setting.class).setup();
		// The relogin screen is started from the application context, so it is read from the
		// application's shadow rather than an activity's.
		Session.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Intent relogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Logout.class.getName(), relogin.getComponent().getClassName());
		assertEquals("", prefs().getValue("token"));
		final Logout l = Robolectric.buildActivity(Logout.class, relogin).setup().get();
		// Logout prefills the phone of the ended session, so only the password is typed.
		assertEquals("13810000701", ((TextView) l.findViewById(R.id.textText_phoneNumber)).getText().toString());
		((EditText) l.findViewById(R.id.editText_password)).setText("000000");
		l.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(l).getComponent().getClassName());
		assertEquals(user.token, prefs().getValue("token"));
	}

	@Test
	public void weChatAccountUnknownToServerRegistersAPhoneWithIt() throws Exception {
		Session.login("13810000702", "lo2");
		prefs().putData("token", "");
		// An empty token together with a stored openid leaves the app logged out, with a WeChat
		// identity ready.
		prefs().putData("openid", "wx-openid-13810000703");
		final Logout l = Robolectric.buildActivity(Logout.class).setup().get();
		// With this openid unknown to the server, the WeChat button leads to EntryActivity to
		// register a phone.
		l.findViewById(R.id.imageView_weichat).performClick();

		final EntryActivity e = Robolectric.buildActivity(EntryActivity.class, Session.nextStarted(l)).setup().get();
		((EditText) e.findViewById(R.id.editText_phoneNumber)).setText("13810000703");
		((EditText) e.findViewById(R.id.editText_password)).setText("703703");
		e.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(e).getComponent().getClassName());
		Backend.User user = backend().byPhone("13810000703");
		// The new user holds the openid as its WX binding, with a WX: prefix.
		assertEquals("WX:wx-openid-13810000703", user.bindings.get("WX"));
		assertEquals(user.token, prefs().getValue("token"));
	}
}
