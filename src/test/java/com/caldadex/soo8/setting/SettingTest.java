/*
 * Exercises the Setting activity under Robolectric against the backend that Session logs accounts
 * into, and provides helpers that other tests reuse. afterLogout restores the static lists and
 * flags that a logout leaves behind, openSetting builds the screen and waits until its phone
 * binding label has text, and loginRandomAccount signs in the way a first run does. Each test logs
 * in a distinct phone number, opens Settings, taps a view, and then asserts on preferences, the
 * next started activity, toasts, dialogs or the backend's user record. The after-hook calls
 * afterLogout, so every test starts with non-null lists.
 */
package com.caldadex.soo8.setting;

import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.prefs;
import static com.caldadex.soo8.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.caldadex.soo8.AddressFriendInformation;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SouMeActivity;
import com.caldadex.soo8.TraceVideoInformation;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.bean.MyFriendLocationBean;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.album.WXShareDialog;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.wxapi.WXEntryActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The settings screen: binding state, logout and exit, update check, sharing the app and power saving. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingTest {

	@After
	public void newProcess() {
		afterLogout();
	}

	/**
	 * A logout empties the app's static lists to null and sets flag_logout; on a device the next start is a new
	 * process with fresh statics. The tests share one JVM, so the next test gets them back here.
	 */
	public static void afterLogout() {
		// Each field gets a new empty collection of its declared type rather than being cleared in
		// place, because after a logout the field may hold null.
		MyActivityManager.LIST_IM = new CopyOnWriteArrayList<MyFriendBean>();
		MyActivityManager.LIST_IM_GROUP = new CopyOnWriteArrayList<MyFriendBean>();
		MyActivityManager.LIST_VIDEO = new ArrayList<TraceVideoInformation>();
		MyActivityManager.LIST_VIDEO_ALL = new ArrayList<String>();
		MyActivityManager.myFriendBeanlist = new ArrayList<MyFriendLocationBean>();
		MyActivityManager.myFriendBeanlist2 = new ArrayList<MyFriendLocationBean>();
		MyActivityManager.list_careInformation = new CopyOnWriteArrayList<MainCareInformation>();
		MyActivityManager.listAddChatGroup = new ArrayList<AddChatGroupBean>();
		Constants.list_addressFriendInformation = new ArrayList<AddressFriendInformation>();
		// Restores the two flags a logout changes, so the next test does not start out treated as
		// logged out or with notifications switched off.
		MyActivityManager.flag_logout = false;
		Constants.FLAG_SHOWNOTIFICATION = true;
	}

	/** Opens Settings and waits for the binding state the screen asks for on resume. */
	public static Setting openSetting() throws InterruptedException {
		final Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// The binding labels are filled after resume without blocking, so the helper waits until
		// the phone label has text before any test reads the labels.
		idleUntil(() -> text(s, R.id.textView_phonebindstate).length() > 0);
		return s;
	}

	/** Logs the app in with a new random account, as Welcome does on a first run. */
	public static Backend.User loginRandomAccount() throws Exception {
		HashMap<String, String> random = Session.randomAccount();
		return Session.logIn(random.get("username"), random.get("password"));
	}

	private static View popupView(int id) {
		// Returns the most recently shown popup window in the application, so it must be called
		// right after the tap that opens the quit menu.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void bindingStateShowsLabelsAndChangePasswordForPhoneUser() throws Exception {
		// The QQ binding is written into the backend's user record before Settings opens, so the
		// screen's query reports QQ and phone as bound and the other two labels as unbound.
		Session.login("13810000101", "set1").bindings.put("QQ", "QQ:q13810000101");
		Setting s = openSetting();

		assertEquals("已绑定", text(s, R.id.textView_qqbindstate));
		assertEquals("未绑定", text(s, R.id.textView_bind));
		assertEquals("未绑定", text(s, R.id.textView_weibobindstate));
		assertEquals("已绑定", text(s, R.id.textView_phonebindstate));
		// An account with a phone number gets the change-password row.
		assertEquals(View.VISIBLE, s.findViewById(R.id.relativeLayout_changePassword).getVisibility());
	}

	@Test
	public void randomAccountSeesPhoneUnboundAndNoChangePassword() throws Exception {
		loginRandomAccount();
		Setting s = openSetting();

		// The random account has no bound phone, so its phone label reads unbound, the
		// textView_MessageNumber1 badge shows and the change-password row is gone.
		assertEquals("未绑定", text(s, R.id.textView_phonebindstate));
		assertEquals(View.VISIBLE, s.findViewById(R.id.textView_MessageNumber1).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.relativeLayout_changePassword).getVisibility());
	}

	@Test
	public void logoutOfPhoneAccountOpensReLoginScreen() throws Exception {
		final Backend.User user = Session.login("13810000102", "set2");
		Setting s = openSetting();
		// button_quit opens a popup whose loginoff entry logs out; popupView finds that entry in
		// the popup that was just shown.
		s.findViewById(R.id.button_quit).performClick();
		popupView(R.id.loginoff).performClick();

		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(Logout.class.getName(), next.getComponent().getClassName());
		// The stored token is empty immediately after the tap, while the backend's copy of the
		// user's token is cleared later, which is why the test waits before asserting it.
		assertEquals("", prefs().getValue("token"));
		idleUntil(() -> user.token.isEmpty());
		assertEquals("", user.token);
		assertTrue(s.isFinishing());
	}

	@Test
	public void logoutOfRandomAccountOpensLoginScreenThatStays() throws Exception {
		loginRandomAccount();
		Setting s = openSetting();
		s.findViewById(R.id.button_quit).performClick();
		popupView(R.id.loginoff).performClick();

		Intent next = shadowOf(s).getNextStartedActivity();
		// A random account is sent to WXEntryActivity instead of Logout; that screen stays open,
		// with its phone field filled from the autologin_username kept in preferences.
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
		assertFalse(login.isFinishing());
		assertEquals(prefs().getValue("autologin_username"), text(login, R.id.editText_phoneNumber));
	}

	@Test
	public void closeProgramClosesScreens() throws Exception {
		Session.login("13810000103", "set3");
		Setting s = openSetting();
		s.findViewById(R.id.button_quit).performClick();
		// The close_project entry of the same popup only has to leave Settings finishing.
		popupView(R.id.close_project).performClick();

		assertTrue(s.isFinishing());
	}

	/** 我's "新" badge on its 检查更新 row, once the check that 我 starts has answered. */
	private static View meBadge() throws InterruptedException {
		// Building the me screen starts an update check; idling the main looper runs whatever that
		// check has queued there before the badge is read.
		SouMeActivity me = Robolectric.buildActivity(SouMeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return me.findViewById(R.id.textView_MessageNumber);
	}

	@Test
	public void updateCheckAnswersLatestOrShowsTheNewVersionAndMeBadge() throws Exception {
		Session.login("13810000104", "set4");
		Setting s = openSetting();
		s.findViewById(R.id.check_version).performClick();
		// The first click has no update property set, so the check answers with a toast and no
		// alert dialog, and the me badge stays invisible.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("目前版本为最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.INVISIBLE, meBadge().getVisibility());

		System.setProperty("soo8.update.version", "2");// the app is version 1
		try {
			// With the property naming version 2, the same click shows an alert dialog whose
			// message names version 2, and the me badge becomes visible.
			s.findViewById(R.id.check_version).performClick();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("新版本：2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(View.VISIBLE, meBadge().getVisibility());
		} finally {
			// Cleared in finally, so later tests in this JVM see no update even if an assertion
			// above fails.
			System.clearProperty("soo8.update.version");
		}
	}

	@Test
	public void shareAppToWeChatTimelineReportsSuccess() throws Exception {
		Session.login("13810000106", "set6");
		Setting s = openSetting();
		s.findViewById(R.id.textView_shareapp).performClick();
		// The cast fails unless the latest dialog shown by the share row is a WXShareDialog.
		WXShareDialog dialog = (WXShareDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.share_timeline).performClick();

		// WeChat answers through the app's wxapi.WXEntryActivity
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building the callback screen from that intent delivers the answer; it toasts success and
		// finishes itself.
		WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(callback.isFinishing());
	}

	@Test
	public void powerSavingIsSwitchedAndKept() throws Exception {
		Session.login("13810000107", "set7");
		Setting s = openSetting();
		// Each click toggles the checkbox, and the effect is asserted right after it: the first
		// click stores "1" with isPowerSaveMode false, and the second stores "0" with
		// isPowerSaveMode true.
		s.findViewById(R.id.cb_saveenergy).performClick();
		assertEquals("1", prefs().getValue("saveenergy"));
		assertFalse(MyActivityManager.getInst().isPowerSaveMode);
		s.findViewById(R.id.cb_saveenergy).performClick();
		assertEquals("0", prefs().getValue("saveenergy"));
		assertTrue(MyActivityManager.getInst().isPowerSaveMode);
	}
}
