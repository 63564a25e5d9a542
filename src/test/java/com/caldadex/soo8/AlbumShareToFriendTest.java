/*
 * Sends an album photo to friends and checks each side. openAlbum builds MyAlbumActivity without
 * extras and idles until its grid is filled. The main test ticks a photo and shares it through the
 * popup's for_soo8 entry. It picks both friends in AlbumShareToFriend, then opens the newest
 * conversation from the 位信 screen and checks every friend's stored image message. The second test
 * shows that the share button with nothing ticked only toasts.
 */
package com.caldadex.soo8;

import static com.caldadex.soo8.Session.idleUntil;
import static com.caldadex.soo8.Session.openActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.album.MyAlbumActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.Backend;

/** Sharing a photo picked in the album (MyAlbumActivity's share button) with friends in chat (AlbumShareToFriend). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h2000dp")
public class AlbumShareToFriendTest {

	/** The album as the feed's photo choice opens it (no extras), once its grid is filled. */
	static MyAlbumActivity openAlbum() throws Exception {
		MyAlbumActivity album = (MyAlbumActivity) openActivity(new Intent(RuntimeEnvironment.getApplication(), MyAlbumActivity.class));
		GridView grid = (GridView) album.findViewById(R.id.grid_view);
		// The tests tick the cell at child index 1, so the grid must hold more than one child
		// before it is used.
		idleUntil(() -> grid.getChildCount() > 1);
		return album;
	}

	@Test
	public void albumPhotoIsSentToFriendsAndShownInTheirChat() throws Exception {
		Backend.User[] friends = TrackShareActivityTest.loginWithFriends("13880000101", "13880000102", "13880000103");
		SAddressMessageActivityTest.loadFriends();
		File photo = TracePatSendTest.galleryPhoto("harbour.jpg");
		MyAlbumActivity album = openAlbum();

		((GridView) album.findViewById(R.id.grid_view)).getChildAt(1).findViewById(R.id.check_box).performClick();
		album.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.for_soo8).performClick();
		Activity picker = openActivity(shadowOf(album).getNextStartedActivity());
		assertTrue(picker instanceof AlbumShareToFriend);
		assertTrue(album.isFinishing());
		ListView list = (ListView) picker.findViewById(R.id.listView_friend);
		// Both friend rows must be laid out before performItemClick can select each of them;
		// share_ok then sends to both and finishes the picker.
		idleUntil(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		picker.findViewById(R.id.share_ok).performClick();
		assertTrue(picker.isFinishing());

		// 位信: the newest friend's conversation opens its chat, which shows the photo sent
		SAddressMessageActivity messages = SAddressMessageActivityTest.open();
		// Waits for the 位信 list to reach four entries so that row 0 is final before it is read.
		idleUntil(() -> ((ListView) messages.findViewById(R.id.listView)).getAdapter().getCount() == 4);
		View row = SAddressMessageActivityTest.row(messages, 0);
		// Either friend's conversation may come first, so the expected user is picked from row 0's
		// name: "Friend0" selects friends[0], anything else friends[1].
		Backend.User opened = friends[SAddressMessageActivityTest.text(row, R.id.name).equals("Friend0") ? 0 : 1];
		row.findViewById(R.id.list_item_layout).performClick();
		ChatActivity chat = (ChatActivity) openActivity(shadowOf(messages).getNextStartedActivity());

		assertEquals(opened.uid, chat.getToChatUsername());
		// Every friend's conversation holds exactly one IMAGE message, addressed to that friend,
		// carrying the gallery photo's file name and marked SUCCESS.
		for (Backend.User friend : friends) {
			List<EMMessage> sent = EMChatManager.getInstance().getConversation(friend.uid).getAllMessages();
			assertEquals(1, sent.size());
			assertEquals(EMMessage.Type.IMAGE, sent.get(0).getType());
			assertEquals(friend.uid, sent.get(0).getTo());
			assertEquals(photo.getName(), ((ImageMessageBody) sent.get(0).getBody()).getFileName());
			assertEquals(EMMessage.Status.SUCCESS, sent.get(0).status);
		}
		// The opened chat lists just that one photo.
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
	}

	@Test
	public void shareWithNoPhotoTickedIsRefused() throws Exception {
		Session.login("13880000111", "Me");
		TracePatSendTest.galleryPhoto("quay.jpg");
		MyAlbumActivity album = openAlbum();

		// A gallery photo exists but none is ticked, so the share button shows the 请选择照片 toast,
		// opens no popup and starts nothing.
		album.findViewById(R.id.right_btn).performClick();

		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertNull(shadowOf(album).getNextStartedActivity());
	}
}
