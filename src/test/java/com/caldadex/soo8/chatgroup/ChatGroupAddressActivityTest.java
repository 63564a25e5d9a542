/*
 * Tests the group map screen, which marks a group's other members and opens a care's own map from
 * its marker. group seeds a backend group of three members (me, a friend, and my car's device),
 * gives the friend and the car positions, and opens the main screen; open then starts the group
 * map from it. shown reduces the markers to a sorted set of device ids so assertions compare one
 * string. The offline test opens the map once while connected, then again with no active network.
 */
package com.caldadex.soo8.chatgroup;

import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.map;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static com.caldadex.soo8.SoueightActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.model.Marker;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Set;
import java.util.TreeSet;

import backend.Backend;

/** A group's map: the other members (people and cares) where they are; a care's marker opens its own map. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatGroupAddressActivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		// Runs before each test, ahead of the logins in group.
		SoueightActivityTest.newProcess();
	}

	/** A group of me (myPhone), a friend and my car; the main screen open. */
	static SoueightActivity group(String myPhone, String friendPhone, String gid) throws Exception {
		Backend.User friend = Session.login(friendPhone, "群友");
		// The friend's position is keyed by his phone, the car's by its device code D plus my
		// phone.
		point(friendPhone, 39.95, 116.41, "");
		Backend.User me = Session.login(myPhone, "群主");
		care(me, "c" + myPhone, "群车", "CAR", "D" + myPhone);
		point("D" + myPhone, 31.20, 121.40, "");
		Backend.Group group = new Backend.Group();
		group.gid = gid;
		group.gname = "一家";
		group.owner = me.uid;
		member(group, me.uid, "0", "群主");
		member(group, friend.uid, "0", "群友");
		// The car joins under its device code with sourceType "1", while the two people use "0".
		member(group, "D" + myPhone, "1", "群车");
		Session.backend().groups.put(group.gid, group);
		return Robolectric.buildActivity(SoueightActivity.class).setup().get();
	}

	/** The group's map as the messages list's group row opens it, once it shows two members. */
	static ChatGroupAddressActivity open(SoueightActivity from, String gid) throws Exception {
		ChatGroupAddressActivity.startChatGroupAddressActivity(from, gid, "一家", "");
		final ChatGroupAddressActivity screen = next(from, ChatGroupAddressActivity.class);
		// Two markers: the friend and the car; my own member is not among them.
		loopUntil(() -> map(screen).getMapScreenMarkers().size() == 2);
		return screen;
	}

	static String shown(ChatGroupAddressActivity screen) {
		Set<String> shown = new TreeSet<String>();
		// A TreeSet sorts and drops duplicates, so marker order does not affect the compared
		// string.
		for (Marker m : map(screen).getMapScreenMarkers()) shown.add(((MainCareInformation) m.getObject()).getDeviceId());
		return shown.toString();
	}

	@Test
	public void showsTheMembersAndOpensACaresMap() throws Exception {
		ChatGroupAddressActivity screen = open(group("13820000101", "13820000102", "g13820000101"), "g13820000101");
		// The friend is identified by his phone and the car by its device code.
		assertEquals("[13820000102, D13820000101]", shown(screen));

		for (Marker m : map(screen).getMapScreenMarkers()) {
			// Only the marker whose care id is the car's is tapped.
			if ("c13820000101".equals(((MainCareInformation) m.getObject()).getCid())) tap(screen, m);
		}
		MyCareLocationSouActivity carMap = next(screen, MyCareLocationSouActivity.class);
		// The car map is opened with the tapped care's id in its cid extra.
		assertEquals("c13820000101", carMap.getIntent().getStringExtra("cid"));
	}

	@Test
	public void offlineShowsTheGroupsLastMembers() throws Exception {
		SoueightActivity main = group("13820000103", "13820000104", "g13820000103");
		open(main, "g13820000103");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network puts the app offline for the second open.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			assertEquals("[13820000104, D13820000103]", shown(open(main, "g13820000103")));// not the main screen's list
		} finally {
			// Restored in finally so the network is connected again whether or not the assertion
			// passed.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
	}

	/**
	 * Members are keyed by the id given, a uid or a device code, with no position of their own.
	 */
	static void member(Backend.Group group, String id, String sourceType, String name) {
		Backend.Member m = new Backend.Member();
		m.sourceType = sourceType;
		m.nickName = name;
		group.members.put(id, m);
	}
}
