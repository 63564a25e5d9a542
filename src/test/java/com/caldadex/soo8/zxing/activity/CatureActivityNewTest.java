/*
 * Tests the device activation screen that the scanner opens. scan renders a QR code into a PNG,
 * points the camera at it through the soo8.camera.frame property, lets CaptureActivity finish and
 * opens CatureActivityNew with the intent it started. Tests then choose a type and press activate.
 * They check the toast, Constants.flag_openActivity and the Care records the backend holds for the
 * user. The frame property is cleared after each test.
 */
package com.caldadex.soo8.zxing.activity;

import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.utils.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Adding a device by scanning its code and choosing its type. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CatureActivityNewTest {

	/** Points the camera at a QR code of the text, then opens the scanner as the device list does (no extras). */
	static CatureActivityNew scan(String text) throws Exception {
		return scan(text, 200);
	}

	/** The same with the code in the middle of a frame of size pixels square, its surroundings a light, grainy photo. */
	static CatureActivityNew scan(String text, int size) throws Exception {
		// The code is always drawn at 200 by 200; a frame smaller than that crops it.
		BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// Seed 1 gives the same grain on every run.
		java.util.Random photo = new java.util.Random(1);
		int[] pixels = new int[size * size];
		for (int i = 0; i < pixels.length; i++) {
			// The offset centres the code: size 1200 gives (1200-200)/2 = 500, so code pixels fill
			// columns and rows 500 to 699; size 200 gives 0, with no surroundings.
			int x = i % size - (size - 200) / 2, y = i / size - (size - 200) / 2;
			// Each surrounding channel takes a random value from 200 to 219, a light grey grain.
			pixels[i] = x < 0 || y < 0 || x >= 200 || y >= 200 ? Color.rgb(200 + photo.nextInt(20), 200 + photo.nextInt(20), 200 + photo.nextInt(20))
					: m.get(x, y) ? Color.BLACK : Color.WHITE;
		}
		File frame = File.createTempFile("device", ".png");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("soo8.camera.frame", frame.getPath());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
		// The scanner must have decoded the frame and finished already during setup.
		assertTrue(camera.isFinishing());
		// The intent the scanner started carries the result into the activation screen.
		return Robolectric.buildActivity(CatureActivityNew.class, shadowOf(camera).getNextStartedActivity()).setup().get();
	}

	@After
	public void noFrame() {
		System.clearProperty("soo8.camera.frame");
	}

	@Test
	public void scannedCodeIsActivatedAsCar() throws Exception {
		Backend.User me = Session.login("13830000051", "Me");
		// Cleared first, so the assert below shows that activation set it.
		Constants.flag_openActivity = false;
		final CatureActivityNew screen = scan("SN-51-0001");
		assertEquals("SN-51-0001", ((TextView) screen.findViewById(R.id.et_num)).getText().toString());

		// Chooses the car type, which is stored as genre "CAR".
		screen.findViewById(R.id.iv_car).performClick();
		screen.findViewById(R.id.bt_jihuo).performClick();
		waitFor(screen::isFinishing);
		assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Constants.flag_openActivity);
		// Takes the first Care owned by this user; get fails the test if there is none.
		Backend.Care care = Session.backend().cares.values().stream().filter(c -> c.ownerUid.equals(me.uid)).findFirst().get();
		assertEquals("SN-51-0001", care.coding);
		assertEquals("CAR", care.genre);
	}

	@Test
	public void codeFromAFullSizePhotoFitsTheIntent() throws Exception {
		CatureActivityNew screen = scan("SN-53-0001", 1200);

		assertEquals("SN-53-0001", ((TextView) screen.findViewById(R.id.et_num)).getText().toString());
		// Even from a 1200-pixel frame, the bitmap extra must stay under 1 MiB.
		assertTrue(screen.getIntent().getByteArrayExtra("bitmap").length < 1024 * 1024);// Binder's transaction limit
	}

	@Test
	public void activationNeedsAChosenType() throws Exception {
		Backend.User me = Session.login("13830000052", "Me");
		CatureActivityNew screen = scan("SN-52-0001");

		screen.findViewById(R.id.bt_jihuo).performClick();
		assertEquals("请选择要开通的类型", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.iv_smart).performClick();
		screen.findViewById(R.id.iv_smart).performClick(); // chosen, then unchosen
		screen.findViewById(R.id.bt_jihuo).performClick();
		assertEquals("请选择要开通的类型", ShadowToast.getTextOfLatestToast());
		// Runs the main looper on for 500 ms, so a delayed finish would show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(screen.isFinishing());
		// No Care may exist for this user after the refused activations.
		assertFalse(Session.backend().cares.values().stream().anyMatch(c -> c.ownerUid.equals(me.uid)));
	}
}
