/*
 * Robolectric tests, with a paused main looper, drive TrackShareActivity through its real views
 * against the backend reached through Session. They also check the reverse path, where a shared
 * trace arrives as a chat message and plays back. loginWithFriends logs in and befriends the
 * users, open builds the share screen and waits for its friend rows, and shareWithRow taps a row
 * and confirms the TrajectoryShareDialog it shows. The results are read from two places: the
 * backend's traceShares records and the EMChatManager conversation kept for the friend's uid.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SouTraceSettingActivityTest.lastMonth15th;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.chatgroup.AddChatGroupTest;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.zxing.view.TrajectoryShareDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Sharing a played-back track with one friend (TrackShareActivity): the share request and the chat notice. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrackShareActivityTest {

	/** The share screen as the playback screen's share button opens it, once the friend list is on screen. */
	static TrackShareActivity open(int friends) throws Exception {
		// These extras are what the playback screen passes. start_time and end_time come back as
		// the share's startDate and endDate, and deviceId as its deviceid, as the first test
		// asserts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackShareActivity.class)
				.putExtra("start_time", "2024-05-01 08:00:00").putExtra("end_time", "2024-05-01 09:00:00")
				.putExtra("deviceId", "13840000401").putExtra("time", "2024/05/01 09:00:00").putExtra("careName", "Me")
				.putExtra("phone", "13840000401").putExtra("Address", "West Lake").putExtra("Direction", "90")
				.putExtra("genre", "MOBILE").putExtra("Latitude", "30.25").putExtra("portraitUrl", "")
				.putExtra("Longitude", "120.15");
		// setup() runs create, start and resume. The friend list fills later through the paused
		// looper, which is why the next line waits.
		TrackShareActivity share = Robolectric.buildActivity(TrackShareActivity.class, intent).setup().get();
		ListView list = (ListView) share.findViewById(R.id.listview);
		// Counts laid-out child views rather than adapter entries, so callers pass the number of
		// friends they befriended and tapping by child index works afterwards.
		idleUntil(() -> list.getChildCount() == friends);
		return share;
	}

	/**
	 * Returns the friends in argument order, so friends[i] has phone friendPhones[i] and nickname
	 * "Friend" + i.
	 */
	static Backend.User[] loginWithFriends(String phone, String... friendPhones) throws Exception {
		Backend.User[] friends = new Backend.User[friendPhones.length];
		for (int i = 0; i < friends.length; i++) friends[i] = Session.login(friendPhones[i], "Friend" + i);
		// The sharer logs in after every friend.
		Backend.User me = Session.login(phone, "Me");
		for (Backend.User f : friends) {
			// Each friend must be a friend of the sharer to appear in the share screen's list.
			befriend(me, f);
		}
		return friends;
	}

	static void shareWithRow(TrackShareActivity share, int row) {
		ListView list = (ListView) share.findViewById(R.id.listview);
		// Passes the row index as both position and id and clicks the laid-out child, so row must
		// be a visible row.
		list.performItemClick(list.getChildAt(row), row, row);
		// The item click must have shown a TrajectoryShareDialog as the newest dialog; any other
		// dialog type fails this cast.
		TrajectoryShareDialog dialog = (TrajectoryShareDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog is what sends the share request.
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void trackIsSharedWithTheSearchedFriendAndAnnouncedInChat() throws Exception {
		// friends[0] has phone 13840000402 and friends[1] has 13840000403, so open(2) waits for
		// both rows.
		Backend.User[] friends = loginWithFriends("13840000401", "13840000402", "13840000403");
		TrackShareActivity share = open(2);

		((EditText) share.findViewById(R.id.et_search)).setText("0403");
		ListView list = (ListView) share.findViewById(R.id.listview);
		// Runs the search box's pending filtering. Only friends[1]'s phone ends in "0403", so one
		// entry is left.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		shareWithRow(share, 0);
		// A successful share finishes the screen, so this wait ends only on success.
		idleUntil(share::isFinishing);

		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The last record in traceShares is the request just sent.
		JsonObject t = Session.backend().traceShares.get(Session.backend().traceShares.size() - 1);
		// The friend is identified by uid, not by phone number.
		assertEquals(friends[1].uid, t.get("fid").getAsString());
		assertEquals("13840000401", t.get("deviceid").getAsString());
		assertEquals("2024-05-01 08:00:00", t.get("startDate").getAsString());
		assertEquals("2024-05-01 09:00:00", t.get("endDate").getAsString());
		// The chat notice goes to the conversation keyed by the friend's uid.
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(friends[1].uid).getAllMessages();
		assertEquals(1, sent.size());
		assertEquals(EMMessage.Type.LOCATION, sent.get(0).getType());
		assertEquals("share", sent.get(0).getStringAttribute("trace", null));
		assertEquals("2024-05-01 08:00:00", sent.get(0).getStringAttribute("startTime", null));
		assertEquals("13840000401", sent.get(0).getStringAttribute("deviceId", null));
		assertEquals(null, sent.get(0).getStringAttribute("token", null));// my session token stays with me
	}

	@Test
	public void sharedTraceOfACareOpensFromTheChatAndPlaysItsHours() throws Exception {
		Backend.User ann = Session.login("13840000431", "Ann");
		SoueightActivityTest.care(ann, "c431", "Kid", "PERSON", "868000000431");
		// Four points on Ann's care device at offsets 0, 10, 20 and 90. The shared window runs
		// from offset 0 to 30, so 东门, 南门 and 西门 fall inside it and 北门 does not.
		point("868000000431", 39.90, 116.40, "东门", lastMonth15th(0));
		point("868000000431", 39.91, 116.40, "南门", lastMonth15th(10));
		point("868000000431", 39.92, 116.40, "西门", lastMonth15th(20));
		point("868000000431", 39.93, 116.40, "北门", lastMonth15th(90));
		// This point lies inside the window but on Ann's phone rather than the shared device, so
		// it must not show up either.
		point("13840000431", 39.80, 116.30, "Ann's home", lastMonth15th(10));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The pattern yields strings such as "yyyy-MM-ddTHH:mm:ss". The "time" attribute below
		// rewrites them to the "yyyy/MM/dd HH:mm:ss" form by replacing '-' with '/' and 'T' with a
		// space.
		String start = f.format(new Date(lastMonth15th(0))), end = f.format(new Date(lastMonth15th(30)));
		Backend.User me = Session.login("13840000432", "Me");
		befriend(me, ann);
		SAddressMessageActivityTest.loadFriends();
		Map<String, String> share = new HashMap<String, String>(); // as Ann's TrackShareActivity shares it
		share.put("token", ann.token);
		share.put("fid", me.uid);
		share.put("deviceid", "868000000431");
		share.put("startDate", start);
		share.put("endDate", end);
		// Posts the share directly with Ann's token, using the same fields the share screen sends.
		JsonNet.getDataByPost("http://203.0.113.10/m/sharetrajectory/shareTrajectoryNew", share, "utf-8", false);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", ann.uid).putExtra("nickname", "Ann")
				.putExtra("chatType", 1)).setup().get();
		// The location body carries zero coordinates, so every detail the chat side uses travels
		// in the string attributes set below.
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.LOCATION); // and the chat message it sends
		m.setFrom(ann.uid);
		m.addBody(new LocationMessageBody("", 0.0, 0.0));
		String[] attributes = { "trace", "share", "deviceId", "868000000431", "startTime", start, "endTime", end, "genre", "PERSON",
				"nikeName", "Kid", "phone", "13840000439", "Address", "西门", "Direction", "90", "Longitude", "116.40", "Latitude", "39.92",
				"time", start.replace('-', '/').replace('T', ' '), "token", ann.token, "fid", me.uid };
		// attributes is a flat key/value array read in pairs at i and i + 1, so it must have an
		// even length.
		for (int i = 0; i < attributes.length; i += 2) {
			m.setAttribute(attributes[i], attributes[i + 1]);
		}
		// Delivers the message as incoming from Ann. Idling then lets the open chat list show it.
		EMChatManager.getInstance().receiveMessage(m);
		shadowOf(Looper.getMainLooper()).idle();

		AddChatGroupTest.clickRow((ListView) chat.findViewById(R.id.chat_list), 0);
		TrajectoryListActivity traces = next(chat, TrajectoryListActivity.class);
		// No row is tapped here. The test waits until the trace list starts another activity by
		// itself.
		loopUntil(() -> shadowOf(traces).peekNextStartedActivity() != null);
		SouTracePlaybackActivity play = next(traces, SouTracePlaybackActivity.class);

		assertEquals("868000000431", play.getIntent().getStringExtra("deviceId"));
		// The playback screen's history is read back from preferences. It must hold only the
		// in-window points of the shared device.
		String track = Session.prefs().getValue("TraceBackByteHisData");
		assertTrue(track.contains("东门") && track.contains("西门"));
		assertFalse(track.contains("北门") || track.contains("Ann's home"));
		// Playback first shows the earliest point, and the play button then advances it to the
		// last in-window point.
		loopUntil(() -> "东门".equals(text(play, R.id.tv_address)));
		play.findViewById(R.id.imageView_play).performClick();
		loopUntil(() -> "西门".equals(text(play, R.id.tv_address)));
	}

	@Test
	public void refusedShareStaysOpenWithoutAChatNotice() throws Exception {
		Backend.User[] friends = loginWithFriends("13840000411", "13840000412");
		TrackShareActivity share = open(1);
		// The friend is removed after the list has loaded, so the row still shows but the backend
		// refuses the share.
		Session.backend().users.remove(friends[0].uid);

		shareWithRow(share, 0);
		// A failed share does not finish the screen, so the wait is for any toast instead.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		assertTrue(EMChatManager.getInstance().getConversation(friends[0].uid).getAllMessages().isEmpty());
	}
}
