/*
 * Checks that the group map marks only members sharing their location and that its information
 * button opens the group chat. Four users join one group, one of them with locationState set to
 * "1", and three get positions. The screen starts straight from an intent carrying the group's id,
 * name and portrait, and its markers are read as phone and latitude pairs.
 */
package com.caldadex.soo8.chatgroup;

import static com.caldadex.easemob.chatuidemo.activity.GroupDetailsActivityTest.group;
import static com.caldadex.soo8.Session.userAt;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Only the members who share their location with the group are on its map (each friend his own marker); its chat opens from the map. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatGroupAddressSharingTest {

	@Test
	public void showsSharingMembersAndOpensGroupChat() throws Exception {
		Backend.User ann = Session.login("13850000601", "Ann");
		Backend.User dan = Session.login("13850000603", "Dan");
		Backend.User carl = Session.login("13850000604", "Carl");
		Backend.User me = Session.login("13850000602", "Me");
		// Carl's membership gets locationState "1", and the expected marker list leaves him out
		// even though he has a position.
		group("g602", "Hikers", ann, me, dan, carl).members.get(carl.uid).locationState = "1";
		userAt(ann, 30.1, 120.1);
		userAt(dan, 30.2, 120.2);
		userAt(carl, 30.3, 120.3);

		// The same three extras the map screen is given when opened from elsewhere.
		Intent intent = new Intent().putExtra("groupId", "g602").putExtra("groupName", "Hikers").putExtra("groupPortraitUrl", "");
		final ChatGroupAddressActivity screen = Robolectric.buildActivity(ChatGroupAddressActivity.class, intent).setup().get();
		final List<String> shown = new ArrayList<String>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Cleared on each poll because waitFor calls this repeatedly and only the latest
				// pass should count.
				shown.clear();
				for (Marker m : ((MapView) screen.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
					// Joining phone and latitude checks each marker's owner and its position at
					// once.
					shown.add(((MainCareInformation) m.getObject()).getPhone() + "@" + m.getPosition().latitude);
				}
				// The wait ends at two markers; the exact assertion below then fails on any third,
				// such as Carl's or my own.
				return shown.size() >= 2;
			}
		});
		// Marker order is not fixed, so the list is sorted before comparing.
		Collections.sort(shown);

		assertEquals("[13850000601@30.1, 13850000603@30.2]", shown.toString());
		// The information button starts the chat rather than returning a result.
		screen.findViewById(R.id.imageView_information).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g602", chat.getStringExtra("groupId"));
		assertEquals("Hikers", chat.getStringExtra("groupName"));
	}
}
