/*
 * Tests the contacts screen against the in-process backend: a friend is logged in, then me, the
 * two are befriended, and the activity is built. `open` waits until the list's adapter holds the
 * friend's row. `menu` long-presses that row and clicks an item in the popup the long-press
 * raises. Each test then polls with `loopUntil` for a toast or for a change on the backend.
 * `shareTo` and `shareFrom` search the backend's shares in each direction to confirm a share was
 * recorded.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The contacts list: my friends A-Z; a row's long-press menu shares my position, asks for the friend's, deletes the friend. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SouFriendActivityTest {

	Backend backend;
	Backend.User me, friend;
	SouFriendActivity screen;
	ListView list;

	@Before
	public void startBackend() throws Exception {
		// Kept in a field so that shareTo and shareFrom can scan its shares after a test acts.
		backend = Session.backend();
	}

	/** me (myPhone) with one friend, the contacts list open with the friend's row shown. */
	void open(String myPhone, String friendPhone, String friendName) throws Exception {
		// The friend logs in before me; the screen is then expected to show my list, which holds
		// this friend.
		friend = Session.login(friendPhone, friendName);
		me = Session.login(myPhone, "通讯录");
		befriend(me, friend);
		screen = Robolectric.buildActivity(SouFriendActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.listView_friend);
		// Loading is asynchronous, so the test polls; a count of 2 means the header at position 0
		// plus the one friend at position 1.
		loopUntil(() -> list.getAdapter().getCount() == 2);// the header and the friend
	}

	/** Long-presses the friend's row and clicks the menu item. */
	void menu(int item) {
		// Position 1 skips the header, and id 1 is passed to match it; a fresh row view is built
		// with getView and handed to the listener.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		// The menu is a PopupWindow rather than a dialog, so it is taken as the application's most
		// recently shown popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Checks that the popup belongs to the friend's row before any item is clicked.
		assertEquals("阿友", ((TextView) popup.getContentView().findViewById(R.id.title_name)).getText().toString());
		popup.getContentView().findViewById(item).performClick();
	}

	@Test
	public void sharesMyPositionWithAFriend() throws Exception {
		open("13820000071", "13820000072", "阿友");
		// The item with id loginoff is the one whose click leads to the share toast and the share
		// record checked below.
		menu(R.id.loginoff);
		loopUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(shareTo(friend));
	}

	@Test
	public void asksAFriendForThePosition() throws Exception {
		open("13820000073", "13820000074", "阿友");
		menu(R.id.askquickshare);
		loopUntil(() -> "请求分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(shareFrom(friend));
	}

	@Test
	public void deletesAFriend() throws Exception {
		open("13820000075", "13820000076", "阿友");
		menu(R.id.close_project);
		// Deleting asks for confirmation first; the ok button in the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The removal is checked on both sides: first by polling my notes, then by reading the
		// friend's.
		loopUntil(() -> !me.friendNotes.containsKey(friend.uid));
		assertFalse(friend.friendNotes.containsKey(me.uid));
	}

	@Test
	public void friendAddedAfterAnEmptyListIsShown() throws Exception {
		friend = Session.login("13820000078", "阿友");
		me = Session.login("13820000077", "通讯录");
		org.robolectric.android.controller.ActivityController<SouFriendActivity> controller = Robolectric.buildActivity(SouFriendActivity.class).setup();
		screen = controller.get();
		// With no friends, the screen hides the whole list_layout instead of showing an empty
		// list.
		loopUntil(() -> screen.findViewById(R.id.list_layout).getVisibility() == View.GONE);// no friends yet

		befriend(me, friend);
		SouFriendActivity.flag_refreshData = true;// as accepting the friend's request does (FriendAgreeActivity)
		// Drives the activity from pause through resume, as when the user returns to it, so that
		// it can act on the flag set above.
		controller.pause().stop().restart().start().resume();
		list = (ListView) screen.findViewById(R.id.listView_friend);
		loopUntil(() -> list.getAdapter().getCount() == 2);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_layout).getVisibility());
	}

	/**
	 * Returns the first share from me to the given user found in the map's iteration order, or
	 * null if there is none.
	 */
	Backend.Share shareTo(Backend.User to) {
		for (Backend.Share s : backend.shares.values()) {
			if (s.fromUid.equals(me.uid) && s.toUid.equals(to.uid)) return s;
		}
		return null;
	}

	/**
	 * Mirror of shareTo: returns a share sent by the given user to me, or null.
	 */
	Backend.Share shareFrom(Backend.User from) {
		for (Backend.Share s : backend.shares.values()) {
			if (s.fromUid.equals(from.uid) && s.toUid.equals(me.uid)) return s;
		}
		return null;
	}
}
