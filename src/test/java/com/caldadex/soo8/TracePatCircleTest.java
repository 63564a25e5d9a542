/*
 * Tests the circle screens, with posts stored on the backend as picture attachments dated back by
 * a given age. `listOf` waits until an XListView's adapter holds the expected rows and they are
 * laid out; the tall screen qualifier on the class lets every row fit. Tests open screens with my
 * profile in the intent, click rows or the views inside them, follow the next started intent to
 * the following screen, and poll with `idleUntil` for backend or view changes. Return trips drive
 * the circle's controller through stop and restart, so that reloads and paging can be checked for
 * duplicate rows. `messageCache` writes the circle-message file that the message screen reads.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.intentWithMyProfile;
import static com.caldadex.soo8.Session.openActivity;
import static com.caldadex.soo8.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.caldadex.soo8.sqlite.tracepat.TracePatMyCircleInf;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.Utility;
import com.caldadex.soo8.view.EditSelectDialog;
import com.caldadex.soo8.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Backend;

/** Posts by day (TracePatMyCircleActivity), a post's detail (TracePatFriendsCircleMyDetailsActivity) and the circle messages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h2000dp")
public class TracePatCircleTest {

	/**
	 * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 3600 * 1000;

	static Backend.Attachment post(Backend.User u, String description, long ageMs) throws Exception {
		Backend.Attachment a = new Backend.Attachment();
		// nanoTime keeps ids distinct even when several posts are made within the same
		// millisecond.
		a.id = "c" + System.nanoTime();
		a.uid = u.uid;
		// Backdates the post by ageMs; an age of DAY makes the circle label it as yesterday.
		a.time = System.currentTimeMillis() - ageMs;
		a.files = 1;
		a.fields = new JsonObject();
		a.fields.addProperty("genre", "PICTURE");
		a.fields.addProperty("description", description);
		Session.backend().attachments.put(a.id, a);
		return a;
	}

	static XListView listOf(Activity a, int rows) throws InterruptedException {
		XListView list = (XListView) a.findViewById(R.id.listview);
		// The adapter holds two items beyond the rows, and waiting for more than rows children
		// makes sure the rows are laid out before getChildAt is used.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2 && list.getChildCount() > rows);
		return list;
	}

	@Test
	public void myCircleListsMyPostsByDayBelowAPostTodayRow() throws Exception {
		Backend.User friend = Session.login("13840000302", "Friend");
		Backend.User me = Session.login("13840000301", "Me");
		befriend(me, friend);
		post(me, "yesterday's walk", DAY);
		post(friend, "friend's", 0);
		TracePatMyCircleActivity circle = (TracePatMyCircleActivity) openActivity(intentWithMyProfile(TracePatMyCircleActivity.class));
		// Two rows: the post-today row and my single post; the friend's post does not appear in my
		// circle.
		XListView list = listOf(circle, 2);

		assertEquals("我的相册", text(circle.getWindow().getDecorView(), R.id.textView_title));
		// The name view exposed by XListView is the same view the activity finds, so the header
		// shows the profile name.
		assertSame(list.iv_name, circle.findViewById(R.id.iv_name));
		assertEquals("Me", list.iv_name.getText().toString());
		// Child 1 is the post-today row, where the item layout used for posts is hidden.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rl_item_for_me).getVisibility());
		assertEquals("yesterday's walk", text(list.getChildAt(2), R.id.tv_description));
		assertEquals("昨天", text(list.getChildAt(2), R.id.tv_today));

		// Clicking the post-today row opens the edit choice dialog rather than a detail screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof EditSelectDialog);
	}

	@Test
	public void friendsCircleFromTheFeedShowsOnlyTheirPosts() throws Exception {
		Backend.User friend = Session.login("13840000312", "Friend");
		Backend.User me = Session.login("13840000311", "Me");
		befriend(me, friend);
		post(me, "mine", DAY);
		post(friend, "theirs", 0);
		Activity feed = openActivity(intentWithMyProfile(TracePatFriendsCircleNewActivity.class));
		XListView feedList = listOf(feed, 2);

		// Tapping the name on the friend's feed row opens that friend's circle.
		feedList.getChildAt(1).findViewById(R.id.tv_name).performClick();
		Activity circle = openActivity(shadowOf(feed).getNextStartedActivity());
		// One row: the friend's circle shows only their post and has no post-today row.
		XListView list = listOf(circle, 1);

		assertEquals("Friend的相册", text(circle.getWindow().getDecorView(), R.id.textView_title));
		assertEquals("Friend", list.iv_name.getText().toString());
		assertEquals("theirs", text(list.getChildAt(1), R.id.tv_description));
	}

	/** Opens my circle and taps its first post (row 2, below the post-today row); the detail screen once loaded. */
	static Activity detailOfMyNewestPost(ActivityController<TracePatMyCircleActivity> circle) throws Exception {
		XListView list = listOf(circle.get(), 2);
		// Row 2 is the newest post; the circle is stopped as it would be when covered by the
		// detail screen.
		list.performItemClick(list.getChildAt(2), 2, 2);
		circle.pause().stop();
		Activity detail = openActivity(shadowOf(circle.get()).getNextStartedActivity());
		// The detail screen loads asynchronously; a filled-in name shows that it has loaded.
		idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
		return detail;
	}

	@Test
	public void detailOfAPostTakesPraiseAndComment() throws Exception {
		Session.login("13840000321", "Me");
		final Backend.Attachment a = post(Session.backend().byPhone("13840000321"), "my lunch", DAY);
		Activity detail = detailOfMyNewestPost(Robolectric.buildActivity(TracePatMyCircleActivity.class, intentWithMyProfile(TracePatMyCircleActivity.class)).setup());
		View screen = detail.getWindow().getDecorView();
		assertEquals("Me", text(screen, R.id.tv_name));
		assertEquals("my lunch", text(screen, R.id.tv_description));
		// The delete control is shown because the post is my own.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_delete).getVisibility());

		// Order matters: the first click reveals the praise and comment controls, and the comment
		// click shows the input that the send button reads.
		screen.findViewById(R.id.iv_show_praise_comment).performClick();
		screen.findViewById(R.id.ll_praise).performClick();
		screen.findViewById(R.id.ll_comment).performClick();
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText("tasty");
		screen.findViewById(R.id.btn_send).performClick();
		idleUntil(() -> !a.praises.isEmpty() && !a.comments.isEmpty());

		// The praise is stored under the praiser's uid, which is the post's own uid here; index 2
		// of each comment entry holds its text.
		assertTrue(a.praises.contains(a.uid));
		assertEquals("tasty", a.comments.get(0)[2]);
		assertEquals(1, ((GridView) screen.findViewById(R.id.gridview_iv_myfriend)).getAdapter().getCount());
		assertEquals(1, ((ListView) screen.findViewById(R.id.lv_comment)).getAdapter().getCount());
	}

	@Test
	public void deletingFromTheDetailRemovesThePostFromMyCircle() throws Exception {
		Session.login("13840000331", "Me");
		// The post to delete is the newer one, so it lands in row 2, where detailOfMyNewestPost
		// taps.
		post(Session.backend().byPhone("13840000331"), "to keep", 2 * DAY);
		final Backend.Attachment a = post(Session.backend().byPhone("13840000331"), "to delete", DAY);
		ActivityController<TracePatMyCircleActivity> circle = Robolectric.buildActivity(TracePatMyCircleActivity.class,
				intentWithMyProfile(TracePatMyCircleActivity.class)).setup();
		// Three rows: the post-today row and both posts.
		listOf(circle.get(), 3);
		final Activity detail = detailOfMyNewestPost(circle);

		detail.findViewById(R.id.tv_delete).performClick();
		idleUntil(detail::isFinishing);
		assertFalse(Session.backend().attachments.containsKey(a.id));
		// Restarting the circle makes it reload, leaving the post-today row and the kept post.
		circle.restart().start().resume();
		XListView list = listOf(circle.get(), 2);

		assertEquals("to keep", text(list.getChildAt(2), R.id.tv_description));
	}

	@Test
	public void deletingAfterLoadingMoreListsMyCircleOnce() throws Exception {
		Backend.User me = Session.login("13840000361", "Me");
		for (int i = 0; i < 12; i++) post(me, "post " + i, DAY);
		ActivityController<TracePatMyCircleActivity> circle = Robolectric.buildActivity(TracePatMyCircleActivity.class,
				intentWithMyProfile(TracePatMyCircleActivity.class)).setup();
		final XListView list = (XListView) circle.get().findViewById(R.id.listview);
		// Twelve posts give 13 items on the first page: 10 posts, the post-today row and the 2
		// extras.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11 + 2 && list.getChildCount() > 2);
		((XListView.IXListViewListener) circle.get()).onLoadMore();
		idleUntil(() -> list.getAdapter().getCount() == 13 + 2);
		list.performItemClick(list.getChildAt(2), 2, 2);
		circle.pause().stop();
		final Activity detail = openActivity(shadowOf(circle.get()).getNextStartedActivity());
		idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);

		detail.findViewById(R.id.tv_delete).performClick();
		idleUntil(detail::isFinishing);
		circle.restart().start().resume();
		// Waits until the reload after the restart changes the count from 15.
		idleUntil(() -> list.getAdapter().getCount() != 13 + 2);

		// A count back at 13 rather than 15 or more shows that the reload did not append the
		// loaded page a second time.
		assertEquals(11 + 2, list.getAdapter().getCount());// the post-today row and the first page of the 11 left
	}

	/** Circle messages as the app keeps them for the phone: JSON objects each followed by a comma. */
	static File messageCache(String phone, String text) {
		// The file is named by the md5 of the phone number, inside the app's web-data cache
		// directory.
		File f = new File(Utility.getCacheWebDataPath() + ImageUtil.md5(phone));
		Utility.saveFile(f.getPath(), text);
		return f;
	}

	@Test
	public void circleMessagesOpenFromTheFeedBadgeAndClear() throws Exception {
		Backend.User friend = Session.login("13840000342", "Friend");
		Backend.User me = Session.login("13840000341", "Me");
		befriend(me, friend);
		Backend.Attachment a = post(me, "mine", DAY);
		// A praise (ctype 1) and a comment (ctype 2) from the friend on my post, each object
		// followed by a comma.
		File cache = messageCache(me.phone, "{\"uid\":\"" + friend.uid + "\",\"attachmentid\":\"" + a.id
				+ "\",\"ctype\":\"1\",\"nickname\":\"Friend\",\"ctime\":\"2024-05-01 09:00:00\"},"
				+ "{\"uid\":\"" + friend.uid + "\",\"attachmentid\":\"" + a.id
				+ "\",\"ctype\":\"2\",\"comment\":\"great\",\"nickname\":\"Friend\",\"ctime\":\"2024-05-02 08:30:00\"},");
		SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		// The feed's message badge shows the count stored in this preference.
		sp.putIntData("showPotAtFriendsCircle", 2);
		Activity feed = openActivity(intentWithMyProfile(TracePatFriendsCircleNewActivity.class));
		XListView feedList = listOf(feed, 1);
		assertEquals(View.VISIBLE, feedList.rl_message.getVisibility());
		assertEquals("2条新消息", feedList.tv_message.getText().toString());

		feedList.rl_message.performClick();
		Activity messages = openActivity(shadowOf(feed).getNextStartedActivity());
		ListView list = (ListView) messages.findViewById(R.id.listview);
		// Two children, one for each cached message.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// Opening the message screen resets the badge count to 0.
		assertEquals(0, sp.getIntValue("showPotAtFriendsCircle"));
		// The comment is listed first and the praise second.
		assertEquals("great", text(list.getChildAt(0), R.id.tv_description));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_praise).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping a message opens the post's detail, with the attachment id passed as the attachid
		// extra.
		assertEquals(a.id, shadowOf(messages).getNextStartedActivity().getStringExtra("attachid"));
		// The right-hand title button clears the messages: the adapter empties and the cache file
		// is deleted.
		messages.findViewById(R.id.textView_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(cache.exists());
	}

	@Test
	public void loadingMoreOfAFriendsCircleAppendsTheNextPageOnce() throws Exception {
		Backend.User friend = Session.login("13840000352", "Friend");
		Backend.User me = Session.login("13840000351", "Me");
		befriend(me, friend);
		for (int i = 0; i < 12; i++) post(friend, "post " + i, 0);
		// Opens the friend's circle with the friend's uid and nickname as extras, not from my
		// profile.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TracePatMyCircleActivity.class)
				.putExtra("uid", friend.uid).putExtra("friendid", friend.uid).putExtra("nickname", "Friend");
		// The first page lists 10 of the 12 posts; a friend's circle has no post-today row.
		final XListView list = listOf(openActivity(intent), 10);

		((XListView.IXListViewListener) list.getContext()).onLoadMore();
		idleUntil(() -> list.getAdapter().getCount() > 12);
		idleUntil(() -> false);

		// Twelve posts plus the 2 extras: the second page was appended only once.
		assertEquals(12 + 2, list.getAdapter().getCount());
		// Posts are listed newest first, so the first post made, post 0, is the last one at item
		// 12.
		assertEquals("post 0", ((TracePatMyCircleInf) list.getAdapter().getItem(12)).getDescription());
	}
}
