/*
 * Tests the offline-map screen reached from the 我 screen, using the app's map manager. rows
 * reduces each list row to its visible texts, so a whole list state can be compared as one string,
 * with section headers such as [正在下载] as rows of their own. The first test starts two downloads
 * and waits through each list state in turn with loopUntil, then deletes one map through the row's
 * buttons and a confirm dialog. The second test checks that recreating the screen leaves one
 * download list in its container.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldadex.soo8.offlinemap.DownLooadActivity;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.utils.MyActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** 我 → 离线地图: cities' maps downloaded from the city list, followed in the download manager, one deleted. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineMapTest {

	@Before
	public void startBackend() throws Exception {
		// Starting the Backend first also points the app's traffic at it, through useAsProxy,
		// before any screen opens.
		Session.backend();
	}

	@After
	public void newProcess() {
		SettingTest.afterLogout();// a device starts the next run with fresh statics
	}

	/** The visible texts of each row of the list. */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are inflated with a null convertView, so each one reflects the adapter's
			// current data.
			rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static void tap(ListView list, int position) {
		// performItemClick goes through the list's OnItemClickListener with the row view, position
		// and id the adapter reports, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void downloadsTwoCitiesAndDeletesOne() throws Exception {
		Session.login("13890000161", "离线");
		SouMeActivity me = SouMeActivityTest.open();
		me.findViewById(R.id.offline_map_layout).performClick();
		DownLooadActivity screen = (DownLooadActivity) Session.openActivity(shadowOf(me).getNextStartedActivity());
		final ListView cities = (ListView) screen.findViewById(R.id.main_download_cities);
		final ListView maps = (ListView) screen.findViewById(R.id.loaded_listview);
		assertEquals("[[北京, (80M)], [广州, (45M)], [深圳, (35M)]]", rows(cities).toString());
		assertEquals("[]", rows(maps).toString());

		tap(cities, 0);
		// Tapping Beijing and then Guangzhou queues them: Beijing downloads while Guangzhou waits
		// at 0%.
		tap(cities, 1);
		loopUntil(() -> rows(maps).toString().equals("[[正在下载], [北京, (80M), 正在下载, 50%], [广州, (45M), 等待下载, 0%]]"));
		// The middle state shows Guangzhou downloading while Beijing has moved under the 已下载
		// header.
		loopUntil(() -> rows(maps).toString().equals("[[正在下载], [广州, (45M), 正在下载, 50%], [已下载], [北京, (80M), 已下载]]"));
		loopUntil(() -> rows(maps).toString().equals("[[已下载], [北京, (80M), 已下载], [广州, (45M), 已下载]]"));
		assertEquals("[[北京, (80M), 已下载], [广州, (45M), 已下载], [深圳, (35M)]]", rows(cities).toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));// past the app's last refresh after a finished download

		// Position 2 is Guangzhou: row 0 is the 已下载 header and row 1 is Beijing.
		View row = maps.getAdapter().getView(2, null, maps);
		row.findViewById(R.id.image_loading_open).performClick();// opens the row's buttons
		assertEquals(View.VISIBLE, row.findViewById(R.id.do_btn_layout).getVisibility());
		row.findViewById(R.id.delete_btn_loading).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除此离线地图吗?", Session.text(confirm.findViewById(android.R.id.content), R.id.dialog_title));
		confirm.findViewById(R.id.ok).performClick();

		// After the delete, Guangzhou loses its 已下载 mark in the city list and only Beijing stays
		// in the map list.
		loopUntil(() -> rows(cities).toString().equals("[[北京, (80M), 已下载], [广州, (45M)], [深圳, (35M)]]"));
		assertEquals("[[已下载], [北京, (80M), 已下载]]", rows(maps).toString());
		// The manager's own lists are expected to agree: nothing downloading, and only Beijing
		// downloaded.
		assertTrue(MyActivityManager.amapManager.getDownloadingCityList().isEmpty());
		assertEquals(1, MyActivityManager.amapManager.getDownloadOfflineMapCityList().size());
		assertEquals("北京", MyActivityManager.amapManager.getDownloadOfflineMapCityList().get(0).getCity());
	}

	@Test
	public void turningTheScreenKeepsOneDownloadList() throws Exception {
		// recreate() destroys the screen and builds it again, as turning the device does, and
		// idle() then runs what the new screen posted.
		DownLooadActivity screen = Robolectric.buildActivity(DownLooadActivity.class).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.main_download_content)).getChildCount());
	}
}
