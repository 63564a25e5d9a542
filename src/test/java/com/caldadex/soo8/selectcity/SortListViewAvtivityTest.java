/*
 * Drives the region picker against the test backend: a way bill first opens the picker and cancels
 * it, then the picker is started with the "textView_name_" extra the region row uses. The test
 * clicks a province row and then a city row, waiting with loopUntil while the paused main looper
 * fills each list. It then checks the result code and extra, the backend user's region and the
 * stored "region" preference. The click helper finds a row by matching either name field of each
 * ProvinceBean item.
 */
package com.caldadex.soo8.selectcity;

import static com.caldadex.soo8.SoueightActivityTest.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.Session;
import com.caldadex.soo8.myinformation.ElectronicWayBillActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import backend.Backend;

/** Province, then city: the pick becomes my region. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SortListViewAvtivityTest {

	@Before
	public void startBackend() throws Exception {
		Session.backend();
	}

	@Test
	public void pickedCityBecomesMyRegion() throws Exception {
		Backend.User me = Session.login("13820000091", "选城");
		// a way bill's address row opened the list before, and was backed out of
		ElectronicWayBillActivity bill = Robolectric.buildActivity(ElectronicWayBillActivity.class).setup().get();
		bill.findViewById(R.id.tv_address).performClick();
		// Answers the picker request that the address click started with RESULT_CANCELED and no
		// data, so the bill has backed out before the picker is opened again.
		shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// as MyInformation's region row starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListViewAvtivity.class).putExtra("textView_name_", "地区");
		final SortListViewAvtivity screen = Robolectric.buildActivity(SortListViewAvtivity.class, intent).setup().get();
		final ListView provinces = (ListView) screen.findViewById(R.id.province_list);
		// The province adapter fills only later, and clicking before it has rows would end in the
		// "no row" error.
		loopUntil(() -> provinces.getAdapter().getCount() > 0);
		click(provinces, "浙江");
		// The city list view may not exist until a province is chosen, hence the null check before
		// the cast; the test expects exactly 3 cities for 浙江.
		loopUntil(() -> screen.findViewById(R.id.city_list) != null
				&& ((ListView) screen.findViewById(R.id.city_list)).getAdapter().getCount() == 3);
		click((ListView) screen.findViewById(R.id.city_list), "杭州");
		loopUntil(() -> screen.isFinishing());

		assertEquals(1002, shadowOf(screen).getResultCode());
		// The result joins province and city with one space, and the same string must reach the
		// backend user and the preferences.
		assertEquals("浙江 杭州", shadowOf(screen).getResultIntent().getStringExtra("intent"));
		assertEquals("浙江 杭州", me.region);
		assertEquals("浙江 杭州", SharedPreferencesUtils.getInstance(screen).getValue("region"));
	}

	/** Clicks the row of the list whose item is the province or city named name. */
	static void click(ListView list, String name) {
		// The first matching row wins, so a city named like a province would match whichever row
		// comes first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ProvinceBean bean = (ProvinceBean) list.getAdapter().getItem(i);
			if (name.equals(bean.getProvincialName()) || name.equals(bean.getCityName())) {
				// getView with a null convertView builds a fresh row, and i is passed as both
				// position and id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Reached only when no row matches, failing the test with the missing name.
		throw new AssertionError("no row " + name);
	}
}
