/*
 * Tests the 位信 screen for a freshly logged-in user. Row 0 is my own row: tapping it opens my
 * position with my uid and phone, and its switch button opens the position switch screen in MOBILE
 * mode with flag_share false. Row 1 opens my devices. Rows are inflated fresh from the adapter and
 * tapped through the list's item listener.
 */
package com.caldadex.soo8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.myinformation.MyselfLocationSouActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The 位信 screen's own rows (its conversation rows are SAddressMessageActivityTest's): me, and my devices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SAddressMessageRowsTest {

	@Test
	public void myRowOpensMyPositionAndItsSwitchAndDevicesRowOpensDevices() throws Exception {
		Backend.User me = Session.login("13830000151", "Me");
		SAddressMessageActivity screen = Robolectric.buildActivity(SAddressMessageActivity.class, new Intent()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("Me", ((TextView) mine.findViewById(R.id.textView_me)).getText().toString());

		list.performItemClick(mine, 0, 0);
		Intent position = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyselfLocationSouActivity.class.getName(), position.getComponent().getClassName());
		assertEquals(me.uid, position.getStringExtra("Fid"));
		// The phone extra is the number the account was registered with.
		assertEquals("13830000151", position.getStringExtra("phone"));

		mine.findViewById(R.id.bAddressSwitch).performClick();
		Intent sw = shadowOf(screen).getNextStartedActivity();
		assertEquals(SAddressOffActivity.class.getName(), sw.getComponent().getClassName());
		assertEquals("MOBILE", sw.getStringExtra("type"));
		assertEquals(me.uid, sw.getStringExtra("cid"));
		// The default passed here is true, so the assertion passes only if the screen put false
		// explicitly.
		assertFalse(sw.getBooleanExtra("flag_share", true));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(MyDevicesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
