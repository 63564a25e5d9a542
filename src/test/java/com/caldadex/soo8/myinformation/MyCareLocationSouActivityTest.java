/*
 * Opens MyCareLocationSouActivity the way a user does, by tapping a care's marker on
 * SoueightActivity's map, with the care and its positions seeded through care and point. Before
 * each test the backend and a new simulated process are set up again. open waits for the marker,
 * taps it, takes the started screen and waits for tv_time to fill, which marks the last position
 * as loaded. Live positions come through SocketService, which is started and destroyed inside the
 * test that needs it. Other tests cover the e-waybill button and opening a car while offline.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.map;
import static com.caldadex.soo8.SoueightActivityTest.marker;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static com.caldadex.soo8.SoueightActivityTest.startService;
import static com.caldadex.soo8.SoueightActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A cared car or person on its own map: last position, then live positions; the car's e-waybill. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyCareLocationSouActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		SoueightActivityTest.newProcess();
	}

	/** Opens the main screen of phone and taps the care named name. */
	public static MyCareLocationSouActivity open(String name) throws Exception {
		final SoueightActivity main = org.robolectric.Robolectric.buildActivity(SoueightActivity.class).setup().get();
		// Markers appear only after the main screen's load has run on the looper, so this loops
		// until the named marker exists before tapping it.
		loopUntil(() -> marker(main, name) != null);
		tap(main, marker(main, name));
		final MyCareLocationSouActivity screen = next(main, MyCareLocationSouActivity.class);
		// tv_time is the load signal; name and address are read only once it is non-empty.
		loopUntil(() -> text(screen, R.id.tv_time).length() > 0);
		return screen;
	}

	@Test
	public void showsLastPositionThenFollowsThePerson() throws Exception {
		Backend.User me = Session.login("13820000011", "看人");
		care(me, "c13820000011", "老人", "PERSON", "D13820000011");
		point("D13820000011", 39.95, 116.41, "长安街1号");

		final MyCareLocationSouActivity screen = open("老人");
		assertEquals("长安街1号", text(screen, R.id.tv_address));
		assertEquals("老人", text(screen, R.id.tv_name));
		assertEquals("false", SharedPreferencesUtils.getInstance(screen).getValue("c13820000011"));// no fence

		// live: the position service subscribes to the care's device, the backend pushes its next report
		ServiceController<SocketService> service = startService();
		try {
			// Waits for the service's login before pushing any reports.
			loopUntil(() -> SocketService.ISLOGIN);
			// the device reports until its position reaches the screen
			loopUntil(() -> {
				// The point is pushed again on every pass, so a report sent before the screen was
				// listening does not stall the test; the loop ends once the new address shows.
				point("D13820000011", 39.96, 116.42, "长安街2号");
				return "长安街2号".equals(text(screen, R.id.tv_address));
			});
		} finally {
			service.destroy();
		}
		// The care's marker has moved to 39.96, while the first screen marker stays at the
		// starting latitude of 39.95.
		assertEquals(39.96, marker(screen, "老人").getPosition().latitude, 1e-9);
		assertEquals(39.95, map(screen).getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);// the start stays
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")// a phone's screen: the friend's and the person's markers far apart
	public void aPersonsMapOpensAfterAFriendsMap() throws Exception {
		// Opening a friend's map first checks that a person's map still opens afterwards and shows
		// the person's own address.
		MyFriendLocationSouActivityTest.open("13820000014", "13820000015", "前友", true);// a recently seen friend
		care(Session.backend().byPhone("13820000014"), "c13820000014", "老李", "PERSON", "D13820000014");
		point("D13820000014", 31.20, 121.40, "后街");

		assertEquals("后街", text(open("老李"), R.id.tv_address));
	}

	@Test
	public void carOpensItsWayBill() throws Exception {
		Backend.User me = Session.login("13820000012", "司机");
		// The plate is set on the returned care before the screen opens, so the waybill intent can
		// carry it.
		care(me, "c13820000012", "货车", "CAR", "D13820000012").licensePlateNumber = "京B13820";
		point("D13820000012", 39.95, 116.41, "");

		MyCareLocationSouActivity screen = open("货车");
		screen.findViewById(R.id.imageView_electronicwaybill).performClick();
		// The waybill activity starts only after more looper work, so this loops until one is
		// queued.
		loopUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent bill = shadowOf(screen).getNextStartedActivity();
		assertEquals(ElectronicWayBillActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals("京B13820", bill.getStringExtra("licensePlateNumber"));
		// The static list on the screen class holds an entry named after the logged-in driver as
		// its first item.
		assertEquals("司机", MyCareLocationSouActivity.list.get(0).getName());
	}

	@Test
	public void carOpenedOfflineWithoutCacheSaysSo() throws Exception {
		Session.login("13820000016", "离线");
		// A null active network stands for no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// Built directly from extras rather than through open, so no map marker is needed.
		org.robolectric.Robolectric.buildActivity(MyCareLocationSouActivity.class, new Intent().putExtra("cid", "c13820000016")
				.putExtra("CAR_PERSON", "CAR").putExtra("CareName", "车").putExtra("uid", "D13820000016")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		// The progress dialog is not left showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void carWithoutPlateHasNoWayBill() throws Exception {
		Backend.User me = Session.login("13820000013", "无牌");
		care(me, "c13820000013", "无牌车", "CAR", "D13820000013");
		point("D13820000013", 39.95, 116.41, "");

		MyCareLocationSouActivity screen = open("无牌车");
		// This car has no plate, unlike the one in carOpensItsWayBill, so the button shows a toast
		// and starts nothing.
		screen.findViewById(R.id.imageView_electronicwaybill).performClick();

		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
