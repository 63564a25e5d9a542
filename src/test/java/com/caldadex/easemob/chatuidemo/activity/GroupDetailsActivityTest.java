/*
 * Robolectric tests that drive the group details screen and each screen it starts, checking both
 * the views and the backend's stored groups. Each test logs users in through Session, seeds a
 * group with group(), opens its chat with openChat() and then the details with openDetails(),
 * which waits until loading has ended. A child screen is taken with child(), which pops the next
 * intent started for a result and builds that activity. After the child is used, returnResult()
 * waits for it to finish and passes its result back to the details screen, which is what makes the
 * details refresh. The looper is paused, so waitFor and idle() must drive it; group() and
 * openChat() are public static and are also used by the conversation list tests.
 */
package com.caldadex.easemob.chatuidemo.activity;

import static com.caldadex.soo8.Session.befriend;
import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.waitFor;
import static com.caldadex.soo8.chatgroup.AddChatGroupTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.AppHost;
import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.bean.AddChatGroupBean;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The group details screen and what it starts (rename, notice, nickname, members, leave, dissolve, location). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupDetailsActivityTest {

	/**
	 * The session's backend, fetched again before each test; assertions read its groups and users
	 * to see what the screens wrote.
	 */
	Backend backend;

	@Before
	public void startBackend() throws Exception {
		// group() stores groups through Session.backend() while assertions read this field, so the
		// tests rely on both calls returning the same backend.
		backend = Session.backend();
	}

	/** A group on the backend owned by owner, holding owner and the others as people (sourceType 0). */
	public static Backend.Group group(String gid, String name, Backend.User owner, Backend.User... others) throws Exception {
		// The owner is added first and the others in argument order; members are keyed by uid, so
		// passing the same user twice keeps a single entry.
		Backend.Group g = new Backend.Group();
		g.gid = gid;
		g.gname = name;
		g.owner = owner.uid;
		g.portraitUrl = "";
		member(g, owner);
		for (Backend.User u : others) {
			member(g, u);
		}
		// Stored under gid, replacing any group already held under that id; each test therefore
		// uses its own gid and its own phone numbers.
		Session.backend().groups.put(gid, g);
		return g;
	}

	static void member(Backend.Group g, Backend.User u) {
		// Only sourceType and nickName are set; note stays unset, and the nickname tests later
		// read note for the name chosen in the group.
		Backend.Member m = new Backend.Member();
		m.sourceType = "0";
		// The nickname is copied once here, so renaming the user afterwards does not change this
		// member.
		m.nickName = u.nickname;
		g.members.put(u.uid, m);
	}

	/** The group's chat as the app opens it (ChatActivity.startChatActivity's extras). */
	public static ChatActivity openChat(Backend.Group g) {
		Intent intent = new Intent().putExtra("chatType", 2).putExtra("groupId", g.gid).putExtra("groupName", g.gname)
				.putExtra("groupPortraitUrl", g.portraitUrl);
		// setup() runs create, start and resume, so the chat is on screen and its details button
		// can be clicked.
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The other member (Ann, or Owner when the group is theirs) and then me (Me) logged in, and the group gid of the two, owned by me when mine; its chat opened. */
	static ChatActivity chatOfTwo(String otherPhone, String myPhone, String gid, String name, boolean mine) throws Exception {
		// The other user logs in first and me last, so the screens opened next run as me.
		Backend.User other = Session.login(otherPhone, mine ? "Ann" : "Owner");
		Backend.User me = Session.login(myPhone, "Me");
		// mine picks the owner: me when true, otherwise the other user, with me then a plain
		// member.
		return openChat(mine ? group(gid, name, me, other) : group(gid, name, other, me));
	}

	/** Opens the details from the group chat's details button and waits until they are loaded. */
	static GroupDetailsActivity openDetails(ChatActivity chat) throws Exception {
		chat.findViewById(R.id.chat_group_details).performClick();
		// getNextStartedActivity pops the intent the chat just started, so it must be read right
		// after the click.
		Intent intent = shadowOf(chat).getNextStartedActivity();
		final GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
		// Loading ends when the progress bar turns INVISIBLE; asserting before that would see
		// views not yet filled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.findViewById(R.id.group_details_progressBar).getVisibility() == View.INVISIBLE;
			}
		});
		return details;
	}

	/** The screen the parent started for a result, of the expected class. */
	public static <T extends Activity> T child(Activity parent, Class<T> cls) {
		// Each call consumes one started-for-result intent, so a test must start a screen before
		// every call to child().
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		// Checking the class first makes a wrong screen fail here, with a clear message, rather
		// than in a later cast or lookup.
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Taps the grid's "+" and returns the add-members screen once it lists that many friends. */
	static GroupDetailsMemberEditActivity addMembers(GroupDetailsActivity details, final int friends) throws Exception {
		GridView grid = (GridView) details.findViewById(R.id.gv_group_member);
		// The second-to-last tile is the add button; the last tile, used in the removal test,
		// opens the same edit screen for removing members.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.iv_avatar).performClick();
		GroupDetailsMemberEditActivity edit = child(details, GroupDetailsMemberEditActivity.class);
		final ListView list = (ListView) edit.findViewById(R.id.listView_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can still be null or short while the friend list loads, so both are
				// checked before the count is compared.
				return list.getAdapter() != null && list.getAdapter().getCount() == friends;
			}
		});
		return edit;
	}

	/** Waits until the child finishes and hands its result to the parent. */
	public static void returnResult(Activity parent, final Activity child) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A child finishes on its own after its action; until isFinishing() is true its
				// result code and data are not final.
				return child.isFinishing();
			}
		});
		// receiveResult hands the child's request intent, result code and result data to the
		// parent's onActivityResult; without it the details screen would never see the change.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Collects the texts of every tile, the action tiles included, so callers test for
	 * containment, not equality.
	 */
	static java.util.List<String> gridTexts(GroupDetailsActivity details) {
		GridView grid = (GridView) details.findViewById(R.id.gv_group_member);
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.addAll(AppHost.texts(grid.getAdapter().getView(i, null, grid)));
		}
		return out;
	}

	@Test
	public void ownerSeesMembersAndMayDissolve() throws Exception {
		GroupDetailsActivity details = openDetails(chatOfTwo("13850000101", "13850000102", "g102", "Hikers", true));

		// The member count label reflects both seeded members.
		assertEquals("全部群成员（2）", text(details, R.id.tv_group_member_count));
		assertEquals("Hikers", text(details, R.id.tv_group_name));
		assertEquals("Me", text(details, R.id.tv_group_selfmember_nick));
		assertTrue(gridTexts(details).containsAll(java.util.Arrays.asList("Me", "Ann")));
		// The owner sees the dissolve button and not the leave button;
		// memberMayLeaveButNotDissolve checks the reverse for a plain member.
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_group_break).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.btn_group_delexit).getVisibility());
	}

	@Test
	public void memberMayLeaveButNotDissolve() throws Exception {
		// mine is false, so the other user owns the group and me can only leave.
		ChatActivity chat = chatOfTwo("13850000111", "13850000112", "g112", "Walkers", false);
		GroupDetailsActivity details = openDetails(chat);
		assertEquals(View.GONE, details.findViewById(R.id.btn_group_break).getVisibility());

		details.findViewById(R.id.btn_group_delexit).performClick();
		ExitGroupDialog dialog = child(details, ExitGroupDialog.class);
		// exit(null) confirms the dialog as its button handler would; the null stands for the
		// clicked view.
		dialog.exit(null);
		returnResult(details, dialog);
		waitFor(finishing(details));

		// Leaving also closes the chat that opened the details, not just the details screen.
		assertTrue(chat.isFinishing());
		// Only the leaving member is removed; the owner and the group itself remain.
		assertTrue(!backend.groups.get("g112").members.containsKey(backend.byPhone("13850000112").uid));
		assertTrue(backend.groups.get("g112").members.containsKey(backend.byPhone("13850000111").uid));
	}

	@Test
	public void ownerDissolvesGroup() throws Exception {
		ChatActivity chat = chatOfTwo("13850000121", "13850000122", "g122", "Runners", true);
		GroupDetailsActivity details = openDetails(chat);

		details.findViewById(R.id.btn_group_break).performClick();
		ExitGroupDialog dialog = child(details, ExitGroupDialog.class);
		// Dissolving reuses the exit dialog, told apart only by its hint text.
		assertEquals(details.getString(R.string.dissolution_group_hint), text(dialog, R.id.chat_exit_text));
		dialog.exit(null);
		returnResult(details, dialog);
		waitFor(finishing(details));

		assertTrue(chat.isFinishing());
		// Dissolving removes the whole group from the backend, not just a member.
		assertTrue(!backend.groups.containsKey("g122"));
	}

	@Test
	public void renamesGroup() throws Exception {
		GroupDetailsActivity details = openDetails(chatOfTwo("13850000131", "13850000132", "g132", "Old name", true));

		// The click handler is called directly; null stands for the clicked view.
		details.changeGroupName(null);
		GroupDetailsChangeGroupNameActivity rename = child(details, GroupDetailsChangeGroupNameActivity.class);
		// The rename field opens holding the current name.
		assertEquals("Old name", text(rename, R.id.et_group_details_change_name_right));
		((EditText) rename.findViewById(R.id.et_group_details_change_name_right)).setText("周末 爬山");
		rename.findViewById(R.id.btn_group_details_change_name_save).performClick();
		returnResult(details, rename);

		// The new name must reach both the backend and the details label, the latter through the
		// returned result.
		assertEquals("周末 爬山", backend.groups.get("g132").gname);
		assertEquals("周末 爬山", text(details, R.id.tv_group_name));
	}

	@Test
	public void renameRefusesEmptyAndOverlongNames() throws Exception {
		GroupDetailsActivity details = openDetails(chatOfTwo("13850000141", "13850000142", "g142", "Kept", true));
		details.changeGroupName(null);
		GroupDetailsChangeGroupNameActivity rename = child(details, GroupDetailsChangeGroupNameActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.et_group_details_change_name_right);

		name.setText("");
		rename.findViewById(R.id.btn_group_details_change_name_save).performClick();
		// An empty name is refused with a toast before any request.
		assertEquals("没有输入昵称，请重新填写", ShadowToast.getTextOfLatestToast());
		// 26 characters, one more than the 25 allowed, so the length check must refuse it.
		name.setText("12345678901234567890123456");
		rename.findViewById(R.id.btn_group_details_change_name_save).performClick();
		assertEquals("群名称不能超过25个字符", ShadowToast.getTextOfLatestToast());
		// idle() lets any delayed finish or request run, so the checks below would catch one.
		idle();

		assertFalse(rename.isFinishing());
		// Neither refusal reached the backend.
		assertEquals("Kept", backend.groups.get("g142").gname);
	}

	@Test
	public void ownerChangesNoticeMembersReadIt() throws Exception {
		GroupDetailsActivity details = openDetails(chatOfTwo("13850000151", "13850000152", "g152", "Club", true));

		details.changeGroupNotice(null);
		GroupDetailsChangeNoticeActivity notice = child(details, GroupDetailsChangeNoticeActivity.class);
		((EditText) notice.findViewById(R.id.et_group_details_change_notice)).setText("周六 8:00 集合");
		// changeNoticeEdit(null) is the submit handler, called directly.
		notice.changeNoticeEdit(null);
		returnResult(details, notice);
		assertEquals("周六 8:00 集合", backend.groups.get("g152").descscription);
		assertEquals("周六 8:00 集合", text(details, R.id.tv_group_notice));

		// Logs in again as the other member, so the notice is now seen by a non-owner.
		Session.login("13850000151", "Ann");
		GroupDetailsActivity annDetails = openDetails(openChat(backend.groups.get("g152")));
		assertEquals("周六 8:00 集合", text(annDetails, R.id.tv_group_notice));
		annDetails.changeGroupNotice(null);
		GroupDetailsChangeNoticeActivity annNotice = child(annDetails, GroupDetailsChangeNoticeActivity.class);
		assertEquals("周六 8:00 集合", text(annNotice, R.id.et_group_details_change_notice));
		// The notice screen names its writer, the owner, and shows the backend's desUpdateTime.
		assertEquals("Me", text(annNotice, R.id.tv_change_notice_create_name));
		assertEquals(backend.groups.get("g152").desUpdateTime, text(annNotice, R.id.tv_change_notice_create_time));
		// A non-owner may read the notice but gets no submit button.
		assertEquals(View.GONE, annNotice.findViewById(R.id.btn_change_notice_submit).getVisibility());
	}

	@Test
	public void noticeOver125CharactersIsRefused() throws Exception {
		ChatActivity chat = chatOfTwo("13850000161", "13850000162", "g162", "Club", true);
		// Set before the details open, so the screen loads this notice and the check below can see
		// it stayed unchanged.
		backend.groups.get("g162").descscription = "old";
		GroupDetailsActivity details = openDetails(chat);
		details.changeGroupNotice(null);
		GroupDetailsChangeNoticeActivity notice = child(details, GroupDetailsChangeNoticeActivity.class);

		((EditText) notice.findViewById(R.id.et_group_details_change_notice)).setText(new String(new char[126]).replace('\0', 'x'));
		notice.changeNoticeEdit(null);
		idle();

		assertEquals("字数超出限制", ShadowToast.getTextOfLatestToast());
		assertFalse(notice.isFinishing());
		assertEquals("old", backend.groups.get("g162").descscription);
	}

	@Test
	public void changesMyNicknameInGroup() throws Exception {
		// mine is false: a plain member changes only their own nickname.
		GroupDetailsActivity details = openDetails(chatOfTwo("13850000171", "13850000172", "g172", "Club", false));

		details.changeNickName(null);
		GroupDetailsChangeNickNameActivity nick = child(details, GroupDetailsChangeNickNameActivity.class);
		assertEquals("Me", text(nick, R.id.et_group_details_change_nick_name_right));
		((EditText) nick.findViewById(R.id.et_group_details_change_nick_name_right)).setText("小明");
		nick.changeGroupInNickName(null);
		returnResult(details, nick);

		// The nickname is stored in the member's note, leaving nickName as it was.
		assertEquals("小明", backend.groups.get("g172").members.get(backend.byPhone("13850000172").uid).note);
		assertEquals("小明", text(details, R.id.tv_group_selfmember_nick));
	}

	@Test
	public void clearingMyNicknameKeepsTheOldOne() throws Exception {
		GroupDetailsActivity details = openDetails(chatOfTwo("13850000211", "13850000212", "g212", "Club", false));
		details.changeNickName(null);
		GroupDetailsChangeNickNameActivity nick = child(details, GroupDetailsChangeNickNameActivity.class);
		((EditText) nick.findViewById(R.id.et_group_details_change_nick_name_right)).setText("");
		// Submitting an empty nickname must leave the shown nickname as it was.
		nick.changeGroupInNickName(null);
		returnResult(details, nick);
		assertEquals("Me", text(details, R.id.tv_group_selfmember_nick));

		details.changeNickName(null);
		nick = child(details, GroupDetailsChangeNickNameActivity.class);
		// Reopening the screen still shows the kept nickname, and a real change afterwards goes
		// through.
		assertEquals("Me", text(nick, R.id.et_group_details_change_nick_name_right));
		((EditText) nick.findViewById(R.id.et_group_details_change_nick_name_right)).setText("小明");
		nick.changeGroupInNickName(null);
		returnResult(details, nick);

		assertEquals("小明", backend.groups.get("g212").members.get(backend.byPhone("13850000212").uid).note);
	}

	@Test
	public void ownerAddsFriendAsMember() throws Exception {
		// Me logs in last; two friends are made, of whom only one is put in the group, so the
		// picker lists two friends with one already a member.
		Backend.User ann = Session.login("13850000181", "Ann");
		Backend.User carl = Session.login("13850000183", "Carl");
		Backend.User me = Session.login("13850000182", "Me");
		befriend(me, ann);
		befriend(me, carl);
		group("g182", "Club", me, ann);
		final GroupDetailsActivity details = openDetails(openChat(backend.groups.get("g182")));

		final GroupDetailsMemberEditActivity edit = addMembers(details, 2);
		final ListView list = (ListView) edit.findViewById(R.id.listView_friend);
		// The adapter's order is not fixed, so the existing member's row is located: 0 if item 0
		// has that nickname, otherwise 1; 1 - annRow is the other friend.
		int annRow = "Ann".equals(((AddChatGroupBean) list.getAdapter().getItem(0)).getNickname()) ? 0 : 1;
		// A friend already in the group is marked in the list.
		assertEquals(View.VISIBLE, list.getAdapter().getView(annRow, null, list).findViewById(R.id.check_select_isInGroup).getVisibility());
		clickRow(list, 1 - annRow);
		clickRow(list, annRow); // already in the group: no effect
		edit.findViewById(R.id.btn_send).performClick();
		returnResult(details, edit);
		// The member count label updates only after the returned result triggers a reload, so it
		// is awaited.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(details, R.id.tv_group_member_count).equals("全部群成员（3）");
			}
		});

		assertEquals(3, backend.groups.get("g182").members.size());
		// Only the picked friend was added, giving three members.
		assertTrue(backend.groups.get("g182").members.containsKey(carl.uid));
	}

	@Test
	public void friendTakenOffThePickedStripIsNotAdded() throws Exception {
		Backend.User ann = Session.login("13850000221", "Ann");
		Backend.User bob = Session.login("13850000223", "Bob");
		Backend.User carl = Session.login("13850000224", "Carl");
		Backend.User me = Session.login("13850000222", "Me");
		// Both friends are outside the group, whose other member is not a friend, so the picker
		// lists exactly two.
		befriend(me, bob);
		befriend(me, carl);
		group("g222", "Club", me, ann);
		GroupDetailsActivity details = openDetails(openChat(backend.groups.get("g222")));
		GroupDetailsMemberEditActivity edit = addMembers(details, 2);
		final ListView list = (ListView) edit.findViewById(R.id.listView_friend);

		clickRow(list, 0);
		clickRow(list, 1);
		// Row 0 is the first pick, the one whose chip is removed below.
		String unpicked = ((AddChatGroupBean) list.getAdapter().getItem(0)).getUid();
		AdapterView<?> strip = (AdapterView<?>) edit.findViewById(R.id.horizon_listview);
		// Tapping the first chip in the picked strip unpicks that friend, and the confirm button's
		// count drops from 2 to 1.
		strip.performItemClick(null, 0, 0); // the first pick's chip
		assertEquals("确认(1)", ((TextView) edit.findViewById(R.id.btn_send)).getText().toString());
		edit.findViewById(R.id.btn_send).performClick();
		returnResult(details, edit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.groups.get("g222").members.size() == 3;
			}
		});
		// After the count reaches 3, idle() gives a second, unwanted add time to arrive before the
		// final checks.
		idle();

		assertFalse(backend.groups.get("g222").members.containsKey(unpicked));
		assertEquals(3, backend.groups.get("g222").members.size());
	}

	@Test
	public void friendsPickedFromSearchAndFromTheListAreBothAdded() throws Exception {
		Backend.User ann = Session.login("13850000231", "Ann");
		Backend.User bob = Session.login("13850000233", "Bob");
		Backend.User carl = Session.login("13850000234", "Carl");
		Backend.User me = Session.login("13850000232", "Me");
		befriend(me, bob);
		befriend(me, carl);
		group("g232", "Club", me, ann);
		GroupDetailsActivity details = openDetails(openChat(backend.groups.get("g232")));
		GroupDetailsMemberEditActivity edit = addMembers(details, 2);
		final ListView list = (ListView) edit.findViewById(R.id.listView_friend);

		((EditText) edit.findViewById(R.id.et_search)).setText(((AddChatGroupBean) list.getAdapter().getItem(1)).getNickname());
		clickRow(list, 0); // the second friend, first of the search
		((EditText) edit.findViewById(R.id.et_search)).setText("a"); // a letter typed, then deleted
		((EditText) edit.findViewById(R.id.et_search)).setText("");
		clickRow(list, 0); // the first friend, in the whole list again
		edit.findViewById(R.id.btn_send).performClick();
		returnResult(details, edit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.groups.get("g232").members.size() > 2;
			}
		});
		idle();

		// A pick made in a filtered list must survive the filter being cleared; both friends end
		// up added.
		assertTrue(backend.groups.get("g232").members.containsKey(bob.uid));
		assertTrue(backend.groups.get("g232").members.containsKey(carl.uid));
	}

	@Test
	public void ownerRemovesMemberButNotHimself() throws Exception {
		Backend.User ann = Session.login("13850000191", "Ann");
		Backend.User bob = Session.login("13850000193", "Bob");
		Backend.User me = Session.login("13850000192", "Me");
		// No one is befriended: removal lists the group's members, not friends.
		group("g192", "Club", me, ann, bob);
		GroupDetailsActivity details = openDetails(openChat(backend.groups.get("g192")));

		GridView grid = (GridView) details.findViewById(R.id.gv_group_member);
		// The last tile opens the member edit screen in removal mode.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_avatar).performClick();
		// The first removal screen picks one member and is left with the back button, so nothing
		// is removed.
		GroupDetailsMemberEditActivity left = child(details, GroupDetailsMemberEditActivity.class); // ticks Bob, then backs out
		ListView leftList = (ListView) left.findViewById(R.id.listView_friend);
		for (int i = 0; i < 3; i++) {
			if (((AddChatGroupBean) leftList.getAdapter().getItem(i)).getUid().equals(bob.uid)) {
				clickRow(leftList, i);
			}
		}
		left.findViewById(R.id.imageView_back).performClick();
		returnResult(details, left);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_avatar).performClick();
		GroupDetailsMemberEditActivity edit = child(details, GroupDetailsMemberEditActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.listView_friend);
		// The aborted pick changed nothing: all three members are still listed.
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			String uid = ((AddChatGroupBean) list.getAdapter().getItem(i)).getUid();
			if (!uid.equals(ann.uid)) {
				// Clicks every row but one: the member to remove and the owner, whose pick has no
				// effect.
				clickRow(list, i); // bob, and me (the owner: no effect)
			}
		}
		edit.findViewById(R.id.btn_del).performClick();
		returnResult(details, edit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Awaited since the removal is written after the result returns; the owner and the
				// unpicked member remain.
				return backend.groups.get("g192").members.size() == 2;
			}
		});

		assertTrue(backend.groups.get("g192").members.containsKey(me.uid));
		assertTrue(backend.groups.get("g192").members.containsKey(ann.uid));
	}

	@Test
	public void stopsSharingMyLocationWhenLeavingDetails() throws Exception {
		// mine is false; the details screen loads the member's sharing switch as checked, which is
		// awaited.
		ChatActivity chat = chatOfTwo("13850000201", "13850000202", "g202", "Club", false);
		final String me = backend.byPhone("13850000202").uid;
		chat.findViewById(R.id.chat_group_details).performClick();
		// An ActivityController is kept, unlike openDetails, so the screen can be paused, stopped
		// and destroyed later.
		ActivityController<GroupDetailsActivity> c = Robolectric.buildActivity(GroupDetailsActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
		final CheckBox share = (CheckBox) c.get().findViewById(R.id.cb_group_mylocation_set);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.isChecked();
			}
		});

		share.performClick();
		// Tearing the screen down after unchecking must carry the change to the backend.
		c.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the backend to hold "1" for this member once the screen has been
				// destroyed.
				return "1".equals(backend.groups.get("g202").members.get(me).locationState);
			}
		});
	}

	@Test
	public void closedChangeScreensLeaveNoThreadRunning() throws Exception {
		GroupDetailsActivity details = openDetails(chatOfTwo("13973050001", "13973050002", "g305", "Club", true));
		// Starts all four change screens: three through their handlers and the add-members screen
		// through the second-to-last tile.
		details.changeGroupName(null);
		details.changeGroupNotice(null);
		details.changeNickName(null);
		GridView grid = (GridView) details.findViewById(R.id.gv_group_member);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.iv_avatar).performClick();
		// Pops the four started intents in start order and builds each screen from its class name.
		for (int i = 0; i < 4; i++) {
			Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> c = Robolectric.buildActivity(cls, intent).setup();
			final String name = cls.getSimpleName();
			// Counts threads named after the screen's simple class name once it is set up;
			// destroying it must end one of them.
			final long open = threads(name);
			c.pause().stop().destroy();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return threads(name) == open - 1;
				}
			});
		}
	}

	static long threads(String name) {
		// Counts live threads whose name equals name exactly.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
	}

	/**
	 * Ten rounds of advancing the paused main looper 100 ms and sleeping 20 ms, about 1 s of
	 * looper time, let background work post to the main thread and run.
	 */
	public static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Lets waitFor poll until the activity calls finish().
	 */
	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
