/*
 * Drives the push handler registered with PushAgent directly, reading it out of PushAgent's
 * private messageHandler field by reflection, and checks what the app does with two kinds of push.
 * A push with no extras starts no screen. A push whose extras carry type LOGOUT starts
 * PushqQuitDialogActivity, which shows the push text in its message view and leaves an empty token
 * in preferences; its quit view then starts WXEntryActivity and finishes the dialog. After each
 * test the shared static state is restored through SettingTest.afterLogout.
 */
package com.caldadex.soo8.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The "logged in elsewhere" push: the app logs out and the dialog leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushqQuitDialogActivityTest {

	/**
	 * Runs after every test, including the one that never logs out, so that a logout in one test
	 * leaves no emptied statics or set logout flag for the next test in this JVM.
	 */
	@After
	public void newProcess() {
		SettingTest.afterLogout();
	}

	@Test
	public void pushWithoutExtrasIsShownWithoutLoggingOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field handler = PushAgent.class.getDeclaredField("messageHandler");
		handler.setAccessible(true);
		UMessage msg = new UMessage(); // a plain notice: no extras
		msg.title = "Soo8";
		msg.text = "欢迎使用";
		((UmengMessageHandler) handler.get(PushAgent.getInstance(app))).getNotification(app, msg);

		// getNotification is called only for its side effects; a null next started activity shows
		// that the handler opened no screen for a push without a type extra.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logoutPushShowsTheDialogWhichLeadsToLogin() throws Exception {
		// Logs in first, so the empty token asserted below comes from the push and not from a
		// session that never existed.
		Session.login("13810000721", "pq1");
		Application app = RuntimeEnvironment.getApplication();
		// the push service hands the message to the handler the app registered with PushAgent
		Field handler = PushAgent.class.getDeclaredField("messageHandler");
		handler.setAccessible(true);
		UMessage msg = new UMessage();
		msg.title = "Soo8";
		msg.text = "你的账号在另一台手机登录";
		msg.extra = new HashMap<String, String>();
		msg.extra.put("type", "LOGOUT");
		((UmengMessageHandler) handler.get(PushAgent.getInstance(app))).getNotification(app, msg);

		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(PushqQuitDialogActivity.class.getName(), shown.getComponent().getClassName());
		// The dialog is built from the very intent the handler started, so it receives the push's
		// extras and text; setup runs it through create, start and resume before the views are
		// read.
		PushqQuitDialogActivity d = Robolectric.buildActivity(PushqQuitDialogActivity.class, shown).setup().get();
		assertEquals("", SharedPreferencesUtils.getInstance(app).getValue("token"));
		assertEquals("你的账号在另一台手机登录", ((TextView) d.findViewById(R.id.textView_message)).getText().toString());
		d.findViewById(R.id.textView_quit).performClick();

		Intent login = shadowOf(d).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		// The dialog finishes itself, while the login screen it opened stays open once it has been
		// set up.
		assertTrue(d.isFinishing());
		assertFalse(Robolectric.buildActivity(WXEntryActivity.class, login).setup().get().isFinishing());
	}
}
