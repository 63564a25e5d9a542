/*
 * Drives the chat screen under Robolectric with the main looper paused, so nothing posted runs
 * until a test idles the looper or polls with waitFor. Each test logs users in through Session and
 * builds every screen from the intent the previous screen started. Incoming traffic is injected
 * with EMChatManager.receiveMessage, through arrive or inline for the video case. The tests then
 * check the stored conversation, unread counts, the chat list's visible texts, and the activities
 * started for calls, video playback and WeChat sharing.
 */
package com.caldadex.easemob.chatuidemo.activity;

import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.group;
import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.openChat;
import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.clickRow;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.AppHost;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.google.gson.JsonObject;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** The chat screen, 1:1 (from a friend's profile) and in a group, and incoming messages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatActivityTest {

	/** A text message from another user as the chat service delivers it; gid null for a 1:1 message. */
	public static EMMessage arrive(Backend.User from, String gid, String groupName, String text) {
		// The message is created as a send message, but setFrom names the other user and
		// receiveMessage below hands it in as incoming, so it lands in that user's conversation.
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(from.uid);
		// Only a group message gets the GroupChat type, the group id as receipt and the group name
		// and portrait attributes, the same groupName attribute the group test later reads from a
		// sent message; a 1:1 message keeps the default chat type.
		if (gid != null) {
			m.setChatType(EMMessage.ChatType.GroupChat);
			m.setReceipt(gid);
			m.setAttribute("groupName", groupName);
			m.setAttribute("groupPortraitUrl", "");
		}
		// Sender nickname and portrait URL travel as message attributes for whichever screen
		// receives the message.
		m.setAttribute("nickname", from.nickname);
		m.setAttribute("portraitUrl", from.portraitUrl);
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(m);
		shadowOf(Looper.getMainLooper()).idle(); // the broadcast reaches the receivers
		return m;
	}

	/**
	 * Builds each row through the adapter's getView instead of reading the ListView's laid-out
	 * children, so every row counts even if it was never drawn; with one row from Ann and one sent
	 * reply the result reads [Ann: 在吗, 我: 在].
	 */
	static List<String> rows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Mirrors the user: the text goes into the edit box and the send button is clicked; callers
	 * check what was stored and shown.
	 */
	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void chatsAndCallsFromFriendsProfile() throws Exception {
		// The friend logs in first and "Me" last; the screens then act for the later login, whose
		// own rows show as 我.
		final Backend.User ann = Session.login("13850000401", "Ann");
		Backend.User me = Session.login("13850000402", "Me");
		befriend(me, ann);
		// The profile gets the friend's uid as both fid and friendid and an explicit null
		// isfriend; waitFor polls until Ann's name is among its visible texts, because the name
		// appears only once the profile data has loaded.
		final MyFriendInformation profile = Robolectric.buildActivity(MyFriendInformation.class,
				new Intent().putExtra("fid", ann.uid).putExtra("friendid", ann.uid).putExtra("isfriend", (String) null)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(profile.getWindow().getDecorView()).contains("Ann");
			}
		});

		profile.findViewById(R.id.textView_message).performClick();
		// The chat is built from the intent the message button started, so the title check proves
		// the friend's nickname was passed through that intent.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals("Ann", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		// Ann's message arrives before the reply, which fixes the order: hers at index 0, the
		// reply at index 1.
		arrive(ann, null, null, "在吗");
		send(chat, "在");

		// Two messages in Ann's conversation; the reply is addressed to her uid and marked
		// SUCCESS, and the unread count stays 0 because her message arrived while the chat was
		// open.
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(ann.uid).getAllMessages();
		assertEquals(2, messages.size());
		assertEquals(ann.uid, messages.get(1).getTo());
		assertEquals(EMMessage.Status.SUCCESS, messages.get(1).status);
		assertEquals("[Ann: 在吗, 我: 在]", rows(chat).toString());
		assertEquals(0, EMChatManager.getInstance().getConversation(ann.uid).getUnreadMsgCount());

		// The same profile's video button starts VoiceCallActivity, passing the friend's uid in
		// the username extra.
		profile.findViewById(R.id.textView_video).performClick();
		Intent call = shadowOf(profile).getNextStartedActivity();
		assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(ann.uid, call.getStringExtra("username"));
	}

	@Test
	public void groupChatShowsEarlierMessagesAsReadAndSendsWithGroupName() throws Exception {
		Backend.User ann = Session.login("13850000411", "Ann");
		Backend.User me = Session.login("13850000412", "Me");
		Backend.Group g = group("g412", "Hikers", ann, me);
		// the chat service runs once a screen of the signed-in app is up
		openChat(group("g412x", "Other", me));
		// Ann's message arrives while g412's chat is closed, so it counts as one unread; opening
		// that chat and sending brings the count to 0.
		arrive(ann, "g412", "Hikers", "早");
		EMConversation conversation = EMChatManager.getInstance().getConversation("g412");
		assertEquals(1, conversation.getUnreadMsgCount());

		ChatActivity chat = openChat(g);
		send(chat, "早上好");

		assertEquals(0, conversation.getUnreadMsgCount());
		assertEquals("[Hikers]", AppHost.texts(chat.findViewById(R.id.chat_title)).toString());
		assertEquals("[Ann: 早, 我: 早上好]", rows(chat).toString());
		// The conversation's last message is the reply: group chat type, addressed to the group
		// id, and carrying groupName the way arrive sets it on incoming group messages.
		EMMessage sent = conversation.getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
		assertEquals("g412", sent.getTo());
		assertEquals("Hikers", sent.getStringAttribute("groupName", null));
		assertTrue(conversation.isGroup());
	}
	@Test
	public void sharedVideoOpensAndIsDownloadedForPlaying() throws Exception {
		Backend.User ann = Session.login("13850000421", "Ann");
		Backend.User me = Session.login("13850000422", "Me");
		befriend(me, ann);
		// The attachment is put straight into the backend's map with one four-byte file; the
		// videourl set below ends with this id and _0, naming that first file.
		Backend.Attachment post = new Backend.Attachment();
		post.id = "a13850000421";
		post.uid = ann.uid;
		post.files = 1;
		post.data.add(new byte[] { 1, 2, 3, 4 });
		post.fields = new JsonObject();
		Session.backend().attachments.put(post.id, post);
		// This chat is opened directly from uid, nickname and chatType extras rather than through
		// a profile.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", ann.uid).putExtra("nickname", "Ann")
				.putExtra("chatType", 1)).setup().get();
		// as VideoShareToFriend sends it
		EMMessage video = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
		video.setFrom(ann.uid);
		video.setAttribute("tracepaipai", "tracepaipai");
		video.setAttribute("address", "西湖");
		video.setAttribute("date", "2024-05-01");
		video.setAttribute("videourl", "http://203.0.113.10/m/attachment/file/a13850000421_0");
		video.addBody(new VideoMessageBody(new File("clip.mp4"), "", 3, 4));
		EMChatManager.getInstance().receiveMessage(video);
		shadowOf(Looper.getMainLooper()).idle();

		// The video message is the list's only row; clicking it starts ChatVideoShowActivity, and
		// waitFor polls until its video_layout becomes visible.
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		clickRow(list, 0);
		final ChatVideoShowActivity player = Robolectric.buildActivity(ChatVideoShowActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE;
			}
		});

		assertEquals("西湖", ((TextView) player.findViewById(R.id.textView_address)).getText().toString());
		// getLocalVideoFilePath maps the video URL to its downloaded file; a length of 4 matches
		// the four bytes stored in the attachment, so the download took the backend's file.
		File local = new File(player.getLocalVideoFilePath("http://203.0.113.10/m/attachment/file/a13850000421_0"));
		assertEquals(4, local.length());
	}

	@Test
	public void sharedVideoGoesToWeChat() throws Exception {
		// No download or preview picture is involved; the player is built with only address and
		// wxurl extras.
		Session.login("13850000431", "Me");
		// as ChatActivity.showVideo opens it: no preview picture
		ChatVideoShowActivity player = Robolectric.buildActivity(ChatVideoShowActivity.class, new Intent().putExtra("address", "西湖")
				.putExtra("wxurl", "http://203.0.113.10/m/attachment/shareVideo/a13850000431")).setup().get();

		player.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixinfriend).performClick();

		// The WeChat start is read from the application's started activities, not the player's.
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.caldadex.soo8.wxapi.WXEntryActivity", wx.getComponent().getClassName());
	}
}
