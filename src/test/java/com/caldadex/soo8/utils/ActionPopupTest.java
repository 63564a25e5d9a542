/*
 * Tests the add popup on SouMeActivity. tap clicks the add button, takes the application's latest
 * popup window and clicks one entry in it. Sharing to Weibo is answered by a new intent for
 * SouMeActivity, which the test delivers to the running activity through its controller to get the
 * success toast. For a phone account, the entries start AddNewFriends, CaptureActivity and
 * AddChatGroup. For a random account, the add-friend entry instead asks in a dialog whether to
 * bind a phone and, when confirmed, starts BindPhoneActivity with type bind.
 */
package com.caldadex.soo8.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caldadex.soo8.AddNewFriends;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SouMeActivity;
import com.caldadex.soo8.album.WXShareDialog;
import com.caldadex.soo8.chatgroup.AddChatGroup;
import com.caldadex.soo8.setting.BindPhoneActivity;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "+" popup of the main screens: share the app, add a friend, scan, new group. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActionPopupTest {

	/** Opens the popup on the "me" screen and taps one of its entries. */
	private static void tap(SouMeActivity screen, int entry) {
		screen.findViewById(R.id.add).performClick();
		// The popup is fetched afresh on each call, so tapping several entries in one test always
		// works on the popup that the latest add click opened.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(entry).performClick();
	}

	@Test
	public void shareAppToWeiboReportsSuccess() throws Exception {
		Session.login("13810000751", "ap1");
		ActivityController<SouMeActivity> c = Robolectric.buildActivity(SouMeActivity.class).setup();
		tap(c.get(), R.id.action_share);
		((WXShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rl_weiboshare).performClick();

		// Weibo answers by starting the sharing screen again
		Intent answer = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SouMeActivity.class.getName(), answer.getComponent().getClassName());
		// newIntent hands the answer to the activity that is already running instead of building a
		// second one; the toast is read after that delivery.
		c.newIntent(answer);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entriesOpenTheirScreensForAPhoneAccount() throws Exception {
		Session.login("13810000752", "ap2");
		SouMeActivity screen = Robolectric.buildActivity(SouMeActivity.class).setup().get();
		tap(screen, R.id.action_add_friend);
		// getNextStartedActivity removes each intent it returns, so each assertion sees only the
		// screen opened by its own tap.
		assertEquals(AddNewFriends.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tap(screen, R.id.action_open);
		assertEquals(CaptureActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tap(screen, R.id.add_group);
		assertEquals(AddChatGroup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addFriendWithoutAPhoneOffersToBindOne() throws Exception {
		SettingTest.loginRandomAccount();
		SouMeActivity screen = Robolectric.buildActivity(SouMeActivity.class).setup().get();
		tap(screen, R.id.action_add_friend);
		// A random account has no phone, so add-friend shows a binding question instead of opening
		// a screen.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("该功能需要绑定手机号，是否现在绑定？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the positive click queued before the started
		// activity is checked.
		shadowOf(Looper.getMainLooper()).idle();

		Intent bind = shadowOf(screen).getNextStartedActivity();
		assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("bind", bind.getStringExtra("type"));
	}
}
