/*
 * Checks which cares the main map marks after the user edits the shown set through the grid screen
 * and its chooser. Each test logs in a fresh phone, gives it cares with positions, and opens the
 * main activity. It then walks the flow: the main button opens the grid, a Plus or Mins tile opens
 * the chooser, rows are ticked, and the chooser is saved before the main screen resumes. The main
 * controller is kept in a field so the grid step can stop it and the save step can restart it.
 * Results are read both from the map's markers and from the user's seltags map.
 */
package com.caldadex.soo8.activities;

import static com.caldadex.soo8.Session.text;
import static com.caldadex.soo8.SoueightActivityTest.care;
import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static com.caldadex.soo8.SoueightActivityTest.marker;
import static com.caldadex.soo8.SoueightActivityTest.next;
import static com.caldadex.soo8.SoueightActivityTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.SoueightActivityTest;
import com.caldadex.soo8.utils.MyActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Which cares the main map shows: main screen -> "地图显示" -> Plus/Mins -> tick -> save -> the map again. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp")// a phone's screen: the chooser's list shows every row
public class CareObjectSelectedAtyTest {

	/**
	 * Set by start; tests read its seltags map, keyed by care id, to see what the save recorded.
	 */
	Backend.User me;
	/**
	 * Held across steps because openSelected pauses and stops it and saveAndBack restarts it,
	 * matching the background and foreground lifecycle around the other screens.
	 */
	ActivityController<SoueightActivity> main;

	@Before
	public void startBackend() throws Exception {
		// Runs before each test, ahead of any login that start performs.
		Session.backend();
		SoueightActivityTest.newProcess();
	}

	private void start(String phone) throws Exception {
		// Ids derive from the phone: for 13860000001 the first care is c138600000011 on device
		// D138600000011, which are the ids the tests later look up in seltags.
		me = Session.login(phone, "选车");
		care(me, "c" + phone + "1", "小车", "CAR", "D" + phone + "1");
		care(me, "c" + phone + "2", "大车", "CAR", "D" + phone + "2");
		// Each device needs a point or its care has no marker to wait for or to vanish.
		point("D" + phone + "1", 39.95, 116.41, "");
		point("D" + phone + "2", 39.96, 116.42, "");
	}

	private SoueightActivity openMain() throws Exception {
		main = Robolectric.buildActivity(SoueightActivity.class).setup();
		// 大车 is shown in every test, including the one that hides 小车 beforehand, so waiting on its
		// marker works for all of them.
		loopUntil(() -> marker(main.get(), "大车") != null);
		return main.get();
	}

	/** From the main screen's button to the grid of what the map shows (grid loaded). */
	private CareObjectSelectedAty openSelected(final int shown) throws Exception {
		main.get().findViewById(R.id.main_care_objects).performClick();
		// The main screen is moved to the background before the grid is taken from its started
		// activities.
		main.pause().stop();
		final CareObjectSelectedAty sel = next(main.get(), CareObjectSelectedAty.class);
		// The grid holds one cell per shown care plus two trailing tiles (Plus, Mins), so three
		// shown cares mean five children.
		loopUntil(() -> grid(sel).getChildCount() == shown + 2);
		return sel;
	}

	/** Taps the Plus (0) or Mins (1) tile after the cares and opens the chooser, its list loaded. */
	private CareObjectAddAty tile(final CareObjectSelectedAty sel, int which, final int all) throws Exception {
		// Counts from the end: with five children, which = 0 picks index 3 (Plus) and which = 1
		// picks index 4 (Mins); the click goes to the tile's head image, not the cell.
		grid(sel).getChildAt(grid(sel).getChildCount() - 2 + which).findViewById(R.id.img_CareObject_Head).performClick();
		final CareObjectAddAty add = next(sel, CareObjectAddAty.class);
		// all is the number of rows the chooser lists: every shown care for Mins, every care for
		// Plus.
		loopUntil(() -> list(add).getChildCount() == all);
		return add;
	}

	private static AdapterView<?> grid(CareObjectSelectedAty a) {
		return (AdapterView<?>) a.findViewById(R.id.gv_careobject_selected);
	}

	private static AdapterView<?> list(CareObjectAddAty a) {
		return (AdapterView<?>) a.findViewById(R.id.lv_careobject);
	}

	/** Taps the row of the care named name. */
	private static View tick(CareObjectAddAty add, String name) {
		// Only laid-out children are searched, which is why the class fixes a tall screen; a name
		// off screen would not be found.
		AdapterView<?> list = list(add);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_item_name)).getText().toString())) {
				// The row index doubles as the item id here.
				list.performItemClick(row, i, i);
				return row;
			}
		}
		// The message is the care's name, so a failure says which row was missing.
		throw new AssertionError(name);
	}

	/** Saves, then goes back to the main screen (the chooser closes itself and the grid). */
	private void saveAndBack(final CareObjectAddAty add, CareObjectSelectedAty sel) throws Exception {
		add.findViewById(R.id.btn_pub_right_ok).performClick();
		loopUntil(() -> add.isFinishing());
		// Saving closes the grid as well, so by the time the chooser is finishing the grid must
		// already be finishing.
		assertTrue(sel.isFinishing());
		main.restart().start().resume();
	}

	@Test
	public void untickedCaresLeaveTheMainMap() throws Exception {
		start("13860000001");
		// A third care added before the map opens, so the grid starts with three shown.
		care(me, "c138600000013", "货车", "CAR", "D138600000013");
		point("D138600000013", 39.97, 116.43, "");
		final SoueightActivity map = openMain();
		assertNotNull(marker(map, "小车"));

		CareObjectSelectedAty sel = openSelected(3);
		assertEquals("地图显示(3)", text(sel, R.id.tv_pub_left_title));
		CareObjectAddAty add = tile(sel, 1, 3);
		tick(add, "小车");
		tick(add, "货车");
		// The button label carries the count of ticked rows in parentheses.
		assertEquals("删除(2)", text(add, R.id.btn_pub_right_ok));
		saveAndBack(add, sel);

		loopUntil(() -> marker(map, "小车") == null && marker(map, "货车") == null);
		assertNotNull(marker(map, "大车"));
		// Unticked cares are saved as "N" under their care ids; the untouched 大车 needs no entry
		// for this test.
		assertEquals("N", me.seltags.get("c138600000011"));
		assertEquals("N", me.seltags.get("c138600000013"));
		assertFalse(MyActivityManager.mIsSelMarker);
	}

	@Test
	public void hiddenCareTickedAgainIsShownAndShownOnesStayLocked() throws Exception {
		start("13860000002");
		// Hidden before the main screen opens, so the map and grid start without 小车.
		me.seltags.put("c138600000021", "N");
		final SoueightActivity map = openMain();
		assertNull(marker(map, "小车"));

		CareObjectSelectedAty sel = openSelected(1);
		// With one shown care, the grid's first cell is 大车 and the Plus and Mins tiles follow it.
		assertEquals("大车", ((TextView) grid(sel).getChildAt(0).findViewById(R.id.tv_CareObject_Name)).getText().toString());
		CareObjectAddAty add = tile(sel, 0, 2);
		View shown = tick(add, "大车");
		// Tapping an already shown care in the Plus chooser keeps it checked and, per the next
		// assertion, does not count it.
		assertTrue(((CheckBox) shown.findViewById(R.id.chb_select_item)).isChecked());
		// No count suffix: the locked row added nothing to the ticked total.
		assertEquals("确定", text(add, R.id.btn_pub_right_ok));
		tick(add, "小车");
		assertEquals("确定(1)", text(add, R.id.btn_pub_right_ok));
		saveAndBack(add, sel);

		loopUntil(() -> marker(map, "小车") != null);
		// A re-shown care is saved as "Y".
		assertEquals("Y", me.seltags.get("c138600000021"));
	}

	@Test
	public void savingNothingTickedSendsNothing() throws Exception {
		start("13860000003");
		openMain();
		CareObjectSelectedAty sel = openSelected(2);
		CareObjectAddAty add = tile(sel, 1, 2);

		// Mins chooser with no row ticked.
		add.findViewById(R.id.btn_pub_right_ok).performClick();

		assertEquals("请选择关爱对象", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Nothing was recorded, not even "Y" entries for the shown cares.
		assertTrue(me.seltags.isEmpty());
	}
}
