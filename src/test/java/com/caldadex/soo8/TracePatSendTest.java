/*
 * Walks the publishing path: the feed's camera icon opens a choice dialog, the photo choice opens
 * the album, the album's send button opens the send screen, and its send button uploads to the
 * in-process backend, whose attachment map the tests then inspect. Robolectric does not launch
 * started intents, so each step takes the next started intent from a shadow and opens it with
 * openActivity, or passes a result back with receiveResult. Photos are real JPEG files registered
 * with the media store by galleryPhoto, and recordFromTheFeed names a video file through a system
 * property. TracePatSendActivity.imageList is static and outlives each test, so tests end by
 * checking it is empty or clearing it.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.intentWithMyProfile;
import static com.caldadex.soo8.Session.openActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.caldadex.easemob.chatuidemo.activity.RecorderVideoActivity;
import com.caldadex.soo8.album.MyAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import backend.Backend;

/** Publishing a post (TracePatSendActivity) with photos picked in the album (MyAlbumActivity) or a recorded video. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h2000dp")
public class TracePatSendTest {

	/** A small JPEG saved to the device's pictures through the media store, where the album reads it; its file. */
	static File galleryPhoto(String name) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting the row makes the media store assign a file path for the image.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		File f;
		// Reads the DATA column back to learn that path; the row was just inserted, so moveToFirst
		// is expected to find it.
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			f = new File(c.getString(0));
		}
		// The assigned directory may not exist yet in the test sandbox, so it is created before
		// writing.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (OutputStream out = new FileOutputStream(f)) {
			// These exact file bytes are compared with what the backend receives in the photo post
			// test.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/**
	 * Unlike the feed tests, the activity itself is returned, because these tests need its started
	 * intents.
	 */
	static Activity openFeed() throws Exception {
		return openActivity(intentWithMyProfile(TracePatFriendsCircleNewActivity.class));
	}

	/** Taps the feed's camera icon and picks the dialog's choice (0 photo, 1 video). */
	static void chooseFromCameraIcon(Activity feed, int which) {
		feed.findViewById(R.id.imageView_information).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's choices are found by walking its decor view, since the list has no id used
		// here.
		ListView choices = find(dialog.getWindow().getDecorView(), ListView.class);
		// Clicks the row with the choice as both position and id, as a tap on that row would.
		choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
	}

	/**
	 * Depth-first search that returns v itself when it matches, else the first match among its
	 * children in order, or null when there is none.
	 */
	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	static Backend.Attachment latestPostOf(Backend.User u) throws Exception {
		Backend.Attachment latest = null;
		for (Backend.Attachment a : Session.backend().attachments.values()) {
			// Keeps the last match the map iteration yields and returns null when u has no post;
			// each test here makes at most one post per user.
			if (a.uid.equals(u.uid)) latest = a;
		}
		return latest;
	}

	@Test
	public void photoPostFromTheFeedThroughTheAlbum() throws Exception {
		final Backend.User me = Session.login("13840000101", "Me");
		File photo = galleryPhoto("beach.jpg");
		Activity feed = openFeed();

		chooseFromCameraIcon(feed, 0);
		// Position 1 is the first photo, since 0 is the camera tile.
		Activity send = openActivity(pick((MyAlbumActivity) openActivity(shadowOf(feed).getNextStartedActivity()), 1));
		assertTrue(send instanceof TracePatSendActivity);
		// Two grid items: the picked photo and, at position 1, the tile that opens the album
		// again, as the next test uses.
		assertEquals(2, ((GridView) send.findViewById(R.id.grid_view)).getAdapter().getCount());
		((EditText) send.findViewById(R.id.et_saysomething)).setText("at the beach");
		// On the send screen the same id is the send button.
		send.findViewById(R.id.imageView_information).performClick();
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		Backend.Attachment post = latestPostOf(me);
		assertNotNull(post);
		assertEquals(1, post.files);
		// The uploaded bytes must equal the gallery file unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), post.data.get(0));
		assertEquals("PICTURE", post.fields.get("genre").getAsString());
		assertEquals("at the beach", post.fields.get("description").getAsString());
		// Only the shape of the shooting time is checked, since it comes from the current clock.
		assertTrue(post.fields.get("shootingTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue("the picked photo stays in the gallery", photo.exists());
		// Sending leaves the shared image list empty for the next post.
		assertEquals(0, TracePatSendActivity.imageList.size());
	}

	/** Picks the album's photos at grid positions (0 is the camera tile) and taps its send button; the album's next screen. */
	static Intent pick(MyAlbumActivity album, int... positions) throws Exception {
		GridView grid = (GridView) album.findViewById(R.id.grid_view);
		// Waits for photo tiles beyond the camera tile to be laid out.
		idleUntil(() -> grid.getChildCount() > 1);
		// Ticks each position in the order given, so the limit test sees the fifth tick refused.
		for (int p : positions) grid.getChildAt(p).findViewById(R.id.check_box).performClick();
		album.findViewById(R.id.imageView_information).performClick();
		// Null when the album started nothing, as when no photo is ticked.
		return shadowOf(album).getNextStartedActivity();
	}

	@Test
	public void morePhotosAddedFromTheSendScreenGoInOnePost() throws Exception {
		final Backend.User me = Session.login("13840000111", "Me");
		galleryPhoto("one.jpg");
		galleryPhoto("two.jpg");
		Activity feed = openFeed();
		chooseFromCameraIcon(feed, 0);
		Activity send = openActivity(pick((MyAlbumActivity) openActivity(shadowOf(feed).getNextStartedActivity()), 1));

		GridView grid = (GridView) send.findViewById(R.id.grid_view);
		// Tapping the tile at position 1 opens the album for a result instead of a fresh send
		// screen.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent forResult = shadowOf(send).getNextStartedActivity();
		assertTrue(forResult.getBooleanExtra("for_result", false));
		MyAlbumActivity album = (MyAlbumActivity) openActivity(forResult);
		// Picks the second photo; in result mode the album answers with a result, so the returned
		// intent is ignored.
		pick(album, 2);
		// Hands the album's result back to the send screen, as the system would on return.
		shadowOf(send).receiveResult(forResult, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// Two photos plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		send.findViewById(R.id.imageView_information).performClick();
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(2, latestPostOf(me).files);
		assertEquals(0, TracePatSendActivity.imageList.size());
	}

	@Test
	public void albumTakesAtMostFourPhotosAndAtLeastOne() throws Exception {
		Session.login("13840000121", "Me");
		for (int i = 0; i < 5; i++) galleryPhoto("p" + i + ".jpg");
		Activity feed = openFeed();
		chooseFromCameraIcon(feed, 0);
		MyAlbumActivity album = (MyAlbumActivity) openActivity(shadowOf(feed).getNextStartedActivity());

		// Sending with nothing ticked is refused with a toast and starts nothing.
		album.findViewById(R.id.imageView_information).performClick();
		assertEquals("请选择要发送的图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(album).getNextStartedActivity());

		// Ticks five photos, one more than allowed.
		Intent next = pick(album, 1, 2, 3, 4, 5);
		assertEquals("最多只能选4张", ShadowToast.getTextOfLatestToast());
		// The fifth tick, at grid position 5, must have been undone.
		assertFalse(((CheckBox) ((GridView) album.findViewById(R.id.grid_view)).getChildAt(5).findViewById(R.id.check_box)).isChecked());
		assertEquals(TracePatSendActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, TracePatSendActivity.imageList.size());
		// imageList is static and this test never sends, so it is cleared here for the tests after
		// it.
		TracePatSendActivity.imageList.clear();
	}

	/** Records with the recorder stand-in (its video is the file named by soo8.camera.video); the screen the feed opens next. */
	static Intent recordFromTheFeed(Activity feed, File video) throws Exception {
		// Set only while the recorder runs and cleared in the finally block, so other tests never
		// see it.
		System.setProperty("soo8.camera.video", video.getAbsolutePath());
		try {
			chooseFromCameraIcon(feed, 1);
			Intent recorder = shadowOf(feed).getNextStartedActivity();
			// The recorder is built from the intent the feed started and finishes with a result
			// during setup.
			Activity rec = Robolectric.buildActivity(RecorderVideoActivity.class, recorder).setup().get();
			// Passes the recorder's result back to the feed, which then decides whether to open
			// the send screen.
			shadowOf(feed).receiveResult(recorder, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
			// Null when the feed started nothing after the result, as with an empty recording.
			return shadowOf(feed).getNextStartedActivity();
		} finally {
			System.clearProperty("soo8.camera.video");
		}
	}

	@Test
	public void videoPostFromTheFeed() throws Exception {
		final Backend.User me = Session.login("13840000131", "Me");
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
		// A short, non-empty file; only its existence and size matter here.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		Activity feed = openFeed();

		Activity send = openActivity(recordFromTheFeed(feed, video));
		// A video post shows its video view on the send screen.
		assertEquals(View.VISIBLE, send.findViewById(R.id.video_view).getVisibility());
		((EditText) send.findViewById(R.id.et_saysomething)).setText("my clip");
		send.findViewById(R.id.imageView_information).performClick();
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		Backend.Attachment post = latestPostOf(me);
		assertEquals("VIDEO", post.fields.get("genre").getAsString());
		assertEquals("my clip", post.fields.get("description").getAsString());
		assertEquals(1, post.files);
	}

	@Test
	public void emptyRecordingIsNotOffered() throws Exception {
		Session.login("13840000141", "Me");
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "empty.mp4");
		// A zero-length file, which must not be offered for sending.
		video.createNewFile();
		Activity feed = openFeed();

		assertNull(recordFromTheFeed(feed, video));
		assertEquals("视频保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overlongDescriptionIsRefusedBeforeUpload() throws Exception {
		final Backend.User me = Session.login("13840000151", "Me");
		galleryPhoto("long.jpg");
		Activity feed = openFeed();
		chooseFromCameraIcon(feed, 0);
		Activity send = openActivity(pick((MyAlbumActivity) openActivity(shadowOf(feed).getNextStartedActivity()), 1));

		((EditText) send.findViewById(R.id.et_saysomething)).setText(new String(new char[201]).replace('\0', 'x'));
		send.findViewById(R.id.imageView_information).performClick();
		// Runs queued work for as long as idleUntil waits, so any upload would have landed before
		// the checks.
		idleUntil(() -> false);

		assertEquals("亲，字数不能超过200哦", ShadowToast.getTextOfLatestToast());
		assertNull(latestPostOf(me));
		// The screen stays open so the text can be shortened.
		assertFalse(send.isFinishing());
		// Leaving by the back icon must also empty the shared image list.
		send.findViewById(R.id.imageView_back).performClick();
		assertEquals(0, TracePatSendActivity.imageList.size());
	}
}
