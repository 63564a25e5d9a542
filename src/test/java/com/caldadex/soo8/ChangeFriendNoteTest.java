/*
 * Edits a friend's note from his profile. openProfile waits until the note row shows loaded data,
 * and openEditor taps that row and builds the editor from the intent started for result. The first
 * test saves a note and hands the editor's result back to the profile by hand. The second shows
 * that a note over eight characters is refused and nothing changes.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.soo8.myinformation.MyFriendInformation;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Changing a friend's note from his profile. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangeFriendNoteTest {

	static MyFriendInformation openProfile(Backend.User friend) throws InterruptedException {
		MyFriendInformation profile = Robolectric.buildActivity(MyFriendInformation.class,
				new Intent().putExtra("fid", friend.uid).putExtra("friendid", friend.uid).putExtra("isfriend", (String) null)).setup().get();
		final TextView note = (TextView) profile.findViewById(R.id.textView_comment);
		// The row reads 昵称： only once the profile data has loaded, so waiting for it keeps
		// openEditor from tapping an empty row.
		waitFor(() -> note.getText().toString().startsWith("昵称："));
		return profile;
	}

	/** Taps the profile's note row and opens the editor it starts. */
	static ChangeFriendNote openEditor(MyFriendInformation profile) {
		profile.findViewById(R.id.textView_comment).performClick();
		// The editor is started for result, so its intent comes from
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ChangeFriendNote.class, intent).setup().get();
	}

	@Test
	public void savedNoteReachesServerAndProfile() throws Exception {
		Backend.User ann = Session.login("13830000062", "Ann");
		Backend.User me = Session.login("13830000061", "Me");
		befriend(me, ann);

		MyFriendInformation profile = openProfile(ann);
		final ChangeFriendNote editor = openEditor(profile);
		((EditText) editor.findViewById(R.id.editText_change_note)).setText("阿安");
		editor.findViewById(R.id.right_btn).performClick();
		// The save reaches the server before the editor finishes, so after waiting for isFinishing
		// the note is already in me.friendNotes.
		waitFor(editor::isFinishing);
		assertEquals("阿安", me.friendNotes.get(ann.uid));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Robolectric does not deliver the result by itself: receiveResult passes the editor's
		// code and intent to the profile, which then shows "昵称： 阿安" with a space after the colon
		// and raises SouFriendActivity.flag_refreshData.
		shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		final TextView note = (TextView) profile.findViewById(R.id.textView_comment);
		waitFor(() -> "昵称： 阿安".equals(note.getText().toString()));
		assertTrue(SouFriendActivity.flag_refreshData);
	}

	@Test
	public void noteLongerThanEightIsRefused() throws Exception {
		Backend.User bea = Session.login("13830000064", "Bea");
		Backend.User me = Session.login("13830000063", "Me");
		// The notes are seeded directly on both users instead of calling befriend; the editor
		// opens prefilled with "B".
		me.friendNotes.put(bea.uid, "B");
		bea.friendNotes.put(me.uid, "");

		ChangeFriendNote editor = openEditor(openProfile(bea));
		EditText text = (EditText) editor.findViewById(R.id.editText_change_note);
		assertEquals("B", text.getText().toString());
		// Nine characters, one over the limit of eight: a toast appears, and half a second of
		// idling shows the editor does not finish later and the stored note stays "B".
		text.setText("123456789");
		editor.findViewById(R.id.right_btn).performClick();
		assertEquals("备注长度不能超过8", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(editor.isFinishing());
		assertEquals("B", me.friendNotes.get(bea.uid));
	}
}
