/*
 * Logs in two users, the second one last, then taps SouMeActivity's switch-account button and
 * signs in as the first user in ChangeAccountLogin. The wait needs both a started activity and the
 * second user's backend token to be empty, so the test covers the logoff as well as the new login.
 * SettingTest.afterLogout runs after the test.
 */
package com.caldadex.soo8.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SouMeActivity;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Switching account from the "me" screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangeAccountLoginTest {

	@After
	public void newProcess() {
		SettingTest.afterLogout();
	}

	@Test
	public void switchAccountLogsOffAndLogsInAsTheOtherUser() throws Exception {
		Backend.User other = Session.login("13810000711", "ca1");
		final Backend.User me = Session.login("13810000712", "ca2");
		SouMeActivity souMe = Robolectric.buildActivity(SouMeActivity.class).setup().get();
		souMe.findViewById(R.id.iv_changeAccount).performClick();

		final ChangeAccountLogin c = Robolectric.buildActivity(ChangeAccountLogin.class, shadowOf(souMe).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.editText_phoneNumber)).setText("13810000711");
		((EditText) c.findViewById(R.id.editText_password)).setText("000000");
		c.findViewById(R.id.button_login).performClick();
		// Either condition alone could hold while the other step is still queued on the looper.
		Session.idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null && me.token.isEmpty());

		assertEquals(SoueightActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// Besides opening the main screen, the login screen sets RESULT_OK, and the saved token
		// becomes the other user's.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(other.token, SharedPreferencesUtils.getInstance(c).getValue("token"));
		assertEquals("", me.token);
	}
}
