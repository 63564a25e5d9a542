/*
 * Robolectric tests of the conversation list screen, which show how incoming messages become rows,
 * in what order, and how rows open, delete and request locations. Each test logs users in, makes
 * friends and groups on the backend, and calls loadFriends() so the app holds the friend list the
 * screen checks conversations against. Messages are delivered with arrive(), and rows() waits
 * until the list holds two header rows plus the expected number of conversations. Checks then read
 * row views with row() and text(), the chat SDK's conversations, and the backend's stored
 * messages.
 */
package com.caldadex.soo8;

import static com.caldadex.easemob.chatuidemo.activity.ChatActivityTest.arrive;
import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.group;
import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.chatgroup.ChatGroupAddressActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The conversation list ("位信"): incoming messages, unread counts, opening and deleting conversations. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SAddressMessageActivityTest {

	/**
	 * The session's backend, fetched again before each test.
	 */
	Backend backend;

	@Before
	public void newProcess() throws Exception {
		backend = Session.backend();
		// A logout in an earlier test leaves this static list null; it is recreated empty so the
		// screen has a list to use.
		if (MyActivityManager.list_careInformation == null) { // emptied by a logout in an earlier test; a new process has it
			MyActivityManager.list_careInformation = new java.util.concurrent.CopyOnWriteArrayList<MainCareInformation>();
		}
	}

	/** Loads my friend list as the friends screen does (SouFriendActivity.getAddressFriend). */
	static void loadFriends() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The logged-in user's token is read from preferences.
		params.put("token", SharedPreferencesUtils.getInstance(null).getValue("token"));
		params.put("query", "1");
		params.put("sorting", "nickname");
		// The response is parsed by JsonUtils.getFriendList; a later call after friendships change
		// reloads the list.
		JsonUtils.getFriendList(JsonNet.getDataByPost("http://203.0.113.10/m/friends/search/", params, "utf-8", true));
	}

	static SAddressMessageActivity open() {
		// setup() runs the whole lifecycle to resume, so the list is built when the test starts.
		return Robolectric.buildActivity(SAddressMessageActivity.class, new Intent()).setup().get();
	}

	static Callable<Boolean> rows(final SAddressMessageActivity screen, final int conversations) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Two header rows sit before the conversations: for example, 2 conversations means
				// a count of 4.
				return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == 2 + conversations;
			}
		};
	}

	/** The conversation row at index i (0 = newest), as shown. */
	static View row(SAddressMessageActivity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The offset of 2 skips the header rows, so index 0 is the newest conversation.
		return list.getAdapter().getView(2 + i, null, list);
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		// A hidden view reads as "", so an absent badge or button compares equal to "".
		return v.getVisibility() == View.VISIBLE ? ((android.widget.TextView) v).getText().toString() : "";
	}

	@Test
	public void incomingMessagesAppearNewestFirstWithUnreadCounts() throws Exception {
		Backend.User ann = Session.login("13850000501", "Ann");
		Backend.User bob = Session.login("13850000503", "Bob");
		Backend.User me = Session.login("13850000502", "Me");
		befriend(me, ann);
		loadFriends();
		// The group is owned by the second user and holds me, so its messages reach me as group
		// messages.
		group("g502", "Hikers", bob, me);
		SAddressMessageActivity screen = open();
		waitFor(rows(screen, 0));

		arrive(ann, null, null, "在吗");
		waitFor(rows(screen, 1));
		arrive(bob, "g502", "Hikers", "出发了");
		arrive(bob, "g502", "Hikers", "快点");
		// The group's two messages make it the newest row, with an unread count of 2.
		waitFor(rows(screen, 2));

		View first = row(screen, 0), second = row(screen, 1);
		assertEquals("Hikers", text(first, R.id.name));
		assertEquals("快点", text(first, R.id.message));
		assertEquals("2", text(first, R.id.unread_msg_number));
		// Group rows hide the location-request button, which friend rows show.
		assertEquals(View.GONE, first.findViewById(R.id.bAddressSwitch).getVisibility());
		assertEquals("Ann", text(second, R.id.name));
		assertEquals("在吗", text(second, R.id.message));
		assertEquals("1", text(second, R.id.unread_msg_number));
		assertEquals("请求位置", text(second, R.id.bAddressSwitch));
	}

	@Test
	public void teamChatOnTopThenNewestFirst() throws Exception {
		Backend.User ann = Session.login("13972030001", "Ann");
		Backend.User team = Session.login("13972030003", "搜8团队"); // the feedback account SouMeActivity chats with
		// The user is re-keyed to SAddressMessageActivity.userID: removed under the old uid and
		// stored again under the new one before befriend runs.
		backend.users.remove(team.uid);
		team.uid = SAddressMessageActivity.userID;
		backend.users.put(team.uid, team);
		Backend.User me = Session.login("13972030002", "Me");
		befriend(me, team);
		loadFriends();
		group("g972", "Hikers", ann, me);
		group("g975", "Runners", ann, me);
		SAddressMessageActivity screen = open();
		// This conversation arrives first, yet row 0 must hold it, since it is kept on top; the
		// others follow newest first.
		arrive(team, null, null, "感谢反馈");
		waitFor(rows(screen, 1));
		arrive(ann, "g972", "Hikers", "出发了");
		waitFor(rows(screen, 2));
		arrive(ann, "g975", "Runners", "跑步");
		waitFor(rows(screen, 3));

		assertEquals("感谢反馈", text(row(screen, 0), R.id.message));
		assertEquals("Runners", text(row(screen, 1), R.id.name));
		assertEquals("Hikers", text(row(screen, 2), R.id.name));
	}

	@Test
	public void tappingRowOpensChatWhenUnreadElseGroupMap() throws Exception {
		Backend.User ann = Session.login("13850000511", "Ann");
		Backend.User me = Session.login("13850000512", "Me");
		befriend(me, ann);
		loadFriends();
		group("g512", "Hikers", ann, me);
		SAddressMessageActivity screen = open();
		arrive(ann, null, null, "在吗");
		waitFor(rows(screen, 1));
		arrive(ann, "g512", "Hikers", "出发了");
		waitFor(rows(screen, 2));

		// With unread messages, a group row opens the group chat with its id and name.
		row(screen, 0).findViewById(R.id.list_item_layout).performClick();
		Intent groupChat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), groupChat.getComponent().getClassName());
		assertEquals("g512", groupChat.getStringExtra("groupId"));
		assertEquals("Hikers", groupChat.getStringExtra("groupName"));
		row(screen, 1).findViewById(R.id.list_item_layout).performClick();
		// A friend row opens the one-to-one chat with the friend's uid and nickname.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ann.uid, chat.getStringExtra("uid"));
		assertEquals("Ann", chat.getStringExtra("nickname"));

		// With its unread count reset, as reading it in the chat would, the same group row opens
		// the group map.
		EMChatManager.getInstance().getConversation("g512").resetUnreadMsgCount(); // read in the chat
		row(screen, 0).findViewById(R.id.list_item_layout).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatGroupAddressActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("g512", map.getStringExtra("groupId"));
		assertEquals("Hikers", map.getStringExtra("groupName"));
	}

	@Test
	public void longPressDeletesConversation() throws Exception {
		Backend.User ann = Session.login("13850000521", "Ann");
		Backend.User me = Session.login("13850000522", "Me");
		befriend(me, ann);
		loadFriends();
		SAddressMessageActivity screen = open();
		arrive(ann, null, null, "在吗");
		waitFor(rows(screen, 1));

		row(screen, 0).findViewById(R.id.list_item_layout).performLongClick();
		// A long press shows a popup titled with the friend's name; its close item then needs the
		// dialog's confirmation.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Ann", ((android.widget.TextView) pop.findViewById(R.id.title_name)).getText().toString());
		pop.findViewById(R.id.close_project).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(rows(screen, 0));

		// Deleting removes the conversation from the chat SDK, not only from the list.
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(ann.uid));
	}

	@Test
	public void deleteStateCommandClearsConversation() throws Exception {
		Backend.User ann = Session.login("13850000531", "Ann");
		Backend.User me = Session.login("13850000532", "Me");
		befriend(me, ann);
		loadFriends();
		SAddressMessageActivity screen = open();
		arrive(ann, null, null, "在吗");
		waitFor(rows(screen, 1));

		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.setFrom(ann.uid);
		cmd.addBody(new CmdMessageBody("delete"));
		// A CMD message with body "delete" and deleteState "1" from the friend must empty the row
		// and clear the conversation's messages.
		cmd.setAttribute("deleteState", "1");
		EMChatManager.getInstance().receiveMessage(cmd);
		waitFor(rows(screen, 0));

		assertEquals(0, EMChatManager.getInstance().getConversation(ann.uid).getMsgCount());
	}

	@Test
	public void requestsFriendsLocationFromRow() throws Exception {
		final Backend.User ann = Session.login("13850000541", "Ann");
		Backend.User me = Session.login("13850000542", "Me");
		befriend(me, ann);
		loadFriends();
		SAddressMessageActivity screen = open();
		arrive(ann, null, null, "在吗");
		waitFor(rows(screen, 1));

		// The row's location-request button sends a request; the toast shows that it went out.
		row(screen, 0).findViewById(R.id.bAddressSwitch).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请求已发出".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		List<Backend.Message> messages = backend.messages;
		// The request is the backend's latest message, addressed to the friend with type SHARE.
		Backend.Message last = messages.get(messages.size() - 1);
		assertEquals(ann.uid, last.toUid);
		assertEquals("SHARE", last.msgType);
	}
	@Test
	public void groupRowOpensMapForUserWithoutFriends() throws Exception {
		Backend.User me = Session.login("13850000552", "Me");
		// Clearing LIST_IM leaves me with no friends, so the group row must not depend on the
		// friend list.
		MyActivityManager.LIST_IM.clear(); // a new process of a user with no friends
		Backend.Group g = group("g552", "Family", me);
		com.caldadex.easemob.chatuidemo.activity.ChatActivity chat = com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.openChat(g);
		((android.widget.EditText) chat.findViewById(R.id.chat_edit)).setText("到家了");
		// Sending from the chat creates the conversation with only my own message, hence no unread
		// messages.
		chat.findViewById(R.id.chat_send).performClick();
		SAddressMessageActivity screen = open();
		waitFor(rows(screen, 1));
		assertEquals("Family", text(row(screen, 0), R.id.name));

		row(screen, 0).findViewById(R.id.list_item_layout).performClick();

		// With nothing unread, tapping the group row opens the group map.
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatGroupAddressActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("g552", map.getStringExtra("groupId"));
	}
	@Test
	public void conversationsWithFormerFriendsAreDropped() throws Exception {
		Backend.User ann = Session.login("13850000561", "Ann");
		Backend.User bob = Session.login("13850000563", "Bob");
		Backend.User cid = Session.login("13850000564", "Cid");
		Backend.User me = Session.login("13850000562", "Me");
		befriend(me, ann);
		befriend(me, bob);
		befriend(me, cid);
		loadFriends();
		SAddressMessageActivity screen = open();
		arrive(bob, null, null, "hi");
		arrive(cid, null, null, "hey");
		arrive(ann, null, null, "hello");
		waitFor(rows(screen, 3));

		// Removing two friendships on the backend and reloading the friend list means only one
		// conversation partner is still a friend.
		me.friendNotes.remove(bob.uid); // Bob and Cid are no longer my friends
		me.friendNotes.remove(cid.uid);
		loadFriends();
		// A fresh screen drops the former friends' rows and deletes their conversations from the
		// chat SDK.
		screen = open();
		waitFor(rows(screen, 1));

		assertEquals("Ann", text(row(screen, 0), R.id.name));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(bob.uid));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(cid.uid));
	}
}
