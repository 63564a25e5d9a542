/*
 * Tests the position switch screen when the user is in a group and has no friends, so its single
 * row is the group. button returns a Callable that is true only when the list has exactly one row
 * with the given label, for AddChatGroupTest's waitFor. toggle taps that row's label and confirms
 * the dialog. Each switch is checked against the member's locationState in the Backend's group:
 * 已关闭 goes with "1" and 已开启 with "0". Tapping the row opens the group's chat.
 */
package com.caldadex.soo8;

import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.group;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** My position for a group from the position switch screen, and the group's chat from its group rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SAddressOffGroupTest {

	static Callable<Boolean> button(final ListView list, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The null check is needed because polling can start before the list has an
				// adapter.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1
						&& text.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_addOr)).getText().toString());
			}
		};
	}

	static void toggle(ListView list) {
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView_addOr).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void switchesMyPositionForGroupAndOpensItsChat() throws Exception {
		Backend.User ann = Session.login("13850000701", "Ann");
		final Backend.User me = Session.login("13850000702", "Me");
		// The group comes from GroupDetailsActivityTest's helper, with Ann and me passed as its
		// users; me.uid is later looked up in its members.
		final Backend.Group g = group("g702", "Hikers", ann, me);
		// the extras the 位信 screen's own row puts (AddressMessageAdapter.openselectPop, position 0)
		Intent intent = new Intent().putExtra("type", "MOBILE").putExtra("genre", "friends").putExtra("flag_share", false)
				.putExtra("cid", me.uid).putExtra("deviceid", me.uid);
		SAddressOffActivity screen = Robolectric.buildActivity(SAddressOffActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		// The group row starts switched on, with the label 已开启.
		waitFor(button(list, "已开启"));

		toggle(list);
		waitFor(button(list, "已关闭"));
		assertEquals("1", g.members.get(me.uid).locationState);
		toggle(list);
		waitFor(button(list, "已开启"));
		assertEquals("0", g.members.get(me.uid).locationState);

		// A null view is enough here, since only the position is used to pick the group.
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g702", chat.getStringExtra("groupId"));
		assertEquals("Hikers", chat.getStringExtra("groupName"));
	}
}
