/*
 * Covers the add-friend hub. tapAddFriend builds the 位信 screen, opens its "+" popup and taps the
 * add-friend entry. opens clicks one hub row and returns the class name of the activity it
 * started. One test checks where each row leads; the other checks that an account without a stored
 * phone gets a dialog instead of the hub.
 */
package com.caldadex.soo8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.caldadex.soo8.actionplus.AddPhoneFriend;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The add-friend hub, reached from the "+" menu of the 位信 screen, and its ways to find friends. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddNewFriendsTest {

	/** The 位信 screen's "+" menu and its "添加好友" entry. */
	static SAddressMessageActivity tapAddFriend() {
		// The screen starts from an empty intent; the popup the "+" button shows is fetched as the
		// application's latest popup window.
		SAddressMessageActivity home = Robolectric.buildActivity(SAddressMessageActivity.class, new Intent()).setup().get();
		home.findViewById(R.id.add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.action_add_friend).performClick();
		return home;
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so each call sees only the start
	 * caused by its own click; a row that starts nothing would fail on the null.
	 */
	static String opens(Activity hub, int row) {
		hub.findViewById(row).performClick();
		return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hubOpensEachWayToFindFriends() throws Exception {
		Session.login("13830000141", "Me");
		SAddressMessageActivity home = tapAddFriend();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AddNewFriends.class.getName(), next.getComponent().getClassName());

		AddNewFriends hub = Robolectric.buildActivity(AddNewFriends.class, next).setup().get();
		assertEquals(SearchResultActivity.class.getName(), opens(hub, R.id.rl_search));
		assertEquals(MyCodeActivity.class.getName(), opens(hub, R.id.rl_code));
		assertEquals(AddPhoneFriend.class.getName(), opens(hub, R.id.rl_phone));
		assertEquals(WXEntryActivity.class.getName(), opens(hub, R.id.rl_weixin)); // WeChat answers the share
		// The QQ row is not checked for a start; tapping it finishes the hub.
		hub.findViewById(R.id.rl_qq).performClick();
		assertTrue(hub.isFinishing());
	}

	@Test
	public void accountWithoutPhoneIsAskedToBindOne() throws Exception {
		Session.login("13830000142", "Me");
		// Overrides the phone saved at login with the string "null", which the app takes as no
		// bound phone: no hub starts and a dialog shows.
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).putData("phone", "null");
		SAddressMessageActivity home = tapAddFriend();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
