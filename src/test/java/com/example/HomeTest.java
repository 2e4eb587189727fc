/*
 * Tests the home screen, TakeOutActivity: its merchant list, ad pager, pull refresh, load more,
 * city chooser and desk-number entry, and also SearchActivity. Each test places the device through
 * locate, which starts LoginActivity so that its location report fills Constants.city. open, row,
 * pull and chooseCity are reused by ListTest and MerchantTest.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.LoginActivity;
import com.example.activity.SearchActivity;
import com.example.activity.StoreInfoActivity;
import com.example.activity.TakeOutActivity;
import com.example.activity.WebActivity;
import com.example.modle.CompanyInfo;
import com.example.qhfnayc.R;
import com.example.view.widget.CityChooseDialog;
import com.evnerio.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {
	/** Places the device at the given position, starts the launcher, whose location client reports it, and opens c. */
	static <T extends Activity> T open(Class<T> c, String city, double lat, double lng) {
		locate(city, lat, lng);
		return Robolectric.buildActivity(c).setup().get();
	}

	static void locate(String city, double lat, double lng) {
		System.setProperty("location.latitude", String.valueOf(lat));
		System.setProperty("location.longitude", String.valueOf(lng));
		System.setProperty("location.city", city);
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Constants.city is static, so this also holds at once if an earlier report already set
		// the same city.
		waitUntil(() -> city.equals(Constants.city));
	}

	/** Taps the city label, which opens the chooser once appinit has answered, and picks a city of 广东省. */
	static Dialog chooseCity(TakeOutActivity a, int city) {
		// Clicks only while no chooser shows. Taps made before appinit answers open nothing, and
		// once the chooser opens no further tap stacks a second dialog.
		waitUntil(() -> {
			if (!chooserShown()) a.findViewById(R.id.tv_title_city).performClick();
			return chooserShown();
		});
		Dialog d = ShadowDialog.getLatestDialog();
		ExpandableListView ev = d.findViewById(R.id.explistview);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// This click expands the group at position 0, and the positions after it are its cities:
		// city 1 gives 深圳市 and city 2 gives 广州市 in the tests below. Idling before each click lets
		// the list lay out its children.
		ev.performItemClick(ev.getChildAt(0), 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(5, ev.getCount());
		ev.performItemClick(ev.getChildAt(city), city, 0);
		return d;
	}

	static String row(ListView lv, int i) {
		return ((CompanyInfo) lv.getItemAtPosition(i)).getName();
	}

	/** Pulls the list down past its header's height and lets go, as a finger would. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// All events share one time. y goes 10, 50, 100, 400 and lifts at 400, a 390 px drag at x
		// 100.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	static boolean chooserShown() {
		// Looks only at the latest dialog, so an older chooser still showing behind a newer dialog
		// is not seen.
		return ShadowDialog.getLatestDialog() instanceof CityChooseDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void homeListAdsRefreshAndBroadcast() {
		TakeOutActivity a = open(TakeOutActivity.class, "深圳市", 22.5431, 114.0579);
		ListView lv = a.findViewById(R.id.lv_recom);
		waitUntil(() -> lv.getCount() == 7);
		assertEquals("粤港茶餐厅", row(lv, 2));
		assertEquals("湘里人家", row(lv, 5));
		// With a single page the load-more footer stays hidden; homeLoadMore covers the case with
		// more rows.
		assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
		ViewPager vp = a.findViewById(R.id.viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		vp.getChildAt(0).performClick();
		assertEquals("http://www.example.com/ad/1", next(a, WebActivity.class).getStringExtra("url"));
		// Position 3 holds the merchant with id 1, and its page is opened with toType 123.
		lv.performItemClick(lv.getChildAt(0), 3, 3);
		Intent i = next(a, StoreInfoActivity.class);
		assertEquals(1, ((CompanyInfo) i.getSerializableExtra("companyInfo")).getId());
		assertEquals(123, i.getIntExtra("toType", 0));
		pull(lv);
		// Checked without waiting: the hint changes as soon as the finger lifts, and changes back
		// when the reload returns.
		assertEquals("正在刷新...", text(a, R.id.xlistview_header_hint_textview));
		waitUntil(() -> "下拉刷新".equals(text(a, R.id.xlistview_header_hint_textview)));
		// Home is not reopened; the new report reaches the screen already open, which reloads to 4
		// positions.
		locate("长沙市", 28.2, 112.9);
		waitUntil(() -> lv.getCount() == 4 && "火宫殿".equals(row(lv, 2)));
	}

	@Test
	public void homeLoadMore() {
		Constants.provinceModles = null; // as in a new process: only home's own appinit fills it
		TakeOutActivity a = open(TakeOutActivity.class, "佛山市", 23.0215, 113.1214);
		ListView lv = a.findViewById(R.id.lv_recom);
		// The footer shows while more rows remain. Clicking its parent loads them, taking the
		// count from 13 to 14, and hides the footer.
		waitUntil(() -> lv.getCount() == 13);
		assertEquals("佛山小馆18", row(lv, 2));
		View footer = (View) a.findViewById(R.id.xlistview_footer_content).getParent();
		assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
		footer.performClick();
		waitUntil(() -> lv.getCount() == 14);
		assertEquals("佛山小馆8", row(lv, 12));
		assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
		// A served city's label opens the chooser; the chosen city's rows replace the loaded ones.
		chooseCity(a, 1);
		waitUntil(() -> lv.getCount() == 7);
		assertEquals("粤港茶餐厅", row(lv, 2));
		assertEquals("深圳市", text(a, R.id.tv_title_city));
	}

	@Test
	public void offlineStartThenAds() throws Exception {
		locate("深圳市", 22.5431, 114.0579);
		// Offline from the start, neither the list nor the ads arrive, and a pull must still end
		// its refresh.
		offline();
		TakeOutActivity a = Robolectric.buildActivity(TakeOutActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_recom);
		ViewPager vp = a.findViewById(R.id.viewpager);
		pull(lv);
		waitUntil(() -> "下拉刷新".equals(text(a, R.id.xlistview_header_hint_textview)));
		Thread.sleep(3500); // the carousel's first tick comes before any ad
		reconnect();
		pull(lv);
		// Once the ads arrive, the carousel moves on by itself to page 1.
		waitUntil(() -> vp.getAdapter() != null && vp.getCurrentItem() == 1);
		// More ads than the header's six dots
		String ads = String.join(",", java.util.Collections.nCopies(7, "{\"pic\":\"\",\"link\":\"\"}"));
		answer("{\"return_code\":\"10000\",\"isOpen\":\"1\",\"re_company\":[],\"ad_top\":[" + ads + "]}");
		pull(lv);
		waitUntil(() -> vp.getAdapter().getCount() == 7);
		// Page 6, beyond the last dot, must still become current.
		vp.setCurrentItem(6);
		assertEquals(6, vp.getCurrentItem());
	}

	@Test
	public void cityNotServedOpensChooser() {
		TakeOutActivity a = open(TakeOutActivity.class, "北京市", 39.9, 116.4);
		// A city the server doesn't serve opens the chooser by itself, with no tap.
		waitUntil(HomeTest::chooserShown);
		Dialog d = chooseCity(a, 2);
		ListView lv = a.findViewById(R.id.lv_recom);
		waitUntil(() -> lv.getCount() == 5);
		assertEquals("广府酒家", row(lv, 2));
		assertEquals("广州市", text(a, R.id.tv_title_city));
		assertEquals("广东省", Constants.province);
		assertFalse(d.isShowing());
		a.findViewById(R.id.tv_title_city).performClick();
		// Tapping the label again builds a new chooser instead of reshowing the closed one.
		assertNotSame(d, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CityChooseDialog);
	}

	@Test
	public void deskNumber() {
		TakeOutActivity a = open(TakeOutActivity.class, "深圳市", 22.5431, 114.0579);
		// Empty and unknown desk numbers each give a toast. 1002 gives none and opens that desk's
		// merchant, id 1, which is checked after the loop.
		String[][] cases = {{"", "请输入桌牌号"}, {"9999", "输入的桌号不正确"}, {"1002", null}};
		for (String[] c : cases) {
			// Clears earlier toasts so that the wait sees only the toast for this case.
			ShadowToast.reset();
			a.findViewById(R.id.ln_storeOrder).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.id_tv_msg)).setText(c[0]);
			d.findViewById(R.id.id_tv_no).performClick();
			// The dialog closes on confirm in every case, before any answer arrives.
			assertFalse(d.isShowing());
			if (c[1] != null) waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, StoreInfoActivity.class);
		assertEquals("1002", i.getStringExtra("desknum"));
		assertEquals(1, ((CompanyInfo) i.getSerializableExtra("companyInfo")).getId());
	}

	@Test
	public void search() {
		SearchActivity a = open(SearchActivity.class, "深圳市", 22.5431, 114.0579);
		TextView kw = a.findViewById(R.id.ed_search);
		ListView lv = a.findViewById(R.id.lv_recom);
		a.findViewById(R.id.img_search).performClick();
		// An empty keyword is refused during the click itself, with no wait.
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		kw.setText("火锅");
		a.findViewById(R.id.img_search).performClick();
		waitUntil(() -> "未搜索到数据".equals(ShadowToast.getTextOfLatestToast()));
		kw.setText("鱼");
		a.findViewById(R.id.img_search).performClick();
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getCount());
		assertEquals("湘里人家", row(lv, 1));
		// A null view is enough here; position 1 holds the merchant with id 3.
		lv.performItemClick(null, 1, 1);
		assertEquals(3, ((CompanyInfo) next(a, StoreInfoActivity.class).getSerializableExtra("companyInfo")).getId());
	}
}
