/*
 * Drives the fence screen under Robolectric with a paused looper against the backend that Session
 * provides. Each test logs in, gives a cared device a position, and opens SouEnclosureActivity,
 * either from the care map or straight from an intent. It then works the EnclosureView menu dialog
 * and checks two things: the fence the backend keeps under the device id plus "/EQUIPMENT" or
 * "/MOBILE", and the "true"/"false" value stored in SharedPreferences under the care id. The tests
 * read the close label of the fence view as the sign of whether a fence exists: shown means none,
 * gone means one is set. Since the looper is paused, every answer is awaited with loopUntil
 * instead of being read right after a click.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.map;
import static com.caldadex.soo8.SoueightActivityTest.marker;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivityTest;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.view.EnclosureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A geo-fence around a cared person: set from the person's map, shown again, closed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SouEnclosureActivityTest {

	@Before
	public void startBackend() throws Exception {
		// The tests call Session.backend() again themselves and read its fences map directly.
		Session.backend();
		SoueightActivityTest.newProcess();
	}

	@Test
	public void setsAFenceAroundThePersonThenClosesIt() throws Exception {
		// Held so the fence can be read straight from backend.fences after each confirm, by device
		// id plus "/EQUIPMENT".
		final Backend backend = Session.backend();
		Backend.User me = Session.login("13820000041", "围栏");
		// Links the login to a cared PERSON whose device gets one position; the map is centred
		// there, so the saved rectangle must span longitude 116.41.
		care(me, "c13820000041", "孩子", "PERSON", "D13820000041");
		point("D13820000041", 39.95, 116.41, "学校");
		MyCareLocationSouActivity care = MyCareLocationSouActivityTest.open("孩子");
		care.findViewById(R.id.imageView_enclosure).performClick();
		// next() returns the activity that the click on the care map started.
		final SouEnclosureActivity screen = next(care, SouEnclosureActivity.class);
		final EnclosureView fence = (EnclosureView) screen.findViewById(R.id.enclosure_view);
		loopUntil(() -> fence.getTv_weilancolse().getVisibility() == View.VISIBLE);// none yet

		// the fence's menu: alarm on entering, confirm
		fence.getInclude().performClick();
		// The fence menu is the latest dialog shown; tv_enter2 chooses the alarm on entering,
		// which the backend then holds as alertLevel "ENTER".
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_enter2).performClick();
		menu.findViewById(R.id.tv_confirm).performClick();
		// The label going away means the confirm has been answered and a fence now exists.
		loopUntil(() -> fence.getTv_weilancolse().getVisibility() == View.GONE);

		Backend.Fence saved = backend.fences.get("D13820000041/EQUIPMENT");
		assertEquals("ENTER", saved.alertLevel);
		// the rectangle on the screen (top right, bottom left), across the person the map is centred on
		assertTrue(Double.parseDouble(saved.latitude2) < Double.parseDouble(saved.latitude1));
		assertTrue(Double.parseDouble(saved.longitude2) < 116.41 && 116.41 < Double.parseDouble(saved.longitude1));
		// While a fence is on, the preference under the care id reads "true".
		assertEquals("true", SharedPreferencesUtils.getInstance(screen).getValue("c13820000041"));

		// the map zoomed in under the fence, confirmed again: the fence is saved as it now lies, smaller
		double width = Double.parseDouble(saved.longitude1) - Double.parseDouble(saved.longitude2);
		// After this zoom the same on-screen rectangle covers fewer degrees; e.g. a fence 0.02
		// degrees wide before must come back under 0.015 after the second confirm.
		screen.findViewById(R.id.imageView_zoom_out).performClick();
		fence.getInclude().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// This confirm updates a fence that already exists, so the label is already gone and the
		// update toast is awaited instead.
		loopUntil(() -> "更新围栏成功！".equals(ShadowToast.getTextOfLatestToast()));
		saved = backend.fences.get("D13820000041/EQUIPMENT");
		assertTrue(Double.parseDouble(saved.longitude1) - Double.parseDouble(saved.longitude2) < width * 0.75);

		// Closing is tv_close_enclo followed by confirm; the close toast marks the answer.
		fence.getInclude().performClick();
		menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_close_enclo).performClick();
		menu.findViewById(R.id.tv_confirm).performClick();
		loopUntil(() -> "成功关闭围栏".equals(ShadowToast.getTextOfLatestToast()));

		// Closing removes the backend entry and turns the preference to "false".
		assertNull(backend.fences.get("D13820000041/EQUIPMENT"));
		assertEquals("false", SharedPreferencesUtils.getInstance(screen).getValue("c13820000041"));

		// a new fence on the same visit
		loopUntil(() -> fence.getTv_weilancolse().getVisibility() == View.VISIBLE);
		fence.getInclude().performClick();
		menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_enter2).performClick();
		menu.findViewById(R.id.tv_confirm).performClick();
		loopUntil(() -> fence.getTv_weilancolse().getVisibility() == View.GONE);
		assertEquals("true", SharedPreferencesUtils.getInstance(screen).getValue("c13820000041"));
	}

	@Test
	public void searchedPlaceIsShownAndTheFenceSetThenIsThePersons() throws Exception {
		final Backend backend = Session.backend();
		Backend.User me = Session.login("13820000042", "找地方");
		care(me, "c13820000042", "外婆", "PERSON", "D13820000042");
		point("D13820000042", 39.95, 116.41, "家");
		// These properties place what the place search returns; the marker found later must sit at
		// this latitude, not at the person's 39.95.
		System.setProperty("soo8.location.lat", "39.99");// where the place search finds places
		System.setProperty("soo8.location.lng", "116.39");
		MyCareLocationSouActivity care = MyCareLocationSouActivityTest.open("外婆");
		care.findViewById(R.id.imageView_enclosure).performClick();
		SouEnclosureActivity first = next(care, SouEnclosureActivity.class);

		first.findViewById(R.id.iv_fangdajing).performClick();
		final SouEncloSelect select = next(first, SouEncloSelect.class);
		((EditText) select.findViewById(R.id.editText_name)).setText("鼓楼");
		final ListView tips = (ListView) select.findViewById(R.id.lv_address_list);
		// Waits for the search tips to load with exactly one entry, then taps it.
		loopUntil(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
		tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
		// The tap stores the query in preferences and starts a fresh SouEnclosureActivity centred
		// on the chosen place.
		assertEquals("鼓楼", SharedPreferencesUtils.getInstance(select).getValue("doSearchQuery"));

		final SouEnclosureActivity screen = next(select, SouEnclosureActivity.class);
		final EnclosureView fence = (EnclosureView) screen.findViewById(R.id.enclosure_view);
		// A marker titled with the place must appear, and there is no fence yet, before the menu
		// is used.
		loopUntil(() -> marker(screen, "鼓楼") != null && fence.getTv_weilancolse().getVisibility() == View.VISIBLE);
		assertEquals(39.99, marker(screen, "鼓楼").getPosition().latitude, 1e-9);

		fence.getInclude().performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_enter2).performClick();
		menu.findViewById(R.id.tv_confirm).performClick();
		// The saved fence is awaited through the preference flag and then found in the backend
		// under the person's device.
		loopUntil(() -> "true".equals(SharedPreferencesUtils.getInstance(screen).getValue("c13820000042")));
		assertNotNull(backend.fences.get("D13820000042/EQUIPMENT"));
	}

	@Test
	public void fenceIsShownForAFriendWithoutAKnownPosition() throws Exception {
		Session.login("13820000043", "围栏");
		// A MOBILE fence is put into the backend before the screen opens, so the screen must load
		// it rather than create it.
		Backend.Fence f = new Backend.Fence();
		f.fenceid = "f13820000043";
		f.deviceId = "D13820000043";
		f.fenceType = "MOBILE";
		f.fenceName = "学校";
		f.alertLevel = "ENTER";
		f.latitude1 = "39.96";
		f.longitude1 = "116.42";
		f.latitude2 = "39.94";
		f.longitude2 = "116.40";
		f.coordinates = "16";
		Session.backend().fences.put("D13820000043/MOBILE", f);

		// the extras MyFriendLocationSouActivity puts when it has no position of the friend: no latitude, longitude
		Intent intent = new Intent().putExtra("deviceId", "D13820000043").putExtra("fid", "u13820000043").putExtra("tv_address", "")
				.putExtra("type", "MOBILE").putExtra("carename", "阿友").putExtra("flag", true).putExtra("genre", "person");
		// Built straight from the intent with setup(), with no position extras for the map to
		// centre on.
		SouEnclosureActivity screen = Robolectric.buildActivity(SouEnclosureActivity.class, intent).setup().get();
		final EnclosureView fence = (EnclosureView) screen.findViewById(R.id.enclosure_view);
		// Even without a position, the stored fence is loaded: the close label goes away.
		loopUntil(() -> fence.getTv_weilancolse().getVisibility() == View.GONE);

		// tv_enter is shown for this fence, which was stored with alertLevel "ENTER".
		assertEquals(View.VISIBLE, fence.getTv_enter().getVisibility());
	}
}
