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

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The login screen: phone and password, the stored random account, try-out login and WeChat with a saved openid. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WXEntryActivityTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneAndPasswordLogInAndOpenMainScreen() throws Exception {
		Session.login("13810000001", "wx1");
		prefs().putData("token", "");
		WXEntryActivity a = Session.openLoginScreen();
		type(a, R.id.editText_phoneNumber, "13810000001");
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
		Session.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", prefs().getValue("token"));
	}

	@Test
	public void invalidPhoneIsRejectedBeforeAnyRequest() throws Exception {
		backend();
		WXEntryActivity a = Session.openLoginScreen();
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
		assertEquals(random.get("username"), ((EditText) a.findViewById(R.id.editText_phoneNumber)).getText().toString());
		a.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		assertEquals(backend().byPhone(random.get("username")).token, prefs().getValue("token"));
	}

	@Test
	public void tryOutLoginOpensMainScreenWithANewAccount() throws Exception {
		int users = backend().users.size();
		WXEntryActivity a = Session.openLoginScreen();
		a.findViewById(R.id.textView_findPassword_).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		assertEquals(users + 1, backend().users.size());
		assertEquals(backend().byToken(prefs().getValue("token")).uid, prefs().getValue("uid"));
	}

	@Test
	public void weChatWithSavedOpenidLogsInThroughTheBackend() throws Exception {
		backend();
		WXEntryActivity a = Session.openLoginScreen();
		prefs().putData("openid", "wx-openid-13810000006");
		a.findViewById(R.id.imageView_weichat).performClick();

		assertEquals(SoueightActivity.class.getName(), Session.nextStarted(a).getComponent().getClassName());
		Backend.User user = backend().byToken(prefs().getValue("token"));
		assertEquals("WX:wx-openid-13810000006", user.bindings.get("WX"));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("type", null));
	}
}
