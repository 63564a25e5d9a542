/*
 * Tests the feedback screen reached from Settings. open builds Setting through
 * SettingTest.openSetting, taps the suggestion row and builds SuggestionActivity from the intent
 * that tap started. One test sends text, waits for the screen to finish and expects the backend's
 * feedback list to hold the text prefixed by the user's uid. The other test expects a
 * 101-character text and an empty text to each get their own toast and add nothing to that list.
 */
package com.caldadex.soo8.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Feedback from Settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SuggestionActivityTest {

	private static SuggestionActivity open() throws Exception {
		Setting s = SettingTest.openSetting();
		s.findViewById(R.id.relativeLayout_suggestion).performClick();
		return Robolectric.buildActivity(SuggestionActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() throws Exception {
		Backend backend = Session.backend();
		Backend.User user = Session.login("13810000301", "fb1");
		final SuggestionActivity f = open();
		((EditText) f.findViewById(R.id.editText)).setText("定位很准");
		f.findViewById(R.id.right_btn).performClick();
		// Sending does not block the click, so the test waits for the screen to finish before
		// checking the backend's list.
		Session.idleUntil(() -> f.isFinishing());

		assertTrue(f.isFinishing());
		assertTrue(backend.feedback.contains(user.uid + ": 定位很准"));
	}

	@Test
	public void overLongOrEmptyFeedbackIsRejectedBeforeAnyRequest() throws Exception {
		Backend backend = Session.backend();
		Session.login("13810000302", "fb2");
		SuggestionActivity f = open();
		// The backend is shared across tests, so the count is taken before the taps; the last
		// assertion then proves that neither rejected text reached it, whatever earlier tests
		// sent.
		int sent = backend.feedback.size();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 101; i++) text.append('字');
		((EditText) f.findViewById(R.id.editText)).setText(text);
		f.findViewById(R.id.right_btn).performClick();
		assertEquals("意见反馈请不要超过100字", ShadowToast.getTextOfLatestToast());

		((EditText) f.findViewById(R.id.editText)).setText("");
		f.findViewById(R.id.right_btn).performClick();
		assertEquals("请您输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, backend.feedback.size());
	}
}
