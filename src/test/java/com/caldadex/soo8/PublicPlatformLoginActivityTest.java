/*
 * Tests the public-platform login screen, opened from the 我 screen's offline_map_layoutnew row.
 * open registers a fleet account that owns one CAR, whose cid and coding are the same string, and
 * then logs the app in as me. Logging in there with the fleet's phone and the password
 * Session.login registers is expected to add an AGREED share of that car to me and start the main
 * screen in a new task. A wrong password shows a toast and adds no share.
 */
package com.caldadex.soo8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Public-platform login from the "me" screen: another account's cars are shared with me. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublicPlatformLoginActivityTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Session.backend();
	}

	/** A fleet account owning one car, then the app logged in as me, on the public-platform login screen. */
	private PublicPlatformLoginActivity open(String fleetPhone, String myPhone, String coding) throws Exception {
		Backend.Care car = new Backend.Care();
		car.cid = coding;
		// Session.login registers the fleet phone with password "000000", which is what the first
		// test enters; the later login of myPhone leaves the app as me.
		car.ownerUid = Session.login(fleetPhone, "fleet").uid;
		car.genre = "CAR";
		car.coding = coding;
		backend.cares.put(car.cid, car);
		Session.login(myPhone, "me");
		SouMeActivity souMe = Robolectric.buildActivity(SouMeActivity.class).setup().get();
		souMe.findViewById(R.id.offline_map_layoutnew).performClick();
		return Robolectric.buildActivity(PublicPlatformLoginActivity.class, shadowOf(souMe).getNextStartedActivity()).setup().get();
	}

	@Test
	public void platformAccountSharesItsCarsAndOpensMainScreen() throws Exception {
		final PublicPlatformLoginActivity p = open("13810000901", "13810000902", "CAR13810000901");
		((EditText) p.findViewById(R.id.et_num)).setText("13810000901");
		((EditText) p.findViewById(R.id.et_mima)).setText("000000");
		p.findViewById(R.id.bt_confirm).performClick();
		// idleUntil does not fail on timeout, so a missing started activity shows up in the next
		// line's assertion.
		Session.idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);

		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(SoueightActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		boolean shared = false;
		for (Backend.Share sh : backend.shares.values()) {
			// The OR over all shares passes when any one share is of this car, to me, and agreed.
			shared |= sh.deviceid.equals("CAR13810000901") && sh.toUid.equals(backend.byPhone("13810000902").uid) && sh.state.equals("AGREED");
		}
		assertTrue(shared);
	}

	@Test
	public void wrongPlatformPasswordIsRefused() throws Exception {
		PublicPlatformLoginActivity p = open("13810000903", "13810000904", "CAR13810000903");
		((EditText) p.findViewById(R.id.et_num)).setText("13810000903");
		((EditText) p.findViewById(R.id.et_mima)).setText("111111");
		p.findViewById(R.id.bt_confirm).performClick();
		Session.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("登陆失败-账号或密码错误", ShadowToast.getTextOfLatestToast());
		// The refused login must leave no share of the fleet's car in any state.
		assertEquals(0, backend.shares.values().stream().filter(sh -> sh.deviceid.equals("CAR13810000903")).count());
	}
}
