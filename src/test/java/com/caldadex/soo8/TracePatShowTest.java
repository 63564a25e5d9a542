/*
 * Exercises the full-screen post view reached by tapping a post's picture in the feed: its page
 * text, its share and delete menu shown only on the owner's posts, and sharing a photo or video to
 * a friend through chat conversations. loginWithFriend also loads the friend list through
 * JsonUtils.getFriendList, as the friends screen does, so the share pickers have a friend to tick.
 * post stores one file's bytes in the attachment so the screen has something to fetch. Outcomes
 * are read from chat conversations, the image loader's disk cache, the local video path, started
 * intents and the backend's attachment map.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.intentWithMyProfile;
import static com.caldadex.soo8.Session.openActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.easemob.chatuidemo.activity.ShowVideoActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.view.XListView;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.PathUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** A post full screen (TracePatShowActivity): its pages, deleting it, and sharing its photo or video with friends in chat. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h2000dp")
public class TracePatShowTest {

	/** Logs in phone with a friend and fills the app's friend list as the friends screen does; returns the friend. */
	static Backend.User loginWithFriend(String phone, String friendPhone) throws Exception {
		Backend.User friend = Session.login(friendPhone, "Friend");
		// The viewer logs in last, after the friend, so the feed opens as that user.
		Backend.User me = Session.login(phone, "Me");
		befriend(me, friend);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", me.token);
		params.put("query", "1");
		params.put("sorting", "nickname");
		// The friend search is requested and its response parsed into the app's friend list, as
		// the friends screen would.
		JsonUtils.getFriendList(JsonNet.getDataByPost("http://203.0.113.10/m/friends/search/", params, "utf-8", true));
		return friend;
	}

	/** A one-file post of u as the backend keeps an upload. */
	static Backend.Attachment post(Backend.User u, String genre, String description, byte[] file) throws Exception {
		Backend.Attachment a = new Backend.Attachment();
		a.id = "s" + System.nanoTime();
		a.uid = u.uid;
		a.time = System.currentTimeMillis();
		a.files = 1;
		// Unlike the feed tests, the file's bytes are stored, so the picture or video can be
		// fetched.
		a.data.add(file);
		a.fields = new JsonObject();
		a.fields.addProperty("genre", genre);
		a.fields.addProperty("description", description);
		// The landmark is what the full-screen page shows as its address.
		a.fields.addProperty("landmarkBuildings", "West Lake");
		a.fields.addProperty("shootingTime", "2024-05-01 10:00:00");
		Session.backend().attachments.put(a.id, a);
		return a;
	}

	static byte[] jpeg() {
		// The 60-pixel width identifies this picture once it is decoded on screen.
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc6633);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Opens the feed and taps the newest post's picture; the full-screen view. */
	static TracePatShowActivity openNewestPostFullScreen() throws Exception {
		Activity feed = openActivity(intentWithMyProfile(TracePatFriendsCircleNewActivity.class));
		XListView list = (XListView) feed.findViewById(R.id.listview);
		// More than 2 adapter items means a post beyond header and footer; more than one child
		// means its row is laid out.
		idleUntil(() -> list.getChildCount() > 1 && list.getAdapter().getCount() > 2);
		// Child 1 is the newest post's row, just under the header.
		list.getChildAt(1).findViewById(R.id.iv_picture).performClick();
		return (TracePatShowActivity) openActivity(shadowOf(feed).getNextStartedActivity());
	}

	static View page(TracePatShowActivity show) {
		ViewPager pager = (ViewPager) show.findViewById(R.id.pager);
		// The pager's first child, which for these one-file posts is the only page.
		return pager.getChildAt(0);
	}

	/** Taps the share icon and then the given choice of the share popup. */
	static void shareChoice(TracePatShowActivity show, int id) {
		// The same icon opens the share popup; its item ids select share, delete or the WeChat
		// choice.
		show.findViewById(R.id.imageView_information).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** In a friend picker: ticks the first friend and confirms. */
	static void pickFirstFriendAndConfirm(Activity picker) {
		ListView friends = (ListView) picker.findViewById(R.id.listView_friend);
		// Runs queued work so the friend list is filled before its first row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		picker.findViewById(R.id.share_ok).performClick();
	}

	@Test
	public void ownPhotoFullScreenIsSharedWithAFriendInChat() throws Exception {
		Backend.User friend = loginWithFriend("13840000201", "13840000202");
		Backend.Attachment a = post(Session.backend().byPhone("13840000201"), "PICTURE", "lotus", jpeg());
		TracePatShowActivity show = openNewestPostFullScreen();
		final ImageView picture = (ImageView) page(show).findViewById(R.id.iv_picture);
		// Waits until the stored JPEG has been fetched and decoded, recognised by its width.
		idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 60);

		// One file gives a one-page counter.
		assertEquals("1/1", ((TextView) show.findViewById(R.id.textView_count)).getText().toString());
		assertEquals("lotus", ((TextView) page(show).findViewById(R.id.textView_miaoshu)).getText().toString());
		assertEquals("West Lake", ((TextView) page(show).findViewById(R.id.textView_address)).getText().toString());
		assertEquals(60, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// Own post, so the share icon is shown; the next test checks a friend's post hides it.
		assertEquals(View.VISIBLE, show.findViewById(R.id.imageView_information).getVisibility());

		shareChoice(show, R.id.askquickshare);
		Activity picker = openActivity(shadowOf(show).getNextStartedActivity());
		assertTrue(picker instanceof PhotoShareToFriend);
		pickFirstFriendAndConfirm(picker);

		// The chat conversation is keyed by the friend's uid.
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(friend.uid).getAllMessages();
		assertEquals(1, sent.size());
		EMMessage m = sent.get(0);
		assertEquals(EMMessage.Type.IMAGE, m.getType());
		assertEquals("lotus", m.getStringAttribute("description", null));
		assertEquals("West Lake", m.getStringAttribute("address", null));
		String url = m.getStringAttribute("videourl", null);
		// The message points at the post's file through a URL that carries the attachment id.
		assertTrue(url.contains(a.id));
		// The picture is expected in the image loader's disk cache under that same URL.
		assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void friendsPostCannotBeSharedOrDeleted() throws Exception {
		Backend.User friend = loginWithFriend("13840000211", "13840000212");
		post(friend, "PICTURE", "not mine", jpeg());
		TracePatShowActivity show = openNewestPostFullScreen();

		assertEquals("not mine", ((TextView) page(show).findViewById(R.id.textView_miaoshu)).getText().toString());
		// On a friend's post the menu icon is hidden, which removes both sharing and deleting.
		assertEquals(View.GONE, show.findViewById(R.id.imageView_information).getVisibility());
	}

	@Test
	public void photoShareNeedsAFriendTicked() throws Exception {
		Backend.User friend = loginWithFriend("13840000221", "13840000222");
		post(Session.backend().byPhone("13840000221"), "PICTURE", "pond", jpeg());
		TracePatShowActivity show = openNewestPostFullScreen();
		shareChoice(show, R.id.askquickshare);
		Activity picker = openActivity(shadowOf(show).getNextStartedActivity());

		// Confirms with no friend ticked.
		picker.findViewById(R.id.share_ok).performClick();

		assertEquals("请至少选择一个好友", ShadowToast.getTextOfLatestToast());
		assertTrue(EMChatManager.getInstance().getConversation(friend.uid).getAllMessages().isEmpty());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void missingPictureDoesNotLeaveTheLoadingDialogUp() throws Exception {
		loginWithFriend("13840000261", "13840000262");
		// Zero bytes stored, so the picture cannot be loaded.
		post(Session.backend().byPhone("13840000261"), "PICTURE", "broken", new byte[0]);// its file is missing
		final TracePatShowActivity show = openNewestPostFullScreen();
		// The dialog must exist and have been dismissed even though loading failed.
		idleUntil(() -> show.dialog != null && !show.dialog.isShowing());

		assertFalse(show.dialog.isShowing());
	}

	@Test
	public void deleteOwnPostFromFullScreen() throws Exception {
		loginWithFriend("13840000231", "13840000232");
		final Backend.Attachment a = post(Session.backend().byPhone("13840000231"), "PICTURE", "old", jpeg());
		final TracePatShowActivity show = openNewestPostFullScreen();

		// The ll_send item of the popup deletes the post.
		shareChoice(show, R.id.ll_send);
		idleUntil(show::isFinishing);

		// Deleting removes the attachment from the backend.
		assertFalse(Session.backend().attachments.containsKey(a.id));
		assertTrue(show.isFinishing());
	}

	@Test
	public void watchedVideoIsSharedWithAFriendInChat() throws Exception {
		Backend.User friend = loginWithFriend("13840000241", "13840000242");
		byte[] clip = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };
		Backend.Attachment a = post(Session.backend().byPhone("13840000241"), "VIDEO", "waves", clip);
		TracePatShowActivity show = openNewestPostFullScreen();

		// On a video page, tapping the picture opens the player instead of showing a still.
		page(show).findViewById(R.id.iv_picture).performClick();
		Intent player = shadowOf(show).getNextStartedActivity();
		assertEquals(ShowVideoActivity.class.getName(), player.getComponent().getClassName());
		openActivity(player);
		// The player saves the download under the video path as the attachment id followed by
		// "_0.mp4".
		final File local = new File(PathUtil.getInstance().getVideoPath(), a.id + "_0.mp4");
		// Waits until the whole clip has been written.
		idleUntil(() -> local.length() == clip.length);
		assertEquals(clip.length, local.length());

		shareChoice(show, R.id.askquickshare);
		Activity picker = openActivity(shadowOf(show).getNextStartedActivity());
		// A video post gets the video picker, not the photo one.
		assertTrue(picker instanceof VideoShareToFriend);
		pickFirstFriendAndConfirm(picker);

		List<EMMessage> sent = EMChatManager.getInstance().getConversation(friend.uid).getAllMessages();
		assertEquals(1, sent.size());
		assertEquals(EMMessage.Type.VIDEO, sent.get(0).getType());
		assertEquals("waves", sent.get(0).getStringAttribute("description", null));
		// Video shares carry an attribute whose value equals its own key.
		assertEquals("tracepaipai", sent.get(0).getStringAttribute("tracepaipai", null));
	}

	@Test
	public void ownPhotoGoesToWeChatMoments() throws Exception {
		loginWithFriend("13840000251", "13840000252");
		post(Session.backend().byPhone("13840000251"), "PICTURE", "sky", jpeg());
		TracePatShowActivity show = openNewestPostFullScreen();

		shareChoice(show, R.id.loginoff);

		// The WeChat screen is started from the application context, so it is read there rather
		// than from the show activity.
		Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
		// The transaction tag begins with "img", marking an image share.
		assertTrue(wechat.getStringExtra("wxapi_resp_transaction").startsWith("img"));
	}
}
