/*
 * Tests the screen that switches my position, or one device, on and off for each friend, opened
 * with the extras its callers put. button reads a row's textView_addOr label, and toggle taps that
 * label and confirms tv_ok in the dialog it opens. shared checks the Backend for an AGREED share
 * from one user to another: a position share has deviceid "" and a device share has the device's
 * coding. With flag_share false the screen is titled 位置开关 with 已关闭 and 已开启 labels; with true it is
 * titled 分享 with a 未分享 label and a search box that filters friends by name.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.myinformation.MyFriendInformation;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;


/** Switching my position (or a device's) on and off for each friend. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SAddressOffActivityTest {

	static String button(ListView list, int position) {
		// The row is inflated fresh on each call, so polling on it sees the label change once the
		// adapter's data changes.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_addOr)).getText().toString();
	}

	/** Taps a row's switch and confirms in the dialog it opens. */
	static void toggle(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.textView_addOr).performClick();
		// getLatestDialog returns the most recently shown dialog, so this confirms the one the
		// click just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	static boolean shared(Backend b, Backend.User from, Backend.User to, String device) {
		// All four fields must match, so a share in another state, or of another device, does not
		// count.
		return b.shares.values().stream().anyMatch(s -> s.fromUid.equals(from.uid) && s.toUid.equals(to.uid) && s.deviceid.equals(device) && s.state.equals("AGREED"));
	}

	@Test
	public void switchesMyPositionOnAndOffForAFriend() throws Exception {
		final Backend backend = Session.backend();
		final Backend.User ann = Session.login("13830000091", "Ann");
		final Backend.User me = Session.login("13830000092", "Me");
		// befriend writes the friendship straight into the Backend, both ways, so the screen's
		// list has one row.
		befriend(me, ann);

		// the extras the 位信 screen's own row puts (AddressMessageAdapter.openselectPop, position 0)
		Intent intent = new Intent().putExtra("type", "MOBILE").putExtra("genre", "friends").putExtra("flag_share", false)
				.putExtra("cid", me.uid).putExtra("deviceid", me.uid);
		SAddressOffActivity screen = Robolectric.buildActivity(SAddressOffActivity.class, intent).setup().get();
		assertEquals("位置开关", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("已关闭", button(list, 0));

		toggle(list, 0);
		waitFor(() -> "已开启".equals(button(list, 0)));
		// My position share has deviceid "".
		assertTrue(shared(backend, me, ann, ""));

		toggle(list, 0);
		waitFor(() -> "已关闭".equals(button(list, 0)));
		// Turning the switch off leaves no AGREED share from me to Ann.
		assertFalse(shared(backend, me, ann, ""));
	}

	@Test
	public void sharesDeviceWithFilteredFriendAndOpensHim() throws Exception {
		final Backend backend = Session.backend();
		Backend.User bob = Session.login("13830000093", "Bob");
		Backend.User bea = Session.login("13830000094", "Bea");
		final Backend.User me = Session.login("13830000095", "Me");
		befriend(me, bob);
		befriend(me, bea);
		Backend.Care cam = MyDevicesActivityTest.care(me, "看家", "MATERIAL", "SN95000001");

		Intent intent = new Intent().putExtra("type", "EQUIPMENT").putExtra("genre", "care").putExtra("flag_share", true)
				.putExtra("cid", cam.cid).putExtra("deviceid", cam.coding);
		SAddressOffActivity screen = Robolectric.buildActivity(SAddressOffActivity.class, intent).setup().get();
		assertEquals("分享", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.listView_friend);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("未分享", button(list, 1));

		((EditText) screen.findViewById(R.id.editText_weichatNumber)).setText("Bea");
		// The filter takes effect without looper time: "Bea" leaves one row, and Bea is at
		// position 0.
		assertEquals(1, list.getAdapter().getCount());
		toggle(list, 0);
		waitFor(() -> shared(backend, me, bea, cam.coding));
		// Only the filtered friend gets the share, so Bob still has none.
		assertFalse(shared(backend, me, bob, cam.coding));

		waitFor(() -> list.getAdapter().getCount() == 2);// the list shown again whole after the share
		// In the whole list Bea is at position 1; a null view is enough for the list's item
		// listener here.
		list.performItemClick(null, 1, 1);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyFriendInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals(bea.uid, profile.getStringExtra("fid"));
	}
}
