/*
 * Tests the trace screens. open() logs in, gives a cared device three points ten minutes apart on
 * the 15th of last month, and reaches SouTraceSettingActivity from the care map. The tests then
 * pick a day on the month view and hours on two radial dials, or tap the title that switches the
 * user's own trace. Playback on SouTracePlaybackActivity is checked by the address text and the
 * marker moving from the first point to the last. The setup moves Robolectric's clock to real
 * time, so that "today" and "last month" agree with what lastMonth15th computes.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.click;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.map;
import static com.caldadex.soo8.SoueightActivityTest.marker;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivityTest;
import com.caldadex.soo8.myinformation.MyselfLocationSouActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.Backend;

/** A trace: pick a day and hours, the backend's points of that time are played back; my trace's visibility to friends. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SouTraceSettingActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		SoueightActivityTest.newProcess();
		// the framework's clock (android.text.format.Time, the calendar's "today") starts at 1970 under Robolectric
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** 08:00 on the 15th of last month, plus minutes. */
	static long lastMonth15th(int minutes) {
		// Uses the default time zone and leaves the milliseconds of now; e.g. minutes 20 gives
		// 08:20:00 on the 15th of the month before the current one.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}

	/** A phone's walk (it reports speed 0) on the 15th of last month, and the trace setting opened from its map. */
	static SouTraceSettingActivity open(String phone, String name) throws Exception {
		// The device id is "D" plus the phone and the care id "c" plus the phone, so tests with
		// different phones share no data.
		Backend.User me = Session.login(phone, "看轨迹");
		String device = "D" + phone;
		care(me, "c" + phone, name, "PERSON", device);
		// Three points ten minutes apart, each 0.01 degrees further north: first address at 39.90,
		// last at 39.92.
		point(device, 39.90, 116.40, "东门", lastMonth15th(0));
		point(device, 39.91, 116.40, "南门", lastMonth15th(10));
		point(device, 39.92, 116.40, "西门", lastMonth15th(20));
		MyCareLocationSouActivity care = MyCareLocationSouActivityTest.open(name);
		care.findViewById(R.id.imageView_trace).performClick();
		return next(care, SouTraceSettingActivity.class);
	}

	@Test
	public void aPersonsDayIsPlayedBack() throws Exception {
		final SouTraceSettingActivity setting = open("13820000051", "奶奶");
		View month = setting.findViewById(R.id.month_frame1);
		// "<" steps the month view back one month, then "15" picks the day that holds the points.
		click(month, "<");
		click(month, "15");
		// The query answers asynchronously, so the test waits until an activity has been started.
		setting.findViewById(R.id.imageView_information).performClick();
		loopUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);

		final SouTracePlaybackActivity play = next(setting, SouTracePlaybackActivity.class);
		// Before play the first point's address shows; after play the last one, with the marker at
		// its latitude.
		loopUntil(() -> "东门".equals(text(play, R.id.tv_address)));
		play.findViewById(R.id.imageView_play).performClick();
		loopUntil(() -> "西门".equals(text(play, R.id.tv_address)));
		assertEquals(39.92, marker(play, "奶奶").getPosition().latitude, 1e-9);
	}

	@Test
	public void refusesStartAfterEndAndReportsAnEmptyDay() throws Exception {
		final SouTraceSettingActivity setting = open("13820000052", "爷爷");
		// Dial touches are given as fractions of the dial: bottom centre reads 12:00 and the right
		// edge 06:00, so start is after end.
		touch(setting.findViewById(R.id.radial_view_start), 0.5f, 1f);// 12:00
		touch(setting.findViewById(R.id.radial_view_end), 1f, 0.5f);// 06:00
		setting.findViewById(R.id.imageView_information).performClick();
		// The refusal is checked without waiting, so it comes before any request is made.
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());

		// With end at 12:00 the range is valid, but no day was picked, so the query is for today,
		// which has no points: an empty-route toast and no playback.
		touch(setting.findViewById(R.id.radial_view_end), 0.5f, 1f);// 12:00, today: no points
		setting.findViewById(R.id.imageView_information).performClick();
		loopUntil(() -> setting.getString(R.string.route_empty).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void myTraceIsHiddenFromFriends() throws Exception {
		Backend.User me = Session.login("13820000053", "藏轨迹");
		SoueightActivity main = Robolectric.buildActivity(SoueightActivity.class).setup().get();
		// A null marker stands for the user's own info window and opens MyselfLocationSouActivity.
		main.onInfoWindowClick(null);// my info window
		final MyselfLocationSouActivity myself = next(main, MyselfLocationSouActivity.class);
		// The trace button is tapped only once both markers are on that map.
		loopUntil(() -> map(myself).getMapScreenMarkers().size() == 2);
		myself.findViewById(R.id.imageView_trace).performClick();
		final SouTraceSettingActivity setting = next(myself, SouTraceSettingActivity.class);
		assertEquals("轨迹开", text(setting, R.id.textView_title));

		// a switch that fails (no server) leaves the trace on, so the next tap still turns it off
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			setting.findViewById(R.id.textView_title).performClick();
			// Runs the failed request to its end before the title is read.
			GroupDetailsActivityTest.idle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("轨迹开", text(setting, R.id.textView_title));

		setting.findViewById(R.id.textView_title).performClick();
		// The second tap reaches the server: the title turns off and the backend's traState
		// becomes "0".
		loopUntil(() -> "轨迹关".equals(text(setting, R.id.textView_title)));
		assertEquals("0", me.traState);
	}

	/** A touch at a point of the view, given as fractions of its size. */
	static void touch(View v, float x, float y) {
		// Down and up share one timestamp and one point, scaled by the view's current size, so the
		// view must already be laid out; e.g. on a 200 by 200 dial, (0.5, 1) touches (100, 200).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * v.getWidth(), y * v.getHeight(), 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * v.getWidth(), y * v.getHeight(), 0));
	}
}
