package com.caldadex.soo8.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The login screen: phone and password, the stored random account, try-out login and WeChat with a saved openid. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WXEntryActivityTest {

	Backend backend;
	SharedPreferencesUtils spu;

	@Before
	public void setUp() throws Exception {
		backend = Session.backend();
		spu = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper while the app's threads work, until the activity starts another one (or 10 s pass). */
	static Intent nextStarted(Activity a) throws InterruptedException {
		Session.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneAndPasswordLogInAndOpenMainScreen() throws Exception {
		Session.login("13810000001", "wx1");
		spu.putData("token", "");
		WXEntryActivity a = Session.openLoginScreen();
		type(a, R.id.editText_phoneNumber, "13810000001");
		type(a, R.id.editText_password, "000000");
		a.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(backend.byPhone("13810000001").token, spu.getValue("token"));
		assertEquals(backend.byPhone("13810000001").uid, spu.getValue("uid"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Session.login("13810000002", "wx2");
		spu.putData("token", "");
		WXEntryActivity a = Session.openLoginScreen();
		type(a, R.id.editText_phoneNumber, "13810000002");
		type(a, R.id.editText_password, "111111");
		a.findViewById(R.id.button_login).performClick();
		Session.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", spu.getValue("token"));
	}

	@Test
	public void invalidPhoneIsRejectedBeforeAnyRequest() throws Exception {
		Session.backend();
		WXEntryActivity a = Session.openLoginScreen();
		type(a, R.id.editText_phoneNumber, "23810000003");
		type(a, R.id.editText_password, "000000");
		a.findViewById(R.id.button_login).performClick();

		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedRandomAccountLogsInWithItsSavedPassword() throws Exception {
		// the random account as Welcome keeps it after a first run
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceToken", "test-device");
		params.put("nickname", "");
		params.put("sorting", "creationtime");
		HashMap<String, String> random = JsonUtils.parseJSON2Map(JsonNet.getDataByPost("http://203.0.113.10/m/login/randomLogin", params, "utf-8", false));
		spu.putData("autologin_username", random.get("username"));
		spu.putData("autologin_password", random.get("password"));
		WXEntryActivity a = Session.openLoginScreen();
		assertEquals(random.get("username"), ((EditText) a.findViewById(R.id.editText_phoneNumber)).getText().toString());
		a.findViewById(R.id.button_login).performClick();

		assertEquals(SoueightActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(backend.byPhone(random.get("username")).token, spu.getValue("token"));
	}

	@Test
	public void tryOutLoginOpensMainScreenWithANewAccount() throws Exception {
		Session.backend();
		int users = backend.users.size();
		WXEntryActivity a = Session.openLoginScreen();
		a.findViewById(R.id.textView_findPassword_).performClick();

		assertEquals(SoueightActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(users + 1, backend.users.size());
		assertEquals(backend.byToken(spu.getValue("token")).uid, spu.getValue("uid"));
	}

	@Test
	public void weChatWithSavedOpenidLogsInThroughTheBackend() throws Exception {
		Session.backend();
		WXEntryActivity a = Session.openLoginScreen();
		spu.putData("openid", "wx-openid-13810000006");
		a.findViewById(R.id.imageView_weichat).performClick();

		assertEquals(SoueightActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		Backend.User user = backend.byToken(spu.getValue("token"));
		assertEquals("WX:wx-openid-13810000006", user.bindings.get("WX"));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("type", null));
	}
}
