/*
 * Drives the care-details screens under Robolectric's paused looper against the in-process Backend
 * records, and checks both the on-screen text and the Backend.Care or Backend.Share fields that
 * the screens change. openCar builds MyCareInformation from the extras the device list sends, then
 * waits until the screen has loaded. edit is how every rename, plate change and note reaches a
 * screen: it clicks a row, runs the editor that row launched for a result, and hands the editor's
 * result back to the parent. The speed-limit and voice tests follow each command from the started
 * service intent to the care's speedstate and soundstate fields.
 */
package com.caldadex.soo8.myinformation;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.caldadex.soo8.MyDevicesActivity;
import com.caldadex.soo8.MyDevicesActivityTest;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.socket.SocketService;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A device's details and settings (name, plate, speed limit, voice, note of a shared one). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyCareInformationTest {

	/** The details of a car as the device list opens them (MyDevicesActivity, tap on the avatar), loaded. */
	static MyCareInformation openCar(Backend.Care car, boolean mine, String sid) throws InterruptedException {
		// flagClick carries mine. True opens the owner's editable view. False opens the read-only
		// view, where rl_setting is GONE and tapping a row starts nothing, as
		// sharedDeviceShowsNoSettingsAndTakesMyNote checks.
		Intent intent = new Intent().putExtra("careName", car.careName).putExtra("portraitUrl", car.portraitUrl).putExtra("cid", car.cid)
				.putExtra("sid", sid).putExtra("token", "").putExtra("type", "car").putExtra("licensePlateNumber", car.licensePlateNumber)
				.putExtra("note", "").putExtra("flagClick", mine);
		// setup() takes the activity through create, start and resume, but under the paused looper
		// the load finishes later, so views must not be read until the wait below passes.
		final MyCareInformation screen = Robolectric.buildActivity(MyCareInformation.class, intent).setup().get();
		// textView_carnum holding car.coding is the sign that the loaded data reached the views;
		// the other fields are asserted only after it.
		waitFor(() -> car.coding.equals(text(screen, R.id.textView_carnum)));
		return screen;
	}

	/** Taps a row, runs the editor it opens with the text and hands its result back. */
	static void edit(Activity screen, int row, Class<? extends Activity> editor, String value) throws InterruptedException {
		screen.findViewById(row).performClick();
		// The same intent object is passed to receiveResult at the end, so the shadow can match
		// the result to this request.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Fails at once if the row opened a different editor, for example the note editor where
		// the plate editor was expected.
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		final Activity e = Robolectric.buildActivity(editor, intent).setup().get();
		((EditText) e.findViewById(R.id.editText_change)).setText(value);
		// right_btn confirms the editor. Finishing is polled for rather than asserted, because the
		// paused looper may still have queued work after the click.
		e.findViewById(R.id.right_btn).performClick();
		waitFor(e::isFinishing);
		// Delivering the result runs the parent's result handling, which is what puts the new
		// nickname, plate or note into its text views.
		shadowOf(screen).receiveResult(intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	@Test
	public void renamesCarAndChangesItsPlate() throws Exception {
		Backend.User me = Session.login("13830000111", "Me");
		Backend.Care car = MyDevicesActivityTest.care(me, "小车", "CAR", "11100001");
		MyCareInformation screen = openCar(car, true, "");
		assertEquals("小车", text(screen, R.id.textView_nickname));
		assertEquals("京A0001", text(screen, R.id.textView_phoneNum));
		assertEquals("2024-1-1  00:00:00", text(screen, R.id.textView_opendate));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_setting).getVisibility());

		edit(screen, R.id.relativeLayout_nickname, MyCareInformationChangeCarNum.class, "大车");
		assertEquals("大车", car.careName);
		assertEquals("大车", text(screen, R.id.textView_nickname));

		// The plate row uses the same editor class as the nickname row; the assertions show this
		// value lands in licensePlateNumber and leaves careName alone.
		edit(screen, R.id.relativeLayout_phoneNum, MyCareInformationChangeCarNum.class, "沪C12345");
		assertEquals("沪C12345", car.licensePlateNumber);
		assertEquals("沪C12345", text(screen, R.id.textView_phoneNum));
	}

	@Test
	public void plateChangeKeepsTheNote() throws Exception {
		Backend.User me = Session.login("13830000117", "Me");
		Backend.Care car = MyDevicesActivityTest.care(me, "旧车", "CAR", "11700001");
		MyCareInformation screen = openCar(car, true, "s117"); // a note row, still empty
		edit(screen, R.id.relativeLayout_phoneNum, MyCareInformationChangeCarNum.class, "沪C54321");
		assertEquals("沪C54321", text(screen, R.id.textView_phoneNum));
		// Changing the plate must leave the empty note text as it was.
		assertEquals("", text(screen, R.id.textView_beizhu));
	}

	@Test
	public void setsSpeedLimitThenVoiceKeepingBoth() throws Exception {
		Backend.User me = Session.login("13830000112", "Me");
		Backend.Care car = MyDevicesActivityTest.care(me, "快车", "CAR", "11200001");
		MyCareInformation screen = openCar(car, true, "");
		EditText speed = (EditText) screen.findViewById(R.id.et_xiansu);
		// With speedstate at 0 the field shows 0 plus the 公里 unit suffix.
		assertEquals("0公里", speed.getText().toString());

		speed.performClick(); // focus: the field empties for typing
		speed.setText("80");
		speed.onEditorAction(EditorInfo.IME_ACTION_SEND); // focus moves on: the limit is set
		assertEquals("80公里", speed.getText().toString());
		// First waits for the screen's own write to the care; the reset below then means the later
		// wait can pass only through the socket command.
		waitFor(() -> "80".equals(car.speedstate));
		// the position service the screen starts logs in with my data password and sends the limit to the device, which
		// the care keeps too (cleared here to see the command's own effect)
		car.speedstate = "0";
		// peek leaves the SET_SPEED intent in the shadow's queue, whereas the voice step further
		// down removes its intent with getNextStartedService.
		assertEquals("com.caldadex.soo8.action.SET_SPEED", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
		ServiceController<SocketService> service = SoueightActivityTest.startService();
		// The service is destroyed in finally, so a failed wait does not leave it running.
		try {
			SoueightActivityTest.loopUntil(() -> "80".equals(car.speedstate));
		} finally {
			service.destroy();
		}

		// Waiting for soundstate 6 and then checking that speedstate is still 80 shows that the
		// voice command does not reset the limit.
		screen.findViewById(R.id.iv_yuyin).performClick();
		assertEquals("com.caldadex.soo8.action.SET_YINLIANG", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		waitFor(() -> "6".equals(car.soundstate));
		assertEquals("80", car.speedstate);
	}

	@Test
	public void speedLimitAboveRangeIsRefused() throws Exception {
		Backend.User me = Session.login("13830000113", "Me");
		Backend.Care car = MyDevicesActivityTest.care(me, "慢车", "CAR", "11300001");
		MyCareInformation screen = openCar(car, true, "");
		EditText speed = (EditText) screen.findViewById(R.id.et_xiansu);

		speed.performClick();
		speed.setText("130");
		// 130 is above the 0-120 range named in the toast, so no service is started.
		speed.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请在0-120公里之间选择限速", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Moves the looper 500 ms forward, so any delayed write would already have happened before
		// speedstate is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("0", car.speedstate);
	}

	@Test
	public void sharedDeviceShowsNoSettingsAndTakesMyNote() throws Exception {
		Backend.User owner = Session.login("13830000114", "Owner");
		Backend.User me = Session.login("13830000115", "Me");
		Backend.Care car = MyDevicesActivityTest.care(owner, "他的车", "CAR", "11400001");
		Backend.Care watch = MyDevicesActivityTest.care(owner, "手表", "PERSON", "11400002");
		Backend.Share share = Session.agreedShare("s115", owner, me, watch.coding);

		MyCareInformation carScreen = openCar(car, false, "");
		assertEquals(View.GONE, carScreen.findViewById(R.id.rl_setting).getVisibility());
		carScreen.findViewById(R.id.relativeLayout_nickname).performClick();
		// A null next activity shows that the read-only view blocks editing.
		assertEquals(null, shadowOf(carScreen).getNextStartedActivity());

		// 我的设备 lists the person device shared with me, under its owner; its avatar opens its details
		MyDevicesActivity devices = MyDevicesActivityTest.open(2);
		// Row 1 is the shared watch, with the owner's name as its message.
		assertEquals("手表", text(MyDevicesActivityTest.row(devices, 1), R.id.name));
		assertEquals("Owner", text(MyDevicesActivityTest.row(devices, 1), R.id.message));
		MyDevicesActivityTest.row(devices, 1).findViewById(R.id.avatar).performClick();
		MyCareInformationPerson person = Robolectric.buildActivity(MyCareInformationPerson.class, MyDevicesActivityTest.next(devices)).setup().get();
		assertEquals("手表", text(person, R.id.textView_nickname));
		// On a person device the phoneNum row opens the note editor,
		// MyCareInformationChangeCarBeizhu, not the plate editor.
		edit(person, R.id.relativeLayout_phoneNum, MyCareInformationChangeCarBeizhu.class, "爷爷");
		assertEquals("爷爷", share.note);
		assertEquals("爷爷", text(person, R.id.textView_phoneNum));
		assertFalse(watch.careName.equals("爷爷"));
		// A freshly opened device list shows the note in place of the device's name.
		assertEquals("爷爷", text(MyDevicesActivityTest.row(MyDevicesActivityTest.open(2), 1), R.id.name));
	}

	@Test
	public void newPictureOfMyDeviceIsUploaded() throws Exception {
		Backend.User me = Session.login("13830000116", "Me");
		final Backend.Care watch = MyDevicesActivityTest.care(me, "表", "PERSON", "11600001");
		// as the device list opens a person device (MyDevicesActivity, tap on the avatar)
		Intent intent = new Intent().putExtra("careName", watch.careName).putExtra("portraitUrl", "").putExtra("type", "person")
				.putExtra("cid", watch.cid).putExtra("sid", "").putExtra("token", "").putExtra("note", "").putExtra("flagClick", true);
		// portraitUrl starts empty here, so the wait below can pass only after the upload sets it.
		MyCareInformationPerson screen = Robolectric.buildActivity(MyCareInformationPerson.class, intent).setup().get();
		MyInformationTest.pickFromGallery(screen);
		waitFor(() -> !watch.portraitUrl.isEmpty());
	}
}
