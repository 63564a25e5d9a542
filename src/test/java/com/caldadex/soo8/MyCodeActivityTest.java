/*
 * Tests the QR card from end to end, across two sessions in one test. As Bob, it opens the profile
 * screen once Bob's region has loaded, opens the card from it, checks the name, region and gender
 * icon, and writes the card's code bitmap to a temporary PNG. As Ann, it sets the system property
 * soo8.camera.frame to that file's path before opening the scan screen from the add-friend hub.
 * The scan screen is expected to finish at once and start Bob's profile. Between tests the
 * property is cleared.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.myinformation.MyInformation;
import com.caldadex.soo8.zxing.activity.CaptureActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/** My QR card, and a friend scanning it from the add-friend screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyCodeActivityTest {

	/**
	 * Takes the next started intent off the activity's queue, so each started activity can be read
	 * only once; the test fails here rather than later with a null intent.
	 */
	static Intent next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent != null);
		return intent;
	}

	@After
	public void noFrame() {
		// System properties last for the whole test JVM, so a path left here would reach later
		// tests.
		System.clearProperty("soo8.camera.frame");
	}

	@Test
	public void cardScannedByAnotherUserOpensOwnersProfile() throws Exception {
		Backend.User bob = Session.login("13830000041", "Bob");
		// Region and gender are set directly on the Backend's user before the profile screen loads
		// them; the waitFor below confirms the load.
		bob.region = "杭州";
		bob.gender = "MAN";
		MyInformation info = Robolectric.buildActivity(MyInformation.class, new Intent()).setup().get();
		final TextView region = (TextView) info.findViewById(R.id.textView_address);
		waitFor(() -> "杭州".equals(region.getText().toString()));
		info.findViewById(R.id.rl_qrCode).performClick();
		MyCodeActivity card = Robolectric.buildActivity(MyCodeActivity.class, next(info)).setup().get();
		assertEquals("Bob", ((TextView) card.findViewById(R.id.tv_nick_name)).getText().toString());
		assertEquals("杭州", ((TextView) card.findViewById(R.id.tv_address)).getText().toString());
		// The Backend gender "MAN" is expected to show the ic_male drawable.
		assertEquals(R.drawable.ic_male, shadowOf(((ImageView) card.findViewById(R.id.iv_gender)).getDrawable()).getCreatedFromResId());
		Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_my_code)).getDrawable()).getBitmap();
		File frame = File.createTempFile("card", ".png");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			// PNG is lossless, so the saved frame holds the code exactly as the card drew it.
			code.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Logging in as Ann replaces the app's session, so the hub shows Ann's nickname in
		// tv_code.
		Session.login("13830000042", "Ann");
		System.setProperty("soo8.camera.frame", frame.getPath());
		AddNewFriends hub = Robolectric.buildActivity(AddNewFriends.class, new Intent()).setup().get();
		assertEquals("Ann", ((TextView) hub.findViewById(R.id.tv_code)).getText().toString());
		hub.findViewById(R.id.rl_scan).performClick();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, next(hub)).setup().get();
		// The scan screen has already finished by the end of setup(), before any click.
		assertTrue(scan.isFinishing());
		Intent profile = next(scan);
		assertEquals(MyFriendInformation.class.getName(), profile.getComponent().getClassName());
		MyFriendInformation screen = Robolectric.buildActivity(MyFriendInformation.class, profile).setup().get();
		final TextView name = (TextView) screen.findViewById(R.id.textView_nickname_);
		waitFor(() -> "Bob".equals(name.getText().toString()));
	}
}
