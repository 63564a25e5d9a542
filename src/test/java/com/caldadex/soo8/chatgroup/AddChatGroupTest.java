/*
 * Tests creating a chat group from the friend list, with a header row above the friends and a
 * logged-in user's devices listed among them. Each test logs users in, links them with befriend,
 * opens AddChatGroup with an empty intent, taps rows, and presses OK. The created group is checked
 * in the backend's groups map, and the started chat intent supplies its id and name. One test
 * follows the new group into its chat, details grid, and member editor. The static waitFor and
 * clickRow helpers are reused by other chat group tests.
 */
package com.caldadex.soo8.chatgroup;

import static com.caldadex.soo8.Session.befriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivity;
import com.caldadex.easemob.chatuidemo.activity.GroupDetailsMemberEditActivity;
import com.caldadex.soo8.AppHost;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Creating a chat group from friends and devices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddChatGroupTest {

	/**
	 * Checks done before each round, so an already true condition returns at once; otherwise each
	 * round advances the paused main looper by 100 ms of simulated time and sleeps 20 ms of real
	 * time so background work can post back. The assertion fails when i reaches 300, that is after
	 * 300 rounds, about 30 simulated seconds.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Taps a list row as the user does (the row's own view is handed to the listener). */
	public static void clickRow(ListView list, int position) {
		// A fresh row view is built by the adapter instead of taking a laid-out child, so rows off
		// screen can be clicked too; the adapter's own item id is passed as the click's id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void createsGroupOfTwoFriendsAndOpensItsChat() throws Exception {
		Backend.User ann = Session.login("13850000001", "Ann");
		Backend.User bob = Session.login("13850000002", "Bob");
		Backend.User me = Session.login("13850000003", "Me");
		befriend(me, ann);
		befriend(me, bob);

		// An empty intent: the screen is opened with no extras.
		final AddChatGroup screen = Robolectric.buildActivity(AddChatGroup.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3; // header + two friends
			}
		});
		// Row 0 is the header, so rows 1 and 2 are the two friends.
		for (int row = 1; row <= 2; row++) {
			clickRow(list, row);
		}
		screen.findViewById(R.id.btn_ok).performClick();
		// A one-element array lets the anonymous Callable store the intent it finds for use after
		// the wait.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next started activity, if one is there yet.
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		});

		assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
		// The groupId extra names the backend record created by the request.
		Backend.Group group = Session.backend().groups.get(next[0].getStringExtra("groupId"));
		assertNotNull(group);
		assertEquals(me.uid, group.owner);
		assertEquals(next[0].getStringExtra("groupName"), group.gname);
		// Members are keyed by uid, and all three, the creator included, must be present.
		assertTrue(group.members.keySet().containsAll(java.util.Arrays.asList(me.uid, ann.uid, bob.uid)));
		// The creation screen closes itself once the chat is started.
		assertTrue(screen.isFinishing());
	}
	@Test
	public void deviceJoinsByItsCodingAndShowsByItsName() throws Exception {
		Backend.User ann = Session.login("13850000021", "Ann");
		Backend.User me = Session.login("13850000022", "Me");
		befriend(me, ann);
		Backend.Care watch = new Backend.Care();
		watch.cid = "c13850000022";
		watch.ownerUid = me.uid;
		watch.careName = "Grandpa";
		watch.coding = "W13850000022";
		// Stored straight into the backend's cares map with the caller as owner, so the screen
		// lists it beside the friend.
		Session.backend().cares.put(watch.cid, watch);

		final AddChatGroup screen = Robolectric.buildActivity(AddChatGroup.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header, Ann and the device.
				return list.getCount() == 3;
			}
		});
		clickRow(list, 1);
		clickRow(list, 2);
		screen.findViewById(R.id.btn_ok).performClick();
		final Intent[] chat = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (chat[0] = shadowOf(screen).getNextStartedActivity()) != null;
			}
		});
		Backend.Group group = Session.backend().groups.get(chat[0].getStringExtra("groupId"));
		// The device joins under its coding, not its care id.
		assertTrue(group.members.containsKey("W13850000022"));
		// The generated group name starts from member names joined by "、"; the device contributes
		// its careName.
		assertTrue(chat[0].getStringExtra("groupName").contains("Grandpa、"));

		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().get();
		chatScreen.findViewById(R.id.chat_group_details).performClick();
		final GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, shadowOf(chatScreen).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) details.findViewById(R.id.gv_group_member);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		List<String> names = new ArrayList<String>();
		// The last two grid cells are excluded from the name check; the first of those two is the
		// tile used below to add members.
		for (int i = 0; i < grid.getAdapter().getCount() - 2; i++) {
			names.addAll(AppHost.texts(grid.getAdapter().getView(i, null, grid)));
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Ann", "Grandpa", "Me")));

		// Clicking the avatar of that tile starts the member editor for a result, which is why the
		// intent comes from getNextStartedActivityForResult.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.iv_avatar).performClick();
		GroupDetailsMemberEditActivity add = Robolectric.buildActivity(GroupDetailsMemberEditActivity.class,
				shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
		final ListView candidates = (ListView) add.findViewById(R.id.listView_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return candidates.getAdapter() != null;
			}
		});
		for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
			// Everyone the editor offers is already in the group, so every candidate reports
			// isInGroup.
			assertTrue(((AddChatGroupBean) candidates.getAdapter().getItem(i)).isInGroup());
		}
	}
	@Test
	public void refusesFewerThanTwoPicksBeforeAnyRequest() throws Exception {
		Backend.User ann = Session.login("13850000031", "Ann");
		Backend.User me = Session.login("13850000032", "Me");
		befriend(me, ann);
		int groups = Session.backend().groups.size();
		final AddChatGroup screen = Robolectric.buildActivity(AddChatGroup.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header plus the one friend.
				return list.getCount() == 2;
			}
		});

		clickRow(list, 1);
		// The OK label shows the pick count in parentheses.
		assertEquals("确定(1)", ((TextView) screen.findViewById(R.id.btn_ok)).getText().toString());
		screen.findViewById(R.id.btn_ok).performClick();

		assertEquals("请至少选择两个好友", ShadowToast.getTextOfLatestToast());
		// The group count taken before the screen opened is unchanged, so no group was created.
		assertEquals(groups, Session.backend().groups.size());
		assertFalse(screen.isFinishing());
	}
}
