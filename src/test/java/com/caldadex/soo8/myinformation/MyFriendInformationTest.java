/*
 * Opens MyFriendInformation from an intent holding fid, a null friendid and isfriend, then waits
 * with Session.waitFor for the profile the backend returns. It checks which controls the screen
 * shows for a stranger and for a friend. The add button and the position request are checked on
 * the backend's side: the last entry of its messages list, the requester's friendNotes and its
 * shares map. Each test logs in its own users with distinct phones; there is no setup method.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/** A user's profile, adding him as a friend and asking a friend for his position. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFriendInformationTest {

	static MyFriendInformation open(String fid, String isfriend) {
		// the extras MyFriendInformation.startActivity puts
		Intent intent = new Intent().putExtra("fid", fid).putExtra("friendid", (String) null).putExtra("isfriend", isfriend);
		return Robolectric.buildActivity(MyFriendInformation.class, intent).setup().get();
	}

	@Test
	public void showsStrangerAndSendsFriendRequest() throws Exception {
		// The other user is logged in first so that he exists; the fields set on his backend
		// record afterwards are what the profile answer carries.
		Backend.User bob = Session.login("13830000002", "Bob");
		bob.region = "成都";
		bob.gender = "GIRL";
		// Logging in last makes this user the one the screen asks as.
		Backend.User me = Session.login("13830000001", "Me");

		final MyFriendInformation screen = open(bob.uid, "0");
		final TextView name = (TextView) screen.findViewById(R.id.textView_nickname_);
		waitFor(() -> "Bob".equals(name.getText().toString()));
		assertEquals("成都", ((TextView) screen.findViewById(R.id.textView_address)).getText().toString());
		// The phone appears behind a label and a space, not alone.
		assertEquals("搜8号： 13830000002", ((TextView) screen.findViewById(R.id.tv_friendphone)).getText().toString());
		// Gender "GIRL" shows the women icon; a stranger gets the add button and no friend
		// controls.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_gener_women).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_add_friend).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.include_add).getVisibility());

		screen.findViewById(R.id.iv_add_friend).performClick();
		// Adding finishes the screen and sets the static flagFriendAdd; the request note sits in
		// my friendNotes under his uid.
		waitFor(screen::isFinishing);
		assertTrue(MyFriendInformation.flagFriendAdd);
		assertTrue(me.friendNotes.containsKey(bob.uid));
		// The friend request is the newest backend message: a FRIENDS message to him.
		Backend.Message request = Session.backend().messages.get(Session.backend().messages.size() - 1);
		assertEquals(bob.uid, request.toUid);
		assertEquals("FRIENDS", request.msgType);
	}

	@Test
	public void friendShowsNoteAndAsksForPosition() throws Exception {
		Backend.User ann = Session.login("13830000004", "Ann");
		Backend.User me = Session.login("13830000003", "Me");
		// seen once before we became friends: that reply (no friendid) is cached and shown first
		final MyFriendInformation before = open(ann.uid, null);
		waitFor(() -> "Ann".equals(Session.text(before, R.id.textView_nickname_)));
		// Notes in both directions make the two friends; my note for her is what the comment row
		// shows.
		me.friendNotes.put(ann.uid, "Annie");
		ann.friendNotes.put(me.uid, "");

		final MyFriendInformation screen = open(ann.uid, null);
		final TextView note = (TextView) screen.findViewById(R.id.textView_comment);
		waitFor(() -> "昵称： Annie".equals(note.getText().toString()));
		// A friend gets the friend controls instead of the add button, a clickable note and the
		// position request button.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.include_add).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.iv_add_friend).getVisibility());
		assertTrue(note.isClickable());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_rquest_address).getVisibility());

		screen.findViewById(R.id.iv_rquest_address).performClick();
		// The request shows the waiting icon and sends a SHARE message to her.
		waitFor(() -> screen.findViewById(R.id.iv_wait_address).getVisibility() == View.VISIBLE);
		Backend.Message request = Session.backend().messages.get(Session.backend().messages.size() - 1);
		assertEquals(ann.uid, request.toUid);
		assertEquals("SHARE", request.msgType);
		// The backend records a share from her to me in state "WAITING".
		assertTrue(Session.backend().shares.values().stream().anyMatch(s -> s.fromUid.equals(ann.uid) && s.toUid.equals(me.uid) && s.state.equals("WAITING")));
	}
}
