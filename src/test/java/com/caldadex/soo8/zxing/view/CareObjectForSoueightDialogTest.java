/*
 * Builds a group of three in which two members stand 0.0001 degrees apart in each coordinate,
 * roughly fifteen metres. The test opens ChatGroupAddressActivity for the group, waits for at
 * least two markers and taps Ann's marker. The tap must show a CareObjectForSoueightDialog whose
 * gallery holds both nearby members, and clicking Bob's item must start
 * MyFriendLocationSouActivity with Bob's uid as Fid.
 */
package com.caldadex.soo8.zxing.view;

import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.group;
import static com.caldadex.soo8.Session.userAt;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.map;
import static com.caldadex.soo8.SoueightActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.chatgroup.ChatGroupAddressActivity;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;

import com.amap.api.maps.model.Marker;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Members standing close together on the group map: a gallery of them, each opening its position. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CareObjectForSoueightDialogTest {

	@Test
	public void tapOnCrowdedMarkerListsTheCrowdAndOpensOne() throws Exception {
		Backend.User ann = Session.login("13830000131", "Ann");
		Backend.User bob = Session.login("13830000132", "Bob");
		Backend.User me = Session.login("13830000133", "Me");
		group("g133", "Walkers", me, ann, bob);
		userAt(ann, 30.1, 120.1);
		userAt(bob, 30.1001, 120.1001);

		// The screen reads the group's id, name and portrait url from these extras.
		Intent intent = new Intent().putExtra("groupId", "g133").putExtra("groupName", "Walkers").putExtra("groupPortraitUrl", "");
		final ChatGroupAddressActivity screen = Robolectric.buildActivity(ChatGroupAddressActivity.class, intent).setup().get();
		// Markers appear only after the positions load, so the test waits for both members'
		// markers before looking for Ann's.
		loopUntil(() -> map(screen).getMapScreenMarkers().size() >= 2);
		for (Marker m : map(screen).getMapScreenMarkers()) {
			// Each marker carries a MainCareInformation as its object; only the marker with Ann's
			// phone is tapped.
			if (ann.phone.equals(((MainCareInformation) m.getObject()).getPhone())) tap(screen, m);
		}

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CareObjectForSoueightDialog);
		Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		String first = ((TextView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.textView_message)).getText().toString();
		String second = ((TextView) gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.textView_message)).getText().toString();
		// The gallery's order is not fixed, so the two names are sorted through a TreeSet before
		// the comparison.
		assertEquals("[Ann, Bob]", new java.util.TreeSet<String>(java.util.Arrays.asList(first, second)).toString());

		// Bob's index comes from the order actually shown, and the same index is passed as the
		// item id.
		int bobAt = "Bob".equals(second) ? 1 : 0;
		gallery.performItemClick(null, bobAt, bobAt);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyFriendLocationSouActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(bob.uid, opened.getStringExtra("Fid"));
	}
}
