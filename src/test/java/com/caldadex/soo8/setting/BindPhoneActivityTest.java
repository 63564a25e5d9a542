/*
 * Binds a phone to a random account that has none, through Settings and BindPhoneActivity, and
 * also covers a phone that already belongs to another user. askCode opens Settings, checks that
 * the bind-phone row sends type bind, types the phone, requests a code and idles until the
 * progress dialog closes. After each test SettingTest.afterLogout runs.
 */
package com.caldadex.soo8.setting;

import static com.caldadex.soo8.Session.backend;
import static com.caldadex.soo8.Session.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Binding a phone to a random account from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BindPhoneActivityTest {

	@After
	public void newProcess() {
		SettingTest.afterLogout();
	}

	/** The random account's Settings: the unbound phone row opens the bind screen, which asks a code for the phone. */
	private static BindPhoneActivity askCode(final String phone) throws Exception {
		Setting s = SettingTest.openSetting();
		s.findViewById(R.id.relativeLayout_bindphone).performClick();
		Intent intent = shadowOf(s).getNextStartedActivity();
		// The same screen is opened with other types; bind is what this row must send.
		assertEquals("bind", intent.getStringExtra("type"));
		BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
		((EditText) b.findViewById(R.id.tv_phone)).setText(phone);
		b.findViewById(R.id.tv_verification_code).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		Session.idleUntil(() -> !progress.isShowing());
		return b;
	}

	@Test
	public void randomAccountBindsThePhoneAndKeepsItsPassword() throws Exception {
		Backend.User user = SettingTest.loginRandomAccount();
		// The password is captured before binding, to show that binding changes only the phone.
		String password = user.password;
		final BindPhoneActivity b = askCode("13810000601");
		((EditText) b.findViewById(R.id.tv_verification)).setText(backend().codes.get("13810000601"));
		b.findViewById(R.id.b_confirm).performClick();

		// Success opens ShowpromptActivity, and the bound phone is both saved on the user and kept
		// in prefs.
		assertEquals(ShowpromptActivity.class.getName(), Session.nextStarted(b).getComponent().getClassName());
		assertEquals("13810000601", user.phone);
		assertEquals(password, user.password);
		assertEquals("13810000601", prefs().getValue("phone"));
	}

	@Test
	public void registeredPhoneLogsOffToSwitchAccount() throws Exception {
		// A registered owner of the phone is created first. Binding that phone from the random
		// account then starts ChangeAccountLogin, clears the saved token and finishes the screen,
		// all before any code is entered.
		Session.login("13810000602", "bp2");
		SettingTest.loginRandomAccount();
		BindPhoneActivity b = askCode("13810000602");

		assertEquals(ChangeAccountLogin.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getValue("token"));
		assertTrue(b.isFinishing());
	}
}
