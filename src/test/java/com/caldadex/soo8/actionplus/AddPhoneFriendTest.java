package com.caldadex.soo8.actionplus;

import static com.caldadex.soo8.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts.Photo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.myinformation.InvitePhoneFriend;
import com.caldadex.soo8.myinformation.MyFriendInformation;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/** Friends from the phone's address book: the sorted list, its filter, a member's profile and inviting a non-member. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddPhoneFriendTest {

	/** The device's address book (phone contacts, and the SIM card's under "icc"). */
	public static class Contacts extends ContentProvider {
		/**
		 * The fields are static so open can set them before the activity queries. They start empty
		 * and keep the last values set across tests.
		 */
		static String[][] phone = {}, sim = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort. It returns every row of the array chosen by the
		 * URI's authority, with photo id 0 and contact id 1 for all rows.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID });
			for (String[] row : "icc".equals(uri.getAuthority()) ? sim : phone) c.addRow(new Object[] { row[0], row[1], 0, 1 });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static AddPhoneFriend open(String[][] phone, String[][] sim) throws InterruptedException {
		Contacts.phone = phone;
		Contacts.sim = sim;
		Robolectric.setupContentProvider(Contacts.class, Phone.CONTENT_URI.getAuthority());
		// Registering the same class under "icc" makes SIM queries return the sim array.
		Robolectric.setupContentProvider(Contacts.class, "icc");
		AddPhoneFriend screen = Robolectric.buildActivity(AddPhoneFriend.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_addPhoneFriend);
		waitFor(() -> list.getAdapter() != null);
		return screen;
	}

	static String name(ListView list, int position) {
		// Builds a fresh row through getView with no recycled view, so it works for rows that are
		// not laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_displayName)).getText().toString();
	}

	@Test
	public void listsMobileNumbersSortedAndFiltered() throws Exception {
		Session.login("13830000031", "Me");
		// Six entries go in: four from the phone and two from the SIM. Ivy's number appears in
		// both, once with spaces; the landline and the five-digit number do not show. That leaves
		// three rows, and the "+86 138-3000-0035" entry is kept as 王五.
		AddPhoneFriend screen = open(new String[][] { { "王五", "+86 138-3000-0035" }, { "Ivy", "13830000032" }, { "Office", "010-12345678" },
				{ "Short", "12345" } }, new String[][] { { "Ivy", "138 3000 0032" }, { "陈一", "13830000036" } });
		ListView list = (ListView) screen.findViewById(R.id.listView_addPhoneFriend);

		assertEquals(3, list.getAdapter().getCount());
		assertEquals("陈一", name(list, 0));
		assertEquals("Ivy", name(list, 1));
		assertEquals("王五", name(list, 2));
		assertEquals("W", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.catalog)).getText().toString());

		((EditText) screen.findViewById(R.id.et_input)).setText("138300000");
		// The prefix "138300000" is shared by all three kept numbers, so the list stays at three
		// and stays visible.
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getVisibility() == View.VISIBLE);
		((EditText) screen.findViewById(R.id.et_input)).setText("王");
		// "王" matches only the name 王五.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("王五", name(list, 0));
		((EditText) screen.findViewById(R.id.et_input)).setText("Zed");
		// With no match the list is hidden and the empty-text view is shown instead.
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_null).getVisibility());
	}

	@Test
	public void phoneWithoutSimCardListsItsContacts() throws Exception {
		Session.login("13830000045", "Me");
		Contacts.phone = new String[][] { { "Ivy", "13830000046" } };
		Robolectric.setupContentProvider(Contacts.class, Phone.CONTENT_URI.getAuthority());// no "icc" provider
		// No "icc" provider is registered in this test, yet the phone contacts still load.
		AddPhoneFriend screen = Robolectric.buildActivity(AddPhoneFriend.class, new Intent()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView_addPhoneFriend);
		waitFor(() -> list.getAdapter() != null);

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ivy", name(list, 0));
	}

	@Test
	public void memberOpensProfileAndOthersAreInvited() throws Exception {
		// Kim has an account and Lea's number has none. Kim sorts first, so she is row 0.
		Backend.User kim = Session.login("13830000037", "Kim");
		Backend.User me = Session.login("13830000038", "Me");
		AddPhoneFriend screen = open(new String[][] { { "Kim", "13830000037" }, { "Lea", "13830000039" } }, new String[0][]);
		ListView list = (ListView) screen.findViewById(R.id.listView_addPhoneFriend);

		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_phoneitem).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyFriendInformation.class.getName(), next.getComponent().getClassName());
		assertEquals(kim.uid, next.getStringExtra("fid"));
		// Kim is a member but not befriended, so the profile opens with isfriend "0".
		assertEquals("0", next.getStringExtra("isfriend"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_phoneitem).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(InvitePhoneFriend.class.getName(), next.getComponent().getClassName());
		// Builds the invite screen from the captured intent so it gets the same extras.
		InvitePhoneFriend invite = Robolectric.buildActivity(InvitePhoneFriend.class, next).setup().get();
		assertEquals("Lea", ((TextView) invite.findViewById(R.id.tv_nikename)).getText().toString());
		TextView button = (TextView) invite.findViewById(R.id.tv_invite);
		button.performClick();
		// The button label changes to 已邀请 once the invitation has gone through.
		waitFor(() -> "已邀请".equals(button.getText().toString()));
		// The backend records each invitation as the inviter's uid and the invited number joined
		// by a space.
		assertTrue(Session.backend().invitations.contains(me.uid + " 13830000039"));
	}
}
