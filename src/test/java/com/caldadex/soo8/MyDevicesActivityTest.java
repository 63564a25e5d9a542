/*
 * Tests the device list screen against devices put straight into Backend.cares. Row 0 is a header,
 * with the device count and a button that opens the scanner, and each device follows as its own
 * row. The tests tap the parts of each row and check the intent each tap starts and its extras. A
 * long press, a popup button and a confirm dialog delete a device. The helpers are public static
 * and are reused by other screens' tests.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caldadex.soo8.myinformation.MyCareInformation;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.zxing.activity.CaptureActivity;
import com.qqzm.ipcui.SplashScreen;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;


/** The list of my devices; opening, sharing and deleting one. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyDevicesActivityTest {

	/** A device of the user as activation leaves it on the server. */
	public static Backend.Care care(Backend.User owner, String name, String genre, String coding) throws Exception {
		Backend.Care c = new Backend.Care();
		// The cid is derived from the coding, so two devices with the same coding share one cid
		// and the second put replaces the first.
		c.cid = "c" + coding;
		c.ownerUid = owner.uid;
		c.careName = name;
		c.genre = genre;
		c.coding = coding;
		// A CAR's plate is "京A" plus the coding's last four characters, so "SN81000001" gives
		// "京A0001"; a coding shorter than four characters would throw
		// StringIndexOutOfBoundsException. Other genres get "".
		c.licensePlateNumber = genre.equals("CAR") ? "京A" + coding.substring(coding.length() - 4) : "";
		c.creationtime = "2024-01-01 00:00:00";
		Session.backend().cares.put(c.cid, c);
		return c;
	}

	public static MyDevicesActivity open(int rows) throws InterruptedException {
		MyDevicesActivity screen = Robolectric.buildActivity(MyDevicesActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// The expected count includes the header row, so two devices mean rows == 3.
		waitFor(() -> list.getAdapter().getCount() == rows);
		return screen;
	}

	public static View row(MyDevicesActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The row is inflated fresh on each call, so it reflects the adapter's data at that
		// moment; a view taken before a delete would still show the old data.
		return list.getAdapter().getView(position, null, list);
	}

	public static Intent next(MyDevicesActivity screen) {
		// Each call consumes one intent, so the tests call it once per click, in click order.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listsDevicesAndOpensThem() throws Exception {
		Backend.User me = Session.login("13830000081", "Me");
		Backend.Care car = care(me, "小车", "CAR", "SN81000001");
		Backend.Care cam = care(me, "看家", "MATERIAL", "SN81000002");
		MyDevicesActivity screen = open(3);

		// The header's tv_quantity shows the number of devices, here 2.
		assertEquals("2", text(row(screen, 0), R.id.tv_quantity));
		assertEquals("小车", text(row(screen, 1), R.id.name));
		assertEquals("Me", text(row(screen, 1), R.id.message));
		// The button label depends on the genre: 位置开关 for CAR and 分享 for MATERIAL.
		assertEquals("位置开关", text(row(screen, 1), R.id.bAddressSwitch));
		assertEquals("看家", text(row(screen, 2), R.id.name));
		assertEquals("分享", text(row(screen, 2), R.id.bAddressSwitch));

		row(screen, 0).findViewById(R.id.bAddressSwitch).performClick();
		assertEquals(CaptureActivity.class.getName(), next(screen).getComponent().getClassName());

		row(screen, 1).findViewById(R.id.list_item_layout).performClick();
		Intent location = next(screen);
		assertEquals(MyCareLocationSouActivity.class.getName(), location.getComponent().getClassName());
		assertEquals(car.cid, location.getStringExtra("cid"));
		// The CAR_PERSON extra carries the device's genre.
		assertEquals("CAR", location.getStringExtra("CAR_PERSON"));
		assertEquals("SN81000001", location.getStringExtra("deviceid"));
		assertTrue(location.getBooleanExtra("flagClick", false));

		row(screen, 1).findViewById(R.id.avatar).performClick();
		Intent details = next(screen);
		assertEquals(MyCareInformation.class.getName(), details.getComponent().getClassName());
		// The plate "京A0001" comes from coding "SN81000001" through care().
		assertEquals("京A0001", details.getStringExtra("licensePlateNumber"));

		row(screen, 2).findViewById(R.id.list_item_layout).performClick();
		Intent camera = next(screen);
		// A MATERIAL device opens SplashScreen, with its coding passed as ID.
		assertEquals(SplashScreen.class.getName(), camera.getComponent().getClassName());
		assertEquals(cam.coding, camera.getStringExtra("ID"));

		row(screen, 2).findViewById(R.id.bAddressSwitch).performClick();
		Intent share = next(screen);
		assertEquals(SAddressOffActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("EQUIPMENT", share.getStringExtra("type"));
		assertEquals(cam.cid, share.getStringExtra("cid"));
		assertEquals(cam.coding, share.getStringExtra("deviceid"));
		assertTrue(share.getBooleanExtra("flag_share", false));
	}

	@Test
	public void longPressDeletesDeviceAfterConfirming() throws Exception {
		Backend.User me = Session.login("13830000082", "Me");
		Backend.Care car = care(me, "旧车", "CAR", "SN82000001");
		care(me, "新车", "CAR", "SN82000002");
		final MyDevicesActivity screen = open(3);

		// The long press shows a popup window, its close_project button opens a confirm dialog,
		// and ok in that dialog deletes the device.
		row(screen, 1).findViewById(R.id.list_item_layout).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.close_project).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// The count drops from 3 to 2, leaving the header and the remaining car.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(Session.backend().cares.containsKey(car.cid));
		assertTrue(MyDevicesActivity.flag_deleteCareCar);
		assertEquals("新车", text(row(screen, 1), R.id.name));
		// The header count follows the deletion, from "2" to "1".
		assertEquals("1", text(row(screen, 0), R.id.tv_quantity));
	}
}
