/*
 * Tests the combined search over my devices and people. search captures the adapter shown before
 * typing and waits for a different adapter with the expected count, so the initial list cannot
 * satisfy the wait. Rows have no header here. Device rows and friends who already share their
 * position hide the button, friends without a share show 请求位置 and strangers show 加好友. Each tap is
 * checked through the intent it starts or the backend state it leaves.
 */
package com.caldadex.soo8.actionplus;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.MyDevicesActivityTest;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivityTest;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Searching my devices and people, opening their position, asking for it, adding a stranger. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SouAddFriendLocationTest {

	static SouAddFriendLocation search(String query, int rows) throws InterruptedException {
		SouAddFriendLocation screen = Robolectric.buildActivity(SouAddFriendLocation.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_search);
		final ListAdapter recent = list.getAdapter();
		((EditText) screen.findViewById(R.id.editText_weichatNumber)).setText(query);
		// Comparing against the earlier adapter ensures the result list, not the initial one, has
		// the expected count.
		waitFor(() -> list.getAdapter() != recent && list.getAdapter().getCount() == rows);
		return screen;
	}

	static View row(SouAddFriendLocation screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView_search);
		return list.getAdapter().getView(position, null, list);
	}

	static TextView button(View row) {
		return (TextView) row.findViewById(R.id.textView_addOr);
	}

	@Test
	public void findsDevicesAndPeopleAndOpensTheirPosition() throws Exception {
		Backend.User sharing = Session.login("13830000101", "找朋友");
		Backend.User stranger = Session.login("13830000102", "找人");
		Backend.User me = Session.login("13830000103", "Me");
		befriend(me, sharing);
		Backend.Care car = MyDevicesActivityTest.care(me, "找车", "CAR", "SN103000001");
		// The agreed share from this friend is why the friend's row hides the button below.
		Session.agreedShare("s103", sharing, me, "");

		// "找" matches the car 找车, the friend 找朋友 and the stranger 找人, listed in that order.
		SouAddFriendLocation screen = search("找", 3);
		assertEquals("找车", ((TextView) row(screen, 0).findViewById(R.id.textView_phone)).getText().toString());
		assertEquals(View.GONE, button(row(screen, 0)).getVisibility());
		assertEquals("找朋友", ((TextView) row(screen, 1).findViewById(R.id.textView_phone)).getText().toString());
		assertEquals(View.GONE, button(row(screen, 1)).getVisibility());
		assertEquals("加好友", button(row(screen, 2)).getText().toString());

		row(screen, 0).findViewById(R.id.ll_search).performClick();
		// getNextStartedActivity consumes the intent, so each later tap is read fresh.
		Intent carMap = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyCareLocationSouActivity.class.getName(), carMap.getComponent().getClassName());
		assertEquals(car.cid, carMap.getStringExtra("cid"));
		assertTrue(carMap.getBooleanExtra("flagClick", false));

		row(screen, 1).findViewById(R.id.ll_search).performClick();
		Intent friendMap = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyFriendLocationSouActivity.class.getName(), friendMap.getComponent().getClassName());
		// The friend map receives the uid under the extra "Fid", while the profile below receives
		// it under "fid".
		assertEquals(sharing.uid, friendMap.getStringExtra("Fid"));

		row(screen, 2).findViewById(R.id.ll_search).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyFriendInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals(stranger.uid, profile.getStringExtra("fid"));
	}

	@Test
	public void rowReusedForStrangerShowsItsButton() throws Exception {
		Session.login("13830000191", "换人");
		Backend.User me = Session.login("13830000192", "Me");
		MyDevicesActivityTest.care(me, "换车", "CAR", "SN103000191");

		SouAddFriendLocation screen = search("换", 2);
		View carRow = row(screen, 0);
		assertEquals(View.GONE, button(carRow).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.listView_search);
		// Rebinds the car's view to the stranger's row, so the adapter must make the hidden button
		// visible again.
		View reused = list.getAdapter().getView(1, carRow, list); // the car's row scrolled off, bound to the stranger
		assertEquals(View.VISIBLE, button(reused).getVisibility());
		assertEquals("加好友", button(reused).getText().toString());
	}

	@Test
	public void asksFriendForPositionAndAddsStranger() throws Exception {
		final Backend backend = Session.backend();
		final Backend.User friend = Session.login("13830000104", "问朋友");
		final Backend.User stranger = Session.login("13830000105", "问人");
		final Backend.User me = Session.login("13830000106", "Me");
		befriend(me, friend);

		SouAddFriendLocation screen = search("问", 2);
		View friendRow = row(screen, 0);
		assertEquals("请求位置", button(friendRow).getText().toString());
		button(friendRow).performClick();
		// A friend without an agreed share gets a position request, confirmed by this toast.
		waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.shares.values().stream().anyMatch(s -> s.fromUid.equals(friend.uid) && s.toUid.equals(me.uid) && s.state.equals("WAITING")));

		View strangerRow = row(screen, 1);
		button(strangerRow).performClick();
		// The label changes to 等待同意 at once; the backend note is awaited after.
		assertEquals("等待同意", button(strangerRow).getText().toString());
		waitFor(() -> me.friendNotes.containsKey(stranger.uid));
	}

	@Test
	public void addingAFriendNeedsABoundPhone() throws Exception {
		Backend.User stranger = Session.login("13830000107", "绑人");
		Backend.User me = Session.login("13830000108", "Me");
		// Sets the stored phone to the string "null". The add tap then shows a dialog instead of
		// sending a request.
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).putData("phone", "null");

		SouAddFriendLocation screen = search("绑", 1);
		button(row(screen, 0)).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Runs 500 ms of queued work so that any request would already have reached the backend.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(me.friendNotes.containsKey(stranger.uid));
	}

	@Test
	public void emptyQueryShowsLastVisitedFirst() throws Exception {
		Backend.User me = Session.login("13830000109", "Me");
		SoueightActivityTest.care(me, "c13830000109", "最近车", "CAR", "D13830000109");
		SoueightActivityTest.point("D13830000109", 31.2, 121.5, ""); // far from the phone's own marker
		// Opening the car's location screen records it as the last visited item.
		MyCareLocationSouActivityTest.open("最近车");

		// Nothing is typed, so the list shows the last visited item first.
		SouAddFriendLocation screen = Robolectric.buildActivity(SouAddFriendLocation.class, new Intent()).setup().get();
		assertEquals("最近车", ((TextView) row(screen, 0).findViewById(R.id.textView_phone)).getText().toString());
		row(screen, 0).findViewById(R.id.ll_search).performClick();
		Intent carMap = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyCareLocationSouActivity.class.getName(), carMap.getComponent().getClassName());
		assertEquals("c13830000109", carMap.getStringExtra("cid"));
	}
}
