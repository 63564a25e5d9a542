package com.caldadex.soo8.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.Callable;

/** J1: creating a chat group from friends and devices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddChatGroupTest {

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	static void befriend(Backend.User a, Backend.User b) {
		a.friendNotes.put(b.uid, "");
		b.friendNotes.put(a.uid, "");
	}

	@Test
	public void createsGroupOfTwoFriendsAndOpensItsChat() throws Exception {
		Backend.User ann = Session.login("13850000001", "Ann");
		Backend.User bob = Session.login("13850000002", "Bob");
		Backend.User me = Session.login("13850000003", "Me");
		befriend(me, ann);
		befriend(me, bob);

		final AddChatGroup screen = Robolectric.buildActivity(AddChatGroup.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3; // header + two friends
			}
		});
		for (int row = 1; row <= 2; row++) {
			shadowOf(list).performItemClick(row);
		}
		screen.findViewById(R.id.btn_ok).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		});

		assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
		Backend.Group group = Session.backend().groups.get(next[0].getStringExtra("groupId"));
		assertNotNull(group);
		assertEquals(me.uid, group.owner);
		assertEquals(next[0].getStringExtra("groupName"), group.gname);
		assertTrue(group.members.keySet().containsAll(java.util.Arrays.asList(me.uid, ann.uid, bob.uid)));
		assertTrue(screen.isFinishing());
	}
}
