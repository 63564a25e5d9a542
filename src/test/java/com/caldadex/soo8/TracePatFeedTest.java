/*
 * Drives the friends-circle feed under Robolectric against the in-process backend: each test logs
 * users in, seeds posts straight into the backend's attachment map with post, opens the feed with
 * openFeed, then reads or taps rows located by row. The looper is paused, so requests and redraws
 * only happen inside idleUntil, which is why every tap is followed by an idleUntil on both backend
 * state and views. The viewing user is always logged in last, and the first test checks that the
 * header then shows that user's name.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.intentWithMyProfile;
import static com.caldadex.soo8.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.bean.TracePatFriendsCircleInformation;
import com.caldadex.soo8.myinformation.MyInformationPhotoActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** The 微视圈 feed (TracePatFriendsCircleNewActivity): posts of me and my friends, praise and comments. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h2000dp")
public class TracePatFeedTest {

	/** A post of u as the backend keeps an upload: the form fields and the number of files. */
	static Backend.Attachment post(Backend.User u, String genre, int files, String description) throws Exception {
		Backend.Attachment a = new Backend.Attachment();
		// The nanoTime suffix keeps ids distinct between calls; the show tests use another prefix
		// for the same map.
		a.id = "t" + System.nanoTime();
		a.uid = u.uid;
		a.time = System.currentTimeMillis();
		// Only the file count is recorded; no file bytes are added, so these posts carry text and
		// counts but nothing to download.
		a.files = files;
		a.fields = new JsonObject();
		a.fields.addProperty("genre", genre);
		a.fields.addProperty("description", description);
		a.fields.addProperty("shootingTime", "2024-05-01 10:00:00");
		// Putting the attachment in the map is all it takes for the feed request to return it;
		// nothing goes over the network here.
		Session.backend().attachments.put(a.id, a);
		// Two milliseconds apart, consecutive posts get different time values, so the newest-first
		// order that row indices rely on is definite.
		Thread.sleep(2);
		return a;
	}

	/** Opens the feed as the main screen's 微视 button does, once its first page is on screen. */
	static XListView openFeed() throws Exception {
		// setup() takes the activity through create, start and resume with the extras from
		// intentWithMyProfile.
		final XListView list = (XListView) Robolectric.buildActivity(TracePatFriendsCircleNewActivity.class,
				intentWithMyProfile(TracePatFriendsCircleNewActivity.class)).setup().get()
				.findViewById(R.id.listview);
		// The adapter count includes the header and the footer, so more than 2 means at least one
		// post arrived; more than one child means a post row is laid out beside the header.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 1);
		return list;
	}

	/** The view of feed row i (0 = newest post). */
	static View row(XListView list, int i) {
		// Adds the headers and subtracts the first visible position: with one header and the list
		// at the top, row 0 is child 1.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	@Test
	public void feedShowsMyAndFriendsPostsNewestFirstButNotStrangers() throws Exception {
		Backend.User stranger = Session.login("13840000003", "Stranger");
		Backend.User friend = Session.login("13840000002", "Friend");
		Backend.User me = Session.login("13840000001", "Me");
		// Only the friend is befriended, so the stranger's post must stay out even though it is in
		// the backend.
		befriend(me, friend);
		post(friend, "PICTURE", 2, "from friend");
		post(stranger, "PICTURE", 1, "from stranger");
		post(me, "PICTURE", 1, "mine");

		XListView list = openFeed();

		assertEquals("Me", list.iv_name.getText().toString());
		// Header and footer are removed from the count, leaving exactly the two posts by me and my
		// friend.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// "mine" was posted last, so it is newest and sits in row 0.
		assertEquals("mine", text(row(list, 0), R.id.tv_description));
		assertEquals("Me", text(row(list, 0), R.id.tv_name));
		assertEquals("from friend", text(row(list, 1), R.id.tv_description));
		assertEquals("Friend", text(row(list, 1), R.id.tv_name));
	}

	@Test
	public void praiseThenUnpraiseAFriendsPost() throws Exception {
		Backend.User friend = Session.login("13840000012", "Friend");
		Backend.User me = Session.login("13840000011", "Me");
		befriend(me, friend);
		final Backend.Attachment a = post(friend, "PICTURE", 1, "sunset");
		final XListView list = openFeed();

		// The first tap opens the praise/comment menu of the row, and the second taps its praise
		// item.
		row(list, 0).findViewById(R.id.iv_show_praise_comment).performClick();
		row(list, 0).findViewById(R.id.ll_praise).performClick();
		// Waits on both the backend and the redrawn row, since the request and the redraw run
		// separately.
		idleUntil(() -> a.praises.contains(me.uid) && text(row(list, 0), R.id.tv_praise_name).contains("Me"));

		assertTrue(a.praises.contains(me.uid));
		assertEquals("取消", text(row(list, 0), R.id.tv_praise));
		assertTrue(text(row(list, 0), R.id.tv_praise_name).contains("Me"));

		row(list, 0).findViewById(R.id.iv_show_praise_comment).performClick();
		row(list, 0).findViewById(R.id.ll_praise).performClick();
		// With no praise left, the row's praise area is expected to be hidden rather than empty.
		idleUntil(() -> a.praises.isEmpty() && row(list, 0).findViewById(R.id.rl_praise).getVisibility() == View.GONE);

		assertTrue(a.praises.isEmpty());
		assertEquals("赞", text(row(list, 0), R.id.tv_praise));
	}

	@Test
	public void commentOnAFriendsPost() throws Exception {
		Backend.User friend = Session.login("13840000022", "Friend");
		Backend.User me = Session.login("13840000021", "Me");
		befriend(me, friend);
		final Backend.Attachment a = post(friend, "PICTURE", 1, "lake");
		final XListView list = openFeed();
		View screen = list.getRootView();

		row(list, 0).findViewById(R.id.iv_show_praise_comment).performClick();
		// Choosing comment brings up the shared input bar at the bottom of the screen, not one
		// inside the row.
		row(list, 0).findViewById(R.id.ll_comment).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bottom).getVisibility());
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText("nice view");
		screen.findViewById(R.id.btn_send).performClick();
		// The bar hiding again marks that the send went through.
		idleUntil(() -> !a.comments.isEmpty() && screen.findViewById(R.id.rl_bottom).getVisibility() == View.GONE);

		assertEquals(1, a.comments.size());
		// Each comment is an array of id, uid, text and time, as the commentersName test builds by
		// hand.
		assertEquals(me.uid, a.comments.get(0)[1]);
		assertEquals("nice view", a.comments.get(0)[2]);
		// The nested comment list is asked for its view directly instead of relying on its
		// laid-out children.
		View comment = ((ListView) row(list, 0).findViewById(R.id.lv_comment)).getAdapter().getView(0, null, list);
		assertEquals("Me:nice view", text(comment, R.id.tv_name));
	}

	@Test
	public void blankCommentIsRefusedWithoutARequest() throws Exception {
		Backend.User friend = Session.login("13840000032", "Friend");
		Backend.User me = Session.login("13840000031", "Me");
		befriend(me, friend);
		final Backend.Attachment a = post(friend, "PICTURE", 1, "hill");
		final XListView list = openFeed();
		View screen = list.getRootView();

		// The menu is not opened first; performClick still calls the item's listener.
		row(list, 0).findViewById(R.id.ll_comment).performClick();
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText("  \n ");
		screen.findViewById(R.id.btn_send).performClick();
		// The condition never holds, so this only runs queued work for as long as idleUntil waits,
		// giving a wrongly sent request time to reach the backend before the checks.
		idleUntil(() -> false);

		assertEquals("亲，请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(a.comments.isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bottom).getVisibility());
	}

	@Test
	public void commentersNameOpensTheCommentersCircle() throws Exception {
		Backend.User other = Session.login("13840000043", "Other");
		Backend.User friend = Session.login("13840000042", "Friend");
		Backend.User me = Session.login("13840000041", "Me");
		befriend(me, friend);
		befriend(other, friend);
		Backend.Attachment a = post(friend, "PICTURE", 1, "garden");
		// Seeds a comment by a user who is not my friend, in the id, uid, text, time order of the
		// comment arrays.
		a.comments.add(new String[] { "c1", other.uid, "lovely", String.valueOf(System.currentTimeMillis()) });
		XListView list = openFeed();

		ListView comments = (ListView) row(list, 0).findViewById(R.id.lv_comment);
		TextView name = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_name);
		assertEquals("Other:lovely", name.getText().toString());
		((Spanned) name.getText()).getSpans(0, 5, ClickableSpan.class)[0].onClick(name);

		// The list's context is the feed activity, whose started intents the shadow records.
		Intent circle = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(TracePatMyCircleActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals(other.uid, circle.getStringExtra("uid"));
		assertEquals("Other", circle.getStringExtra("nickname"));
	}

	@Test
	public void myAlbumCoverShowsAndTappingItLeadsToChangingIt() throws Exception {
		Backend.User me = Session.login("13840000051", "Me");
		// The 80-pixel width is what later identifies this cover in the header.
		Bitmap cover = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", me.token);
		params.put("backgroundurl", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
		// Stores the cover through the same request the app uses before the feed opens, so the
		// feed loads it with the profile.
		JsonNet.getDataByPost("http://203.0.113.10/m/user/saveBackgroundurl", params, "utf-8", false);
		post(me, "PICTURE", 1, "mine");
		final XListView list = openFeed();
		// Waits until the header image is the uploaded cover, recognised by its width.
		idleUntil(() -> list.iv_albumCover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) list.iv_albumCover.getDrawable()).getBitmap().getWidth() == 80);
		assertEquals(80, ((BitmapDrawable) list.iv_albumCover.getDrawable()).getBitmap().getWidth());

		list.iv_albumCover.performClick();
		// Tapping the cover opens a popup; its title_name item leads to the photo screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_name).performClick();

		ShadowActivity.IntentForResult change = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult();
		assertEquals(MyInformationPhotoActivity.class.getName(), change.intent.getComponent().getClassName());
		assertEquals(400, change.requestCode);
		assertTrue(change.intent.getBooleanExtra("flag_PhotoBackground", false));
		assertEquals(me.uid, change.intent.getStringExtra("uid"));
	}

	@Test
	public void loadingMoreAppendsTheNextPageOnce() throws Exception {
		Backend.User friend = Session.login("13840000062", "Friend");
		Backend.User me = Session.login("13840000061", "Me");
		befriend(me, friend);
		// Twelve posts, which is more than one page.
		for (int i = 0; i < 12; i++) post(friend, "PICTURE", 1, "post " + i);
		final XListView list = openFeed();
		// The first page holds 10 posts, plus header and footer makes 12.
		assertEquals(10 + 2, list.getAdapter().getCount());

		((XListView.IXListViewListener) list.getContext()).onLoadMore();
		idleUntil(() -> list.getAdapter().getCount() > 12);
		// After the page lands, runs pending work again so a second, duplicated load would show up
		// as extra rows.
		idleUntil(() -> false);

		assertEquals(12 + 2, list.getAdapter().getCount());
		// Posts run newest first from position 1, so the oldest, "post 0", is the twelfth post at
		// position 12.
		assertEquals("post 0", ((TracePatFriendsCircleInformation) list.getAdapter().getItem(12)).getDescription());
	}
}
