/*
 * Checks the "me" page as it opens from the main screen's tab. `open` clicks the tab, confirms
 * that the started intent targets SouMeActivity, and builds the page from that intent. The one
 * test sets a gender on the backend user, waits for the page to store its form of it in shared
 * preferences, then reads name and number from the views. It ends by checking that the feedback
 * row starts a chat. The @After hook resets the app's static state between runs.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import backend.Backend;

/** The "me" page, opened from the main screen's tab: my profile; feedback. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SouMeActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
	}

	@After
	public void newProcess() {
		// Without this, the logged-in state kept in statics would carry over into later tests in
		// the same JVM.
		SettingTest.afterLogout();// a device starts the next run with fresh statics
	}

	static SouMeActivity open() {
		SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		main.findViewById(R.id.main_me).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Checks that the tab opens this page before building it from the very same intent.
		assertEquals(SouMeActivity.class.getName(), intent.getComponent().getClassName());
		// the page loads the profile when first opened in the process, and on each return to it
		return Robolectric.buildActivity(SouMeActivity.class, intent).setup().pause().stop().restart().start().resume().get();
	}

	@Test
	public void showsMyProfileAndOpensFeedbackChat() throws Exception {
		Backend.User me = Session.login("13820000081", "小我");
		// Set on the backend before the page opens, so the loaded profile carries it.
		me.gender = "GIRL";
		final SouMeActivity screen = open();
		final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(screen);
		// The page stores a value derived from GIRL, not the raw backend value, so the test polls
		// the preference until it holds that value.
		loopUntil(() -> "女".equals(prefs.getValue("gender")));
		assertEquals("小我", text(screen, R.id.myname));
		assertEquals("13820000081", text(screen, R.id.mysoo8number));

		screen.findViewById(R.id.rl_feedback).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		// The feedback row opens a chat screen rather than a form.
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed to a fixed uid passed as the intent's uid extra.
		assertEquals("1524b4adcfc04667b33e133df05fd4c1", chat.getStringExtra("uid"));
	}
}
