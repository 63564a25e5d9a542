/*
 * Tests user search reached through SearchResultActivity. search types the query there and taps
 * the result row; that screen finishes and starts SearchSOO8Number, whose list is built from the
 * captured intent. The result list has a header at position 0, so row offsets each result by one.
 * The tests check the action button's label for each relation, the friend request, the position
 * request, and how the voice icon clears the results.
 */
package com.caldadex.soo8.actionplus;

import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.SearchResultActivity;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/** Searching users by number or name, asking to add one and asking a friend for his position. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchSOO8NumberTest {

	/** Types the query on the search screen, taps its result row and opens the list it starts. */
	static SearchSOO8Number search(String query) throws InterruptedException {
		SearchResultActivity start = Robolectric.buildActivity(SearchResultActivity.class, new Intent()).setup().get();
		((EditText) start.findViewById(R.id.editText_weichatNumber)).setText(query);
		start.findViewById(R.id.layout_search_result).performClick();
		// Tapping the result row finishes the search screen; the started intent is read on the
		// next line.
		assertTrue(start.isFinishing());
		SearchSOO8Number screen = Robolectric.buildActivity(SearchSOO8Number.class, shadowOf(start).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_search);
		// A count above 1 means at least one result beyond the header.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return screen;
	}

	/** The row of the list (after the header) as the list shows it. */
	static View row(SearchSOO8Number screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView_search);
		return list.getAdapter().getView(position + 1, null, list);
	}

	@Test
	public void findsUserByNumberAndSendsFriendRequest() throws Exception {
		Backend.User carl = Session.login("13830000012", "Carl");
		Backend.User me = Session.login("13830000011", "Me");

		SearchSOO8Number screen = search("13830000012");
		View row = row(screen, 0);
		assertEquals("Carl", ((TextView) row.findViewById(R.id.textView_phone)).getText().toString());
		TextView button = (TextView) row.findViewById(R.id.textView_addOr);
		assertEquals("加好友", button.getText().toString());

		button.performClick();
		// The label switches to 等待同意 straight away, before the backend has recorded the request.
		assertEquals("等待同意", button.getText().toString());
		final Backend backend = Session.backend();
		waitFor(() -> me.friendNotes.containsKey(carl.uid) && !backend.messages.isEmpty());
		// The newest backend message must be the friend request.
		assertEquals("FRIENDS", Session.backend().messages.get(Session.backend().messages.size() - 1).msgType);
	}

	@Test
	public void voiceIconClearsShownResults() throws Exception {
		Session.login("13830000017", "Gus");
		Session.login("13830000018", "Me");

		SearchSOO8Number screen = search("13830000017");
		ListView list = (ListView) screen.findViewById(R.id.listView_search);
		shadowOf(Looper.getMainLooper()).idle();
		// Two children are the header and the one result.
		assertEquals(2, list.getChildCount());
		screen.findViewById(R.id.imageView_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount()); // the header alone, no stale row
	}

	@Test
	public void buttonFollowsRelationAndFriendIsAskedForPosition() throws Exception {
		Backend.User dan = Session.login("13830000013", "搜丹一");
		Backend.User eve = Session.login("13830000014", "搜丹二");
		Backend.User fay = Session.login("13830000015", "搜丹三");
		Backend.User me = Session.login("13830000016", "Me");
		// With notes in both directions dan counts as a friend (请求位置). A note only from me marks
		// eve as pending (等待同意). A note only from fay to me still leaves 加好友.
		me.friendNotes.put(dan.uid, "");
		dan.friendNotes.put(me.uid, ""); // a friend
		me.friendNotes.put(eve.uid, ""); // my request waits
		fay.friendNotes.put(me.uid, ""); // she asked me

		SearchSOO8Number screen = search("搜丹");
		assertEquals("请求位置", ((TextView) row(screen, 0).findViewById(R.id.textView_addOr)).getText().toString());
		assertEquals("等待同意", ((TextView) row(screen, 1).findViewById(R.id.textView_addOr)).getText().toString());
		assertEquals("加好友", ((TextView) row(screen, 2).findViewById(R.id.textView_addOr)).getText().toString());

		row(screen, 0).findViewById(R.id.textView_addOr).performClick();
		final Backend backend = Session.backend();
		// Asking dan for his position creates a WAITING share running from dan to me.
		waitFor(() -> backend.shares.values().stream()
				.anyMatch(s -> s.fromUid.equals(dan.uid) && s.toUid.equals(me.uid) && s.state.equals("WAITING")));
		// Searching and tapping does not add a note from eve back to me.
		assertFalse(eve.friendNotes.containsKey(me.uid));
	}
}
