/*
 * Follows praise and comment notices from a friend to the feed. notice builds a CMD message about
 * one of my posts and delivers it the way the chat service does, idling after each one. The test
 * opens the main screen so the notices are heard, then opens the feed from it. It checks that the
 * feed's badge counts both notices and that tapping the badge opens the circle messages listing
 * them. Coming back to the feed hides the badge.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.openActivity;
import static com.caldadex.soo8.Session.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.caldadex.soo8.view.XListView;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import backend.Backend;

/** Praise and comment notices on my posts, heard by the main screen, shown as the 微视圈 feed's badge and in the circle messages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h2000dp")
public class FeedNoticesTest {

	/** A CMD message from friend about my post a, as the chat service delivers it. */
	static void notice(Backend.User friend, Backend.Attachment a, String ctype, String comment, String ctime) {
		// A CMD message with the action "circle"; its attributes name the notice type, the sender,
		// the post's attachment id, any comment text and the time, so the receiver needs no
		// further lookup.
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.setFrom(friend.uid);
		cmd.addBody(new CmdMessageBody("circle"));
		cmd.setAttribute("ctype", ctype);
		cmd.setAttribute("uid", friend.uid);
		cmd.setAttribute("attachmentid", a.id);
		cmd.setAttribute("comment", comment);
		cmd.setAttribute("nickname", friend.nickname);
		cmd.setAttribute("portraitUrl", "http://203.0.113.10/m/user/getPortraitByUid/" + friend.uid);
		cmd.setAttribute("ctime", ctime);
		EMChatManager.getInstance().receiveMessage(cmd);
		// delivered before the next arrives (Robolectric hands a receiver its ordered broadcast's result when it is sent)
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void praiseAndCommentReachTheFeedBadgeAndTheCircleMessages() throws Exception {
		Backend.User friend = Session.login("13840000912", "Friend");
		Backend.User me = Session.login("13840000911", "Me");
		befriend(me, friend);
		Backend.Attachment a = TracePatCircleTest.post(me, "mine", 0);
		// The main screen must be running to hear the notices; its main_trace button starts the
		// feed, which is built from that started intent.
		SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		main.findViewById(R.id.main_trace).performClick();
		ActivityController<TracePatFriendsCircleNewActivity> feed = Robolectric.buildActivity(
				TracePatFriendsCircleNewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		XListView feedList = TracePatCircleTest.listOf(feed.get(), 1);
		// No notice yet, so the badge is hidden.
		assertEquals(View.GONE, feedList.rl_message.getVisibility());

		notice(friend, a, "1", "", "2024-05-01 09:00:00");
		notice(friend, a, "2", "great", "2024-05-02 08:30:00");
		// Visibility alone is not enough to wait on: after the first notice the badge may already
		// show one, so the wait also needs the text to start with 2.
		idleUntil(() -> feedList.rl_message.getVisibility() == View.VISIBLE && feedList.tv_message.getText().toString().startsWith("2"));
		assertEquals(View.VISIBLE, feedList.rl_message.getVisibility());
		assertEquals("2条新消息", feedList.tv_message.getText().toString());

		feedList.rl_message.performClick();
		// The feed is paused and stopped as Android would when another screen covers it, so that
		// restarting it below runs its return path.
		feed.pause().stop();
		Activity messages = openActivity(shadowOf(feed.get()).getNextStartedActivity());
		ListView list = (ListView) messages.findViewById(R.id.listview);
		// Two rows, the comment first and the praise second: the notice with the later time is
		// listed on top.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals(2, list.getChildCount());
		assertEquals("great", text(list.getChildAt(0), R.id.tv_description));
		assertEquals("Friend", text(list.getChildAt(1), R.id.tv_name));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_praise).getVisibility());

		messages.finish();
		// After the messages screen closes, the restarted and resumed feed hides the badge, so the
		// notices count as seen.
		feed.restart().start().resume();
		assertEquals(View.GONE, feedList.rl_message.getVisibility());
	}
}
