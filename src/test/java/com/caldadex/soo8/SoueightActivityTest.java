/*
 * Tests the main map screen against the in-process backend and provides static helpers that the
 * other map screens' tests reuse. Before each test, the backend is set up and the last
 * own-location fix is cleared. A test stores cares and position points, sets system properties for
 * my own location, builds SoueightActivity and, where needed, starts the SocketService the screen
 * requested. It then polls the AMap markers with `loopUntil` and taps them by turning a marker's
 * position into a screen point. Because statics survive between tests, `newProcess` and the flag
 * reset in the offline test keep each run independent.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.zxing.view.CareObjectForSoueightDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/** The main screen: me and everything I care about on the map. Its static helpers serve the other map screens' tests. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoueightActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		// Clears the own fix left behind by an earlier test, so each test starts without one.
		newProcess();
	}

	@Test
	public void showsMyCaresAndMeOnTheMap() throws Exception {
		Backend.User me = Session.login("13820000001", "主屏");
		// The care's coding is the device id that the point below is reported under.
		care(me, "c13820000001", "小车", "CAR", "D13820000001");
		point("D13820000001", 39.95, 116.41, "");
		// Read as my own location once the position service runs; the values match the my-marker
		// coordinates asserted below.
		System.setProperty("soo8.location.lat", "39.90");
		System.setProperty("soo8.location.lng", "116.40");

		final SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		// the system runs the position service the screen starts; it locates me
		ServiceController<SocketService> service = startService();
		try {
			// Two markers means the care and me; the service is destroyed in finally, so a timeout
			// still stops it.
			loopUntil(() -> map(main).getMapScreenMarkers().size() == 2);
		} finally {
			service.destroy();
		}

		assertNotNull(marker(main, "小车"));
		assertEquals(39.95, marker(main, "小车").getPosition().latitude, 1e-9);
		// My marker's title is built from my coordinates, so it serves to look up my own marker
		// here.
		assertEquals(39.90, marker(main, "纬39.9000经116.4000路").getPosition().latitude, 1e-9);
		// One care on the backend gives one entry in the screen's static care list.
		assertEquals(1, MyActivityManager.list_careInformation.size());
		// The screen saves the care's coding under this preference key.
		assertEquals("D13820000001", SharedPreferencesUtils.getInstance(main).getValue("subscribeQquipment"));
	}

	@Test
	public void myInfoWindowSwitchesMeOffline() throws Exception {
		Session.login("13820000002", "隐身");
		System.setProperty("soo8.location.lat", "39.91");
		System.setProperty("soo8.location.lng", "116.41");
		final SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		ServiceController<SocketService> service = startService();
		try {
			loopUntil(() -> map(main).getMapScreenMarkers().size() == 1);
		} finally {
			service.destroy();
		}

		// With no cares, the single marker is mine, and tapping it shows my info window.
		tap(main, map(main).getMapScreenMarkers().get(0));
		TextView status = (TextView) main.findViewById(R.id.main_status);
		assertEquals("我在  纬39.9100经116.4100路  ", ((TextView) main.findViewById(R.id.main_my_address)).getText().toString());
		status.performClick();

		assertFalse(SoueightActivity.flag_status_alive);
		assertEquals("false", SharedPreferencesUtils.getInstance(main).getValue("flag_status_alive"));
		assertEquals(main.getString(R.string.main_offline), status.getText().toString());
		// The flag is static, so the test restores it; later tests in the same JVM then start
		// online.
		SoueightActivity.flag_status_alive = true;
	}

	@Test
	public void returningFromTheMessagesReloadsTheMap() throws Exception {
		Backend.User friend = Session.login("13820000004", "旧友");
		point("13820000004", 39.93, 116.43, "");
		Backend.User me = Session.login("13820000003", "回来");
		Backend.Share share = Session.agreedShare("s13820000004", friend, me, "");
		ActivityController<SoueightActivity> c = Robolectric.buildActivity(SoueightActivity.class).setup();
		final SoueightActivity main = c.get();
		loopUntil(() -> marker(main, "旧友") != null);

		// the friend stops sharing while I am on the messages screen
		Session.backend().shares.remove(share.sid);
		main.findViewById(R.id.main_address).performClick();
		// The main screen is paused and stopped while the messages screen is up, then resumed
		// after that screen is torn down, as on a real return.
		c.pause().stop();
		Robolectric.buildActivity(SAddressMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop();
		c.restart().start().resume();

		// Polls until the reload drops the friend's marker; the static care list is then empty as
		// well.
		loopUntil(() -> marker(main, "旧友") == null);
		assertTrue(MyActivityManager.list_careInformation.isEmpty());
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")// a phone's screen: the map fits all with its 150 px margin
	public void caresCloseTogetherOpenTheChoiceDialog() throws Exception {
		Backend.User me = Session.login("13820000005", "挤在一起");
		care(me, "c13820000005", "车一", "CAR", "D13820000005");
		care(me, "c13820000006", "车二", "CAR", "D13820000006");
		care(me, "c13820000007", "远车", "CAR", "D13820000007");
		// The first two cares are 0.0001° apart, about 11 m, so they overlap when the map zooms
		// out to fit the far third care.
		point("D13820000005", 30.6000, 104.0000, "");
		point("D13820000006", 30.6001, 104.0001, "");
		point("D13820000007", 31.2000, 121.4000, "");
		final SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		loopUntil(() -> marker(main, "车一") != null && marker(main, "远车") != null);

		// Tapping a lone marker opens that care's location screen directly.
		tap(main, marker(main, "远车"));
		assertEquals(MyCareLocationSouActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tap(main, marker(main, "车二"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CareObjectForSoueightDialog);
		// getNextStartedActivity consumes each intent, and the one above was already taken, so
		// null here shows that the second tap started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers for the map screens' tests

	/** No own fix yet, as in a new process (the tests share one JVM, the app keeps its last fix in statics). */
	public static void newProcess() {
		// Clears both static copies of the fix: the screen's own and the service's.
		SoueightActivity.aMapLocation = null;
		SocketService.aMapLocation = null;
	}

	/** A care of owner's, stored on the backend. */
	public static Backend.Care care(Backend.User owner, String cid, String name, String genre, String coding) throws Exception {
		Backend.Care care = new Backend.Care();
		care.cid = cid;
		care.ownerUid = owner.uid;
		care.careName = name;
		care.genre = genre;
		care.coding = coding;
		care.creationtime = "2024-01-01 00:00:00";
		// Stored under cid, so a later care with the same cid takes its place.
		Session.backend().cares.put(cid, care);
		return care;
	}

	/** A position report of device, now. */
	public static void point(String device, double lat, double lng, String address) throws Exception {
		// Stamped with the current time, so the point counts as the device's latest report.
		point(device, lat, lng, address, System.currentTimeMillis());
	}

	/** A position report of device at time (ms). */
	public static void point(String device, double lat, double lng, String address, long time) throws Exception {
		Backend.Point p = new Backend.Point();
		p.deviceId = device;
		p.lat = lat;
		p.lng = lng;
		p.address = address;
		p.time = time;
		Session.backend().addPoint(p);
	}

	/** The next service the app asked the system to start, created and started. */
	public static ServiceController<SocketService> startService() {
		// Builds the service from the next intent the application asked to start, consuming that
		// intent, then runs onCreate and onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(SocketService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
	}

	/** Opens the activity the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the activity intent that the given activity started most recently, and fails if
		// none was started.
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Reads the AMap from the MapView with the id map, which every map screen under test must
	 * contain.
	 */
	public static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	/**
	 * Returns the first on-screen marker whose title equals the given one exactly, or null.
	 */
	public static Marker marker(Activity a, String title) {
		for (Marker m : map(a).getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) return m;
		}
		return null;
	}

	/** A finger tap on the marker's point of the map. */
	public static void tap(Activity a, Marker marker) {
		MapView view = (MapView) a.findViewById(R.id.map);
		// Projects the marker's position to pixel coordinates inside the MapView, where the touch
		// events are dispatched.
		Point p = map(a).getProjection().toScreenLocation(marker.getPosition());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// The up event comes 50 ms after the down event at the same point, which forms a tap
		// rather than a drag or long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Runs the main looper so that whatever the tap posted, such as a dialog or an activity
		// start, happens before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view under root that shows text. */
	public static void click(android.view.View root, String text) {
		android.view.View v = find(root, text);
		assertNotNull(text, v);
		v.performClick();
	}

	private static android.view.View find(android.view.View v, String text) {
		// Depth-first search in child order that returns the first TextView whose whole text
		// equals the given string.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs the main looper (the app's network calls and timers run on real threads) until done, for up to 30 s. */
	public static void loopUntil(Callable<Boolean> done) throws Exception {
		// Each pass checks done, advances the paused main looper by 100 ms to run due tasks, and
		// sleeps 20 ms of real time so that background threads can progress; the limit is 30 s of
		// wall time.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.call();) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Checks one final time, so a timeout fails with "timed out" rather than returning
		// quietly.
		assertTrue("timed out", done.call());
	}
}
