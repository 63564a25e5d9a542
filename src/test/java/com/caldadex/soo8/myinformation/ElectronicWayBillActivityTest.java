/*
 * Tests a car's electronic way bill, reached from the car's map screen. openBill opens that map,
 * presses its way bill button, and returns the bill screen it starts; save presses the right-hand
 * text button and waits for the bill screen to finish. The first test starts a transport with an
 * escort, goods, tonnage and a destination, then reopens the bill to mark arrival. The second
 * checks the escort choices for a car shared with the driver, and the third starts a transport and
 * then stops it. Results are read from the last record in the backend's bills list.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.selectcity.SortListViewAvtivity;

import backend.Backend;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A car's electronic way bill: starting a transport, then its arrival; stopping one. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ElectronicWayBillActivityTest {

	/** The car's map screen, its way bill button, and the bill screen it opens. */
	static ElectronicWayBillActivity openBill(String car) throws Exception {
		MyCareLocationSouActivity map = MyCareLocationSouActivityTest.open(car);
		map.findViewById(R.id.imageView_electronicwaybill).performClick();
		// Waits for the button's start to be recorded before next takes it.
		loopUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
		return next(map, ElectronicWayBillActivity.class);
	}

	static void save(final ElectronicWayBillActivity bill) throws Exception {
		bill.findViewById(R.id.textView_right).performClick();
		// A finished bill screen means the save went through and the screen closed itself.
		loopUntil(bill::isFinishing);
	}

	@Test
	public void startsTransportWithEscortThenArrives() throws Exception {
		Backend.User ann = Session.login("13830000121", "押运员");
		Backend.User me = Session.login("13830000122", "司机");
		Backend.Care truck = care(me, "c13830000122", "货车", "CAR", "D13830000122");
		truck.licensePlateNumber = "京C30122";
		point(truck.coding, 31.2, 121.5, ""); // far from the phone's own marker
		// An agreed share with Ann for the truck's device; she then appears in the escort list.
		Session.agreedShare("s13830000122", me, ann, truck.coding);

		ElectronicWayBillActivity bill = openBill("货车");
		assertEquals("京C30122", text(bill, R.id.tv_carnumber));
		assertEquals("司机", text(bill, R.id.tv_driver));
		Spinner escorts = (Spinner) bill.findViewById(R.id.tv_supercargo);
		// Two escort choices; index 1 is the one saved below as Ann's escortid.
		assertEquals(2, escorts.getAdapter().getCount());
		escorts.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the spinner reports its selection on layout
		((EditText) bill.findViewById(R.id.tv_media)).setText("煤");
		((EditText) bill.findViewById(R.id.tv_tonnage)).setText("20");
		bill.findViewById(R.id.tv_address).performClick();
		// The destination picker starts for a result and the started activity is also queued, so
		// the second call discards that duplicate entry.
		Intent picker = shadowOf(bill).getNextStartedActivityForResult().intent;
		shadowOf(bill).getNextStartedActivity(); // the same start, off the list of started activities
		assertEquals(SortListViewAvtivity.class.getName(), picker.getComponent().getClassName());
		// Request code 1002 with the chosen place under the "intent" extra.
		shadowOf(bill).receiveResult(picker, 1002, new Intent().putExtra("intent", "浙江 杭州")); // what the city list answers in way bill mode
		save(bill);

		assertEquals("开始运送", ShadowToast.getTextOfLatestToast());
		// The newest bill is the last entry.
		JsonObject open = Session.backend().bills.get(Session.backend().bills.size() - 1);
		assertEquals(truck.cid, open.get("carid").getAsString());
		assertEquals(me.uid, open.get("driverid").getAsString());
		assertEquals(ann.uid, open.get("escortid").getAsString());
		assertEquals("煤", open.get("goods").getAsString());
		assertEquals("20", open.get("tons").getAsString());
		assertEquals("浙江 杭州", open.get("planaddr").getAsString());
		assertEquals("特别小心", open.get("remark").getAsString());

		bill = openBill("货车"); // the open bill: arrival mode, its goods shown
		assertEquals("煤", text(bill, R.id.tv_media));
		save(bill);
		// Read from the object fetched after the first save, so this passes only if the backend
		// updates that same record in place.
		assertEquals("ARRIVED", open.get("state").getAsString());
	}

	@Test
	public void driverOfSharedCarIsLeftOutOfEscorts() throws Exception {
		Backend.User owner = Session.login("13830000124", "车主");
		Backend.User me = Session.login("13830000125", "司机");
		Backend.Care truck = care(owner, "c13830000124", "借车", "CAR", "D13830000124");
		truck.licensePlateNumber = "京C30124";
		point(truck.coding, 31.2, 121.5, ""); // far from the phone's own marker
		Session.agreedShare("s13830000124", owner, me, truck.coding);

		ElectronicWayBillActivity bill = openBill("借车");
		assertEquals("司机", text(bill, R.id.tv_driver));
		Spinner escorts = (Spinner) bill.findViewById(R.id.tv_supercargo);
		assertEquals(1, escorts.getAdapter().getCount());
		// Only the car's owner is offered; the driver using the shared car is not.
		assertEquals("车主", escorts.getAdapter().getItem(0));
	}

	@Test
	public void stopsTransport() throws Exception {
		Backend.User me = Session.login("13830000123", "司机");
		Backend.Care truck = care(me, "c13830000123", "停车", "CAR", "D13830000123");
		truck.licensePlateNumber = "京C30123";
		point(truck.coding, 31.2, 121.5, ""); // far from the phone's own marker
		save(openBill("停车"));
		JsonObject bill = Session.backend().bills.get(Session.backend().bills.size() - 1);
		// Saving with no fields filled still opens a bill in state "OPEN".
		assertEquals("OPEN", bill.get("state").getAsString());

		ElectronicWayBillActivity screen = openBill("停车");
		screen.findViewById(R.id.iv_open_stop).performClick();
		// Tapping the stop switch turns the address label into the stop place label.
		assertEquals("停运地", text(screen, R.id.tv_address_));
		save(screen);
		assertEquals("STOPPED", bill.get("state").getAsString());
		// The toast text contains "终止".
		assertTrue(ShadowToast.getTextOfLatestToast().contains("终止"));
	}
}
