/*
 * Checks the friend's location screen. open() logs in a friend and then me, makes us friends,
 * records an agreed share from the friend to me and a position for the friend's phone. It then
 * taps the friend's marker on the main SoueightActivity map and waits until
 * MyFriendLocationSouActivity shows a time. The tests then open the friend's trace, follow new
 * positions pushed while SocketService runs, or meet the refusal a hidden trace gets.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.marker;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static com.caldadex.soo8.SoueightActivityTest.startService;
import static com.caldadex.soo8.SoueightActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.SouTraceSettingActivity;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.socket.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A friend who shares the position with me: from the main map to the friend's own map and trace. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFriendLocationSouActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		SoueightActivityTest.newProcess();
	}

	/** friend (registered first) shares the phone's position with me (logged in after). */
	static MyFriendLocationSouActivity open(String myPhone, String friendPhone, String friendName, boolean traceOpen) throws Exception {
		Backend.User friend = Session.login(friendPhone, friendName);
		// traState "1" lets me open the friend's trace and "0" hides it.
		friend.traState = traceOpen ? "1" : "0";
		// Logged in last, so the screens run as me.
		Backend.User me = Session.login(myPhone, "我");
		befriend(me, friend);
		Session.agreedShare("s" + friendPhone, friend, me, "");
		// The friend's position is keyed by the phone itself, which the trace screen later
		// receives as deviceId.
		point(friendPhone, 39.93, 116.43, "人民路3号");

		final SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		// The marker is found by the friend's name; the screen counts as loaded once tv_time has
		// text.
		loopUntil(() -> marker(main, friendName) != null);
		tap(main, marker(main, friendName));
		final MyFriendLocationSouActivity screen = next(main, MyFriendLocationSouActivity.class);
		loopUntil(() -> text(screen, R.id.tv_time).length() > 0);
		return screen;
	}

	@Test
	public void showsTheFriendsPositionAndOpensItsTrace() throws Exception {
		MyFriendLocationSouActivity screen = open("13820000021", "13820000022", "阿朋", true);
		assertEquals("人民路3号", text(screen, R.id.tv_address));

		screen.findViewById(R.id.imageView_trace).performClick();
		SouTraceSettingActivity trace = next(screen, SouTraceSettingActivity.class);
		// The trace screen is opened for the friend's device, with isfriend set to true.
		assertEquals("13820000022", trace.getIntent().getStringExtra("deviceId"));
		assertTrue(trace.getIntent().getBooleanExtra("isfriend", false));
	}

	@Test
	public void followingShowsTheMinutesWalked() throws Exception {
		final MyFriendLocationSouActivity screen = open("13972040002", "13972040003", "阿走", true);
		// Rounded down to whole seconds, e.g. 1700000000123 becomes 1700000000000, so both points
		// below lie exactly 125 s apart.
		final long start = System.currentTimeMillis() / 1000 * 1000;
		ServiceController<SocketService> service = startService();
		try {
			// Positions are pushed only once the socket service reports itself logged in.
			loopUntil(() -> SocketService.ISLOGIN);
			// The first point is posted again on every pass until the address shows it.
			loopUntil(() -> {
				point("13972040003", 39.94, 116.44, "人民路5号", start);
				return "人民路5号".equals(text(screen, R.id.tv_address));
			});
			// 125 seconds after the first point: 2 minutes with 5 seconds left over.
			point("13972040003", 39.95, 116.45, "人民路7号", start + 125 * 1000);// 2 min 05 s later
			loopUntil(() -> "人民路7号".equals(text(screen, R.id.tv_address)));
		} finally {
			// The service is destroyed even if a wait fails, so it does not outlive the test.
			service.destroy();
		}
		// The 5 seconds left over do not round the count up, so the screen reads 2 minutes.
		assertEquals("2", text(screen, R.id.tv_s_second));// under half a minute left over
	}

	@Test
	public void friendsHiddenTraceIsRefused() throws Exception {
		MyFriendLocationSouActivity screen = open("13820000023", "13820000024", "阿秘", false);

		screen.findViewById(R.id.imageView_trace).performClick();

		// A friend with traState "0" gets a toast and no trace screen is started.
		assertEquals("亲！好友没有分享轨迹", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
