/*
 * Robolectric tests with a paused main looper for the new-friends screen, run against the
 * in-process Backend through the app's own JsonNet calls. Each test creates the requests with the
 * other user's token, then logs in again as "me" so the app's stored session is mine before the
 * screen opens. open builds the screen, polls the main looper until the adapter has the expected
 * row count, and inflates every row. The tests tap each row's textView_addOr label and check the
 * new label, the stored counter and the Backend's friends and shares.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.Map;

/** The new-friends list; agreeing to a friend request and to a request for my position. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FriendAgreeActivityTest {

	/** Opens the list as SouFriendActivity does ("新的朋友") and waits for its rows. */
	static View[] open(int rows) throws InterruptedException {
		// setup() runs create, start and resume, but the rows arrive over the network on real
		// threads, so the list is filled only later.
		FriendAgreeActivity screen = Robolectric.buildActivity(FriendAgreeActivity.class, new Intent().putExtra("select", 1)).setup().get();
		assertEquals("新的朋友", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.listView_friendagree);
		// The null check is needed because the adapter may not be set when polling starts; waitFor
		// fails the test after 200 rounds of 100 ms looper time.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		View[] views = new View[rows];
		// Each row is inflated with a null convertView, so it is a fresh view bound to the
		// adapter's current data, and its click listeners act on that row's item.
		for (int i = 0; i < rows; i++) views[i] = list.getAdapter().getView(i, null, list);
		return views;
	}

	@Test
	public void agreesToFriendAndShareRequests() throws Exception {
		// Logging in as Gus last would leave the app as Gus, which is why my login is repeated
		// before the screen opens.
		Backend.User me = Session.login("13830000021", "Me");
		Backend.User gus = Session.login("13830000022", "Gus");
		Map<String, String> add = new HashMap<String, String>();
		add.put("token", gus.token);
		add.put("fid", me.uid);
		JsonNet.getDataByPost("http://203.0.113.10/m/friends/add", add, "utf-8", false);
		// This position request is sent as Gus (his token) for me (my uid), so it shows up as my
		// second row.
		JsonNet.getDataByGet("http://203.0.113.10/m/share/requestShareMobile/" + gus.token + "/" + me.uid, "utf-8", false);
		Session.login("13830000021", "Me");

		View[] rows = open(2);
		assertEquals("Gus", text(rows[0], R.id.textView_me));
		assertEquals("同意", text(rows[0], R.id.textView_addOr));
		assertEquals("同意", text(rows[1], R.id.textView_addOr));
		// The test expects opening the list to leave the stored "friendmessage" value at "0".
		assertEquals("0", SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getValue("friendmessage"));

		rows[0].findViewById(R.id.textView_addOr).performClick();
		// Row 1's label is checked straight after the click, but row 0's new label is only checked
		// after the list is reopened.
		rows[1].findViewById(R.id.textView_addOr).performClick();
		assertEquals("已同意", text(rows[1], R.id.textView_addOr));
		final Backend backend = Session.backend();
		// This waits for three effects of the two clicks: the static refresh flag, Gus among my
		// friends, and an AGREED share from me to Gus.
		waitFor(() -> SouFriendActivity.flag_refreshData && me.friendNotes.containsKey(gus.uid)
				&& backend.shares.values().stream().anyMatch(s -> s.fromUid.equals(me.uid) && s.toUid.equals(gus.uid) && s.state.equals("AGREED")));
		// The friendship is expected on both sides, in Gus's friendNotes as well as mine.
		assertTrue(gus.friendNotes.containsKey(me.uid));

		rows = open(2);
		assertEquals("已添加", text(rows[0], R.id.textView_addOr));
		assertEquals("已同意", text(rows[1], R.id.textView_addOr));
	}

	@Test
	public void withoutBoundPhoneNothingIsAgreed() throws Exception {
		Backend.User me = Session.login("13830000023", "Me");
		Backend.User hal = Session.login("13830000024", "Hal");
		Map<String, String> add = new HashMap<String, String>();
		add.put("token", hal.token);
		add.put("fid", me.uid);
		JsonNet.getDataByPost("http://203.0.113.10/m/friends/add", add, "utf-8", false);
		Session.login("13830000023", "Me");
		// This is set after logging in, so the empty phone is what the screen reads when it opens.
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).putData("phone", "");

		View[] rows = open(1);
		rows[0].findViewById(R.id.textView_addOr).performClick();
		assertEquals("同意", text(rows[0], R.id.textView_addOr));
		// The click sends nothing that changes the Backend's last message, whose flag stays "0".
		assertEquals("0", Session.backend().messages.get(Session.backend().messages.size() - 1).flag);
	}

	@Test
	public void sharedTrackRowOpensTheSharersTracks() throws Exception {
		Backend.User me = Session.login("13830000025", "Me");
		Backend.User ivy = Session.login("13830000026", "Ivy");
		Map<String, String> share = new HashMap<String, String>();
		share.put("token", ivy.token);
		share.put("fid", me.uid);
		share.put("startDate", "2024-05-01T08:00:00");
		share.put("endDate", "2024-05-01T09:00:00");
		// Ivy shares a trajectory time window with me, which becomes my single row with the label
		// 查看.
		JsonNet.getDataByPost("http://203.0.113.10/m/sharetrajectory/shareTrajectoryNew", share, "utf-8", false);
		Session.login("13830000025", "Me");

		View[] rows = open(1);
		assertEquals("查看", text(rows[0], R.id.textView_addOr));
		rows[0].findViewById(R.id.textView_addOr).performClick();
		// The started intent is read from the application's shadow, not from the screen's.
		Intent tracks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TrajectoryListActivity.class.getName(), tracks.getComponent().getClassName());
		assertEquals(ivy.uid, tracks.getStringExtra("fid"));
	}
}
