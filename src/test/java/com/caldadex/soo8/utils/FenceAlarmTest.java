/*
 * Checks that a fence crossing reaches the user both as a notification and as messages in their
 * chat with themselves. watch logs a user in and gives them a care whose device has an EQUIPMENT
 * fence in the backend and a first point outside it. It then opens that care's map, starts
 * SocketService, waits until a local subscribe response broadcast carries result code 0, and
 * returns the conversation keyed by the user's own uid. The test posts a point inside and then one
 * outside the fence, waiting for each message before checking notification 12 and both message
 * texts.
 */
package com.caldadex.soo8.utils;

import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static com.caldadex.soo8.SoueightActivityTest.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivityTest;
import com.caldadex.soo8.socket.SocketService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import backend.Backend;

/** A cared device crosses its fence; the backend pushes the alarm, the app notifies me and writes it to my own chat. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FenceAlarmTest {

	/**
	 * Kept in a field so that the test's finally block can destroy the service even if a wait
	 * fails.
	 */
	private ServiceController<SocketService> service;

	@Before
	public void startBackend() throws Exception {
		Session.backend();
		SoueightActivityTest.newProcess();
	}

	/** Me with a care named name whose device has a fence from (39.94, 116.40) to (39.96, 116.42) and is outside it;
	 * its map is open and the position service is subscribed to it. Returns my chat with myself. */
	private EMConversation watch(String phone, String device, String name, String alertLevel) throws Exception {
		Backend.User me = Session.login(phone, "我");
		care(me, "c" + device, name, "PERSON", device);
		Backend.Fence f = new Backend.Fence();
		f.fenceid = "f" + device;
		f.deviceId = device;
		f.fenceType = "EQUIPMENT";
		f.alertLevel = alertLevel;
		// Corner 1 is the north-east point and corner 2 the south-west one, so the box spans
		// latitudes 39.94 to 39.96 and longitudes 116.40 to 116.42.
		f.latitude1 = "39.96";
		f.longitude1 = "116.42";
		f.latitude2 = "39.94";
		f.longitude2 = "116.40";
		// The backend keys fences by device id plus fence type.
		Session.backend().fences.put(device + "/EQUIPMENT", f);
		// The starting point at 39.90, 116.30 lies south-west of both corners, so the device
		// begins outside the fence.
		point(device, 39.90, 116.30, "城外");

		MyCareLocationSouActivityTest.open(name);// its live map needs the business link
		// A one-element array lets the anonymous receiver set the flag; OR-ing keeps it true once
		// any response with result code 0 arrives, and a missing extra reads as -1.
		final boolean[] subscribed = { false };
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				subscribed[0] |= intent.getIntExtra("com.caldadex.soo8.extra.RESULT_CODE", -1) == 0;
			}
		}, new IntentFilter("com.caldadex.soo8.action.SOCKET_RESP_SUBSCRIBE"));
		// The service starts only after the receiver is registered, so a quick subscribe answer
		// cannot be missed.
		service = startService();
		loopUntil(() -> subscribed[0]);
		return EMChatManager.getInstance().getConversation(me.uid);
	}

	private static String text(EMMessage m) {
		return ((TextMessageBody) m.getBody()).getMessage();
	}

	@Test
	public void enteringAndLeavingNotifyMeAndWriteToMyChat() throws Exception {
		final EMConversation chat = watch("13870000001", "D13870000001", "孩子", "ENTERANDLEAVE");
		try {
			// 39.95, 116.41 lies inside the box, so this point is an entry and should produce the
			// first message.
			point("D13870000001", 39.95, 116.41, "学校");
			loopUntil(() -> chat.getMsgCount() == 1);
			Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
			View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
			assertEquals("孩子", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
			assertEquals("进围栏", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

			// Latitude 39.97 is north of the fence's 39.96 edge, so this point is an exit and
			// should produce the second message.
			point("D13870000001", 39.97, 116.41, "河边");
			loopUntil(() -> chat.getMsgCount() == 2);
		} finally {
			service.destroy();
		}
		EMMessage in = chat.getAllMessages().get(0), out = chat.getAllMessages().get(1);
		// Both messages are addressed to the uid stored in preferences, and the entry message
		// carries the enclosure attribute; each text begins with the care name and its event and
		// ends with the place name of the point.
		assertEquals(SharedPreferencesUtils.getInstance(null).getValue("uid"), in.getTo());
		assertEquals("enclosure", in.getStringAttribute("enclosure", null));
		assertTrue(text(in).startsWith("孩子  [进围栏] \n时间："));
		assertTrue(text(in).endsWith("\n位于：学校 "));
		assertTrue(text(out).startsWith("孩子  [出围栏] \n时间："));
		assertTrue(text(out).endsWith("\n位于：河边 "));
	}
}
