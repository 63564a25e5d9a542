/*
 * A user shares a window of her own phone's track, then the recipient opens the trace list
 * filtered to that sharer and plays the entry. Ivy records three points at offsets 0, 10 and 20
 * and shares offsets 0 to 30. The contacts screen is loaded, then TrajectoryListActivity is built
 * with Ivy's uid and must list exactly one entry. Tapping that entry starts
 * SouTracePlaybackActivity, which moves from the first point to the last.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static com.caldadex.soo8.SouTraceSettingActivityTest.lastMonth15th;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caldadex.soo8.utils.JsonNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** The traces a friend shared with me, opened from the friend's "shared a trace" message; a row plays its trace. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrajectoryListActivityTest {

	/**
	 * Runs before each test; its one step is the Session.backend() call.
	 */
	@Before
	public void startBackend() throws Exception {
		Session.backend();
	}

	@Test
	public void aSharedTraceIsListedAndPlayed() throws Exception {
		Backend.User ivy = Session.login("13820000112", "小艾");
		point("13820000112", 39.90, 116.40, "东门", lastMonth15th(0));
		point("13820000112", 39.91, 116.40, "南门", lastMonth15th(10));
		point("13820000112", 39.92, 116.40, "西门", lastMonth15th(20));
		Backend.User me = Session.login("13820000111", "看分享");
		befriend(me, ivy);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Map<String, String> share = new HashMap<String, String>();// as TrackShareActivity shares it
		share.put("token", ivy.token);
		share.put("fid", me.uid);
		// The shared device is Ivy's own phone, the same number the points above were recorded
		// under.
		share.put("deviceid", ivy.phone);
		share.put("startDate", f.format(new Date(lastMonth15th(0))));
		share.put("endDate", f.format(new Date(lastMonth15th(30))));
		JsonNet.getDataByPost("http://203.0.113.10/m/sharetrajectory/shareTrajectoryNew", share, "utf-8", false);

		// my contacts are loaded (the messages screen is reached through them), then the message's row opens the list
		final SouFriendActivity contacts = Robolectric.buildActivity(SouFriendActivity.class).setup().get();
		// The test takes an adapter count of two on the contacts list as the sign that contacts
		// have loaded.
		loopUntil(() -> ((ListView) contacts.findViewById(R.id.listView_friend)).getAdapter().getCount() == 2);
		// The "fid" extra is Ivy's uid and selects whose shared traces the screen lists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrajectoryListActivity.class).putExtra("fid", ivy.uid);
		final TrajectoryListActivity screen = Robolectric.buildActivity(TrajectoryListActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// Waits for both a set adapter and its single entry, because the list gets its adapter
		// only after loading.
		loopUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The title is the sharer's nickname followed by "的轨迹".
		assertEquals("小艾的轨迹", text(screen, R.id.textView_title));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_header).getVisibility());

		// Clicks a freshly built view for row 0 rather than a laid-out child.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		loopUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		final SouTracePlaybackActivity play = next(screen, SouTracePlaybackActivity.class);
		// Playback opens on the earliest point; pressing play moves it to 西门, the last point in
		// the window.
		loopUntil(() -> "东门".equals(text(play, R.id.tv_address)));
		play.findViewById(R.id.imageView_play).performClick();
		loopUntil(() -> "西门".equals(text(play, R.id.tv_address)));
	}
}
