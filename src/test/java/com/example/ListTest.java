/*
 * Runs the same checks on both merchant lists, MerchantsActivity and OrderActivity, comparing
 * their rows as one joined string. open goes through home first because home's appinit fills the
 * cuisine filter. pick drives a filter popup and waits for the reload. Merchants in 佛山市 are named
 * 佛山小馆 plus a number, so rows reduces them to numbers.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.MerchantsActivity;
import com.example.activity.OrderActivity;
import com.example.activity.StoreInfoActivity;
import com.example.activity.TakeOutActivity;
import com.example.modle.CompanyInfo;
import com.example.qhfnayc.R;
import com.evnerio.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reservation (MerchantsActivity) and takeout (OrderActivity) merchant lists. */
@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTestBase {
	/**
	 * A generic array can't be created directly, so a raw Class array is assigned, which needs the
	 * suppression.
	 */
	@SuppressWarnings("unchecked")
	static final Class<? extends Activity>[] LISTS = new Class[] {MerchantsActivity.class, OrderActivity.class};

	static Activity open(Class<? extends Activity> c, String city, double lat, double lng) {
		// Home, the first tab, fills the cuisines of the 菜系 filter from appinit, as in a new process.
		Constants.dishTypeNames = null;
		HomeTest.open(TakeOutActivity.class, city, lat, lng);
		waitUntil(() -> Constants.dishTypeNames != null);
		Activity a = Robolectric.buildActivity(c).setup().get();
		ListView lv = a.findViewById(R.id.lv_order);
		// More than two positions means at least one merchant besides the first and last
		// positions, which rows skips.
		waitUntil(() -> lv.getCount() > 2);
		return a;
	}

	static String rows(Activity a) {
		ListView lv = a.findViewById(R.id.lv_order);
		StringBuilder sb = new StringBuilder();
		// Positions 0 and count-1 are skipped, and 佛山小馆8 followed by 佛山小馆9 become "8,9,".
		for (int i = 1; i < lv.getCount() - 1; i++) sb.append(HomeTest.row(lv, i).replace("佛山小馆", "")).append(',');
		return sb.toString();
	}

	/** Opens the filter's popup, taps its row and waits for the list. */
	static void pick(Activity a, int filter, int label, int row, String text) {
		a.findViewById(filter).performClick();
		ListView pl = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// The row view is built from the adapter so that its text can be checked before the click.
		View v = pl.getAdapter().getView(row, null, pl);
		assertEquals(text, ((TextView) v).getText().toString());
		pl.performItemClick(v, row, row);
		assertEquals(text, HomeTest.text(a, label));
		// The reload shows a dialog, and pick returns once the latest dialog has closed.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String dist(Activity a, int i) {
		ListView lv = a.findViewById(R.id.lv_order);
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_distance)).getText().toString();
	}

	static int footer(Activity a) {
		return a.findViewById(R.id.xlistview_footer_content).getVisibility();
	}

	@Test
	public void listsOpenMerchant() {
		// OrderActivity's list leaves out 湘里人家.
		String[] expect = {"川味小馆,粤港茶餐厅,湘里人家,夜色西餐厅,", "川味小馆,粤港茶餐厅,夜色西餐厅,"};
		for (int k = 0; k < 2; k++) {
			Activity a = open(LISTS[k], "深圳市", 22.5431, 114.0579);
			assertEquals(expect[k], rows(a));
			ListView lv = a.findViewById(R.id.lv_order);
			lv.performItemClick(lv.getChildAt(2), 2, 2);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(StoreInfoActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(2, ((CompanyInfo) i.getSerializableExtra("companyInfo")).getId());
		}
	}

	@Test
	public void filtersAndRefresh() throws Exception {
		for (Class<? extends Activity> c : LISTS) {
			Activity a = open(c, "佛山市", 23.0215, 113.1214);
			pick(a, R.id.distance, R.id.tv_distance, 3, "5公里以内");
			// Filters combine: each pick keeps the others, so the sort orders the 5 km rows, and
			// 粤菜 narrows them to 12 and 11.
			assertEquals("8,9,10,11,12,", rows(a));
			pick(a, R.id.goods, R.id.tv_goods, 3, "人均最低");
			assertEquals("8,10,12,9,11,", rows(a));
			pick(a, R.id.goods, R.id.tv_goods, 2, "好评优先");
			assertEquals("12,11,10,9,8,", rows(a));
			pick(a, R.id.cuisine, R.id.tv_cuisine, 2, "粤菜");
			assertEquals("12,11,", rows(a));
			pick(a, R.id.distance, R.id.tv_distance, 0, "全城");
			pick(a, R.id.goods, R.id.tv_goods, 1, "离我最近");
			// Only distance and sort are reset here, so 粤菜 still applies and 11 to 18 remain,
			// nearest first.
			assertEquals("11,12,13,14,15,16,17,18,", rows(a));
			// Position 8 holds 18, the farthest row, and distances over 10 km show as 大于10KM.
			assertEquals("大于10KM", dist(a, 8));
			ListView lv = a.findViewById(R.id.lv_order);
			HomeTest.pull(lv);
			// A pull reloads the first page, 12 positions, and resets all three labels.
			waitUntil(() -> lv.getCount() == 12);
			assertEquals("全城全部菜系智能排序", HomeTest.text(a, R.id.tv_distance) + HomeTest.text(a, R.id.tv_cuisine) + HomeTest.text(a, R.id.tv_goods));
			// With no network a filter closes its dialog and a pull stops refreshing.
			offline();
			pick(a, R.id.distance, R.id.tv_distance, 2, "3公里以内");
			HomeTest.pull(lv);
			waitUntil(() -> "下拉刷新".equals(HomeTest.text(a, R.id.xlistview_header_hint_textview)));
			reconnect();
		}
	}

	@Test
	public void loadMoreAndPageReset() throws Exception {
		for (Class<? extends Activity> c : LISTS) {
			Activity a = open(c, "佛山市", 23.0215, 113.1214);
			assertEquals("8,9,10,11,12,13,14,15,16,17,", rows(a));
			assertEquals(View.VISIBLE, footer(a));
			View more = (View) a.findViewById(R.id.xlistview_footer_content).getParent();
			offline();
			more.performClick();
			// A failed load brings the footer hint back, so the next click can retry.
			waitUntil(() -> "查看更多".equals(HomeTest.text(a, R.id.xlistview_footer_hint_textview)));
			reconnect();
			more.performClick();
			waitUntil(() -> rows(a).endsWith("17,18,"));
			assertEquals(View.GONE, footer(a));
			// Changing a filter drops the loaded pages and starts again from the first one.
			pick(a, R.id.distance, R.id.tv_distance, 2, "3公里以内");
			assertEquals("8,9,10,", rows(a));
			// Distances under 1 km show as 小于1KM, and others in km, as in 2.22KM.
			assertEquals("小于1KM", dist(a, 1));
			assertEquals("2.22KM", dist(a, 3));
		}
	}
}
