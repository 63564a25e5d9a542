/*
 * Checks that the user's own map, reached through the main screen's only marker and its info
 * window, first shows the position that was uploaded to the backend and then follows the next fix
 * from the location device. The soo8.location system properties set the coordinates that later
 * appear in the address and the marker. SocketService runs for the whole flow and is destroyed in
 * finally.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.map;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.startService;
import static com.caldadex.soo8.SoueightActivityTest.tap;
import static org.junit.Assert.assertEquals;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.socket.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

/** My own map: my last uploaded position, then my position as the location device reports it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyselfLocationSouActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		SoueightActivityTest.newProcess();
	}

	@Test
	public void showsMyUploadedPositionThenFollowsMe() throws Exception {
		Session.login("13820000031", "自己");
		// The properties are set before the main screen is built, so they are in place when it
		// starts.
		System.setProperty("soo8.location.lat", "39.92");
		System.setProperty("soo8.location.lng", "116.42");
		final SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		ServiceController<SocketService> service = startService();
		try {
			// Waits for both the single own marker and a track stored under the phone number,
			// which shows the upload reached the backend.
			loopUntil(() -> map(main).getMapScreenMarkers().size() == 1 && Session.backend().tracks.containsKey("13820000031"));
			tap(main, map(main).getMapScreenMarkers().get(0));
			((android.view.View) main.findViewById(R.id.main_my_address).getParent()).performClick();// my info window
			final MyselfLocationSouActivity screen = next(main, MyselfLocationSouActivity.class);
			loopUntil(() -> text(screen, R.id.tv_time).length() > 0);
			assertEquals("自己", text(screen, R.id.tv_name));
			assertEquals("纬39.92经116.42市纬39.9200经116.4200路", text(screen, R.id.tv_address));// the address of my uploaded position
			// The position marker is the second screen marker, at index 1.
			assertEquals(39.92, map(screen).getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);

			// the next fix of the location device (the service asks for one 10 s after it starts)
			loopUntil(() -> text(screen, R.id.tv_address).equals("纬39.92经116.42市,纬39.9200经116.4200路"));
		} finally {
			service.destroy();
		}
	}
}
