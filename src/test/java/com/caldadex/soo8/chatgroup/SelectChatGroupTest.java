/*
 * Tests the list of the logged-in user's groups and what tapping a row does. Before each test a
 * static flag is set so the screen loads groups from the server, as in a new app process. open
 * waits until the list holds the expected groups or shows its empty text. The last test dissolves
 * a group through chat, group details, and the exit dialog, then resumes the list and expects the
 * group gone.
 */
package com.caldadex.soo8.chatgroup;

import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.child;
import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.group;
import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.returnResult;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.clickRow;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.activity.ExitGroupDialog;
import com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivity;
import com.caldadex.soo8.AppHost;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;

/** The list of my groups, and opening a group's chat from it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectChatGroupTest {

	@Before
	public void newProcess() {
		SelectChatGroup.setIfGetGroupFromServer(true); // as in a new app process
	}

	/**
	 * rows is the number of groups expected.
	 */
	static SelectChatGroup open(final int rows) throws Exception {
		final SelectChatGroup screen = Robolectric.buildActivity(SelectChatGroup.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lv_selectgroup);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getCount holds one row more than the groups; with no groups the empty text turns
				// visible instead, and either ends the wait.
				return list.getCount() == rows + 1 || screen.findViewById(R.id.textView_null).getVisibility() == View.VISIBLE;
			}
		});
		return screen;
	}

	@Test
	public void listsMyGroupsAndOpensTheTappedOnesChat() throws Exception {
		Backend.User ann = Session.login("13850000301", "Ann");
		Backend.User other = Session.login("13850000303", "Other");
		Backend.User me = Session.login("13850000302", "Me");
		group("g302a", "Hikers", me, ann);
		group("g302b", "Cooks", ann, me, other);
		// A group without me, which the list must not show.
		group("g302c", "Not mine", ann, other);

		SelectChatGroup screen = open(2);
		ListView list = (ListView) screen.findViewById(R.id.lv_selectgroup);
		// Each row reads as the group name with its member count in parentheses; position 0 is the
		// first group, so the extra counted row is not before it.
		assertEquals("[Hikers(2)]", AppHost.texts(list.getAdapter().getView(0, null, list)).toString());
		assertEquals("[Cooks(3)]", AppHost.texts(list.getAdapter().getView(1, null, list)).toString());
		// The summary label counts the groups shown.
		assertEquals("2个群组", ((TextView) screen.findViewById(R.id.tv_sum)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.textView_null).getVisibility());

		// Position 1 is the second group, Cooks.
		clickRow(list, 1);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g302b", chat.getStringExtra("groupId"));
		assertEquals("Cooks", chat.getStringExtra("groupName"));
	}

	@Test
	public void withoutGroupsSaysSo() throws Exception {
		Session.login("13850000311", "Me");

		SelectChatGroup screen = open(0);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_null).getVisibility());
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_selectgroup)).getCount());
	}
	@Test
	public void dissolvedGroupLeavesTheList() throws Exception {
		Backend.User ann = Session.login("13850000321", "Ann");
		Backend.User me = Session.login("13850000322", "Me");
		group("g322a", "Stays", me, ann);
		group("g322b", "Goes", me, ann);
		ActivityController<SelectChatGroup> c = Robolectric.buildActivity(SelectChatGroup.class, new Intent()).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.lv_selectgroup);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two groups plus the extra row.
				return list.getCount() == 3;
			}
		});

		// Opens the chat of Goes, the second group.
		clickRow(list, 1);
		// The list goes to the background as it would when the chat covers it.
		c.pause().stop();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup();
		chat.get().findViewById(R.id.chat_group_details).performClick();
		final ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class,
				shadowOf(chat.get()).getNextStartedActivity()).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The dissolve button appears only once details have loaded for this group.
				return details.get().findViewById(R.id.btn_group_break).getVisibility() == View.VISIBLE;
			}
		});
		// Opens the exit dialog, found below as a child of the details screen.
		details.get().exitDeleteGroup(null);
		ExitGroupDialog dialog = child(details.get(), ExitGroupDialog.class);
		dialog.exit(null);
		// The dialog's confirmation is handed back to the details screen as an activity result,
		// which starts the dissolve.
		returnResult(details.get(), dialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.get().isFinishing();
			}
		});
		// Both covering screens are destroyed before the list is brought back, as returning to it
		// would do.
		details.pause().stop().destroy();
		chat.pause().stop().destroy();
		c.restart().start().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Resuming the list reloads it; one group plus the extra row remains.
				return list.getCount() == 2;
			}
		});

		assertEquals("[Stays(2)]", AppHost.texts(list.getAdapter().getView(0, null, list)).toString());
	}
}
