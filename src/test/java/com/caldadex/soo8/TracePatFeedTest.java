package com.caldadex.soo8;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TracePatFeedTest {

	@Test
	public void explore() throws Exception {
		Backend b = Session.backend();
		Backend.User f = Session.login("13840000002", "Friend");
		Backend.User me = Session.login("13840000001", "Me");
		me.friendNotes.put(f.uid, "");
		f.friendNotes.put(me.uid, "");
		Backend.Attachment a = new Backend.Attachment();
		a.id = "p1"; a.uid = f.uid; a.time = System.currentTimeMillis(); a.files = 2;
		a.fields = new JsonObject();
		a.fields.addProperty("genre", "PICTURE");
		a.fields.addProperty("description", "hello world");
		a.fields.addProperty("shootingTime", "2024-01-01 10:00:00");
		b.attachments.put(a.id, a);
		SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TracePatFriendsCircleNewActivity.class);
		intent.putExtra("uid", sp.getValue("uid"));
		intent.putExtra("nickname", sp.getValue("nickname"));
		intent.putExtra("portraitUrl", sp.getValue("portraitUrl"));
		final Activity feed = Robolectric.buildActivity(TracePatFriendsCircleNewActivity.class, intent).setup().get();
		final XListView list = (XListView) feed.findViewById(R.id.listview);
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() <= 2); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("COUNT " + list.getAdapter().getCount() + " children " + list.getChildCount());
		for (String t : AppHost.texts(feed.getWindow().getDecorView())) System.out.println("T " + t);
	}
}
