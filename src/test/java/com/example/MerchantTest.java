/*
 * Tests StoreInfoActivity, the merchant page: its details, adding and removing a favourite,
 * calling, and the three order entries. Those entries set the static Constants.ORDER_TYPE and
 * Constants.ISWM before opening the next screen. open reaches the page from home, as a user does,
 * so the intent carries what home puts in it. desk fills the desk-number dialog that home and the
 * page share.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.OrderFoodActivity;
import com.example.activity.RoomActivity;
import com.example.activity.StoreInfoActivity;
import com.example.activity.TakeOutActivity;
import com.example.modle.OrderModle;
import com.example.qhfnayc.R;
import com.evnerio.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTestBase {
	/** Signs in 3.46 km from merchant 1 and opens its page from its home row or, given a desk number, home's desk entry; waits for companyinfo. */
	static StoreInfoActivity open(String desknum) {
		signIn();
		TakeOutActivity h = HomeTest.open(TakeOutActivity.class, "深圳市", 22.5139, 114.0579);
		ListView lv = h.findViewById(R.id.lv_recom);
		waitUntil(() -> lv.getCount() == 7);
		// Position 3 on home is merchant id 1, as HomeTest checks.
		if (desknum == null) lv.performItemClick(lv.getChildAt(0), 3, 3);
		else {
			h.findViewById(R.id.ln_storeOrder).performClick();
			desk(desknum);
		}
		waitUntil(() -> shadowOf(h).peekNextStartedActivity() != null);
		StoreInfoActivity a = Robolectric.buildActivity(StoreInfoActivity.class, next(h, StoreInfoActivity.class)).setup().get();
		waitUntil(() -> text(a, R.id.address).length() > 0);
		return a;
	}

	static void desk(String num) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The same dialog serves home's desk entry and the page's order entry.
		assertEquals("请输入桌面编号", ((TextView) d.findViewById(R.id.id_tv_title)).getText().toString());
		((TextView) d.findViewById(R.id.id_tv_msg)).setText(num);
		d.findViewById(R.id.id_tv_no).performClick();
	}

	static Intent next(Activity a, Class<?> c, String orderType) {
		Intent i = next(a, c);
		// The order type is read from the static field rather than from the intent.
		assertEquals(orderType, Constants.ORDER_TYPE);
		assertEquals("1", i.getStringExtra("company_id"));
		return i;
	}

	@Test
	public void pageFavouriteAndCall() throws Exception {
		StoreInfoActivity a = open(null);
		assertEquals("3.46KM", text(a, R.id.tv_distance));
		assertEquals("深圳市福田区美食街1号", text(a, R.id.address));
		assertEquals("00:00-24:00", text(a, R.id.time));
		assertEquals("新品水煮鱼上市", text(a, R.id.tv_note));
		assertEquals("075512345601", text(a, R.id.phone_num));
		offline();
		// Offline, the dialog shown by the favourite tap must still close.
		a.findViewById(R.id.img_topbar_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		waitUntil(() -> !d.isShowing());
		reconnect();
		a.findViewById(R.id.img_topbar_right).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Queries the server itself to see the favourite stored for user 1.
		assertEquals(1, post("action", "favList", "userId", "1").getAsJsonArray("data").size());
		// Adding a favourite sends no collection_cancel broadcast.
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().noneMatch(i -> "collection_cancel".equals(i.getAction())));
		// A second page for the same merchant loads already marked as a favourite, shown by
		// sc_icon.
		StoreInfoActivity b = open(null);
		ImageView fav = b.findViewById(R.id.img_topbar_right);
		assertEquals(R.drawable.sc_icon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.sc_start, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals(0, post("action", "favList", "userId", "1").getAsJsonArray("data").size());
		// Removing the favourite sends collection_cancel. The broadcast list accumulates over the
		// test, so it is searched rather than indexed.
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "collection_cancel".equals(i.getAction())));
		a.findViewById(R.id.rel_call).performClick();
		// The call starts only after the confirm button in the dialog is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_no).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:075512345601", call.getData().toString());
	}

	@Test
	public void orderEntries() {
		StoreInfoActivity a = open(null);
		a.findViewById(R.id.takeoutRely).performClick();
		OrderModle m = (OrderModle) next(a, OrderFoodActivity.class, "3").getSerializableExtra("orderModle");
		// Takeout sets ISWM to true and reservation sets it to false; the amounts are compared
		// with delta 0, so they must be exact.
		assertTrue(Constants.ISWM);
		assertEquals(20, m.getQisong(), 0);
		assertEquals(5, m.getPeisong(), 0);
		a.findViewById(R.id.reservationRely).performClick();
		next(a, RoomActivity.class, "2");
		assertFalse(Constants.ISWM);
		// A desk number that is empty, unknown, or matches no table of this merchant gives a toast
		// and opens nothing.
		for (String[] c : new String[][] {{"", "请输入桌牌号"}, {"9999", "输入的桌号不正确"}, {"2001", "抱歉找不到该店的餐桌"}}) {
			a.findViewById(R.id.orderRely).performClick();
			desk(c[0]);
			waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Takeout sets ISWM again first, so the check after the desk order shows that the desk
		// entry clears it.
		a.findViewById(R.id.takeoutRely).performClick();
		next(a, OrderFoodActivity.class, "3");
		a.findViewById(R.id.orderRely).performClick();
		desk("1003");
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		m = (OrderModle) next(a, OrderFoodActivity.class, "1").getSerializableExtra("orderModle");
		assertFalse(Constants.ISWM);
		assertEquals("1003", m.getDesknum());
		// Reaching the page through home's desk entry keeps 1002, so the order entry opens the
		// menu at once, with no dialog.
		StoreInfoActivity b = open("1002");
		b.findViewById(R.id.orderRely).performClick();
		assertEquals("1002", ((OrderModle) next(b, OrderFoodActivity.class, "1").getSerializableExtra("orderModle")).getDesknum());
	}

	@Test
	public void closedMerchantRefusesOrders() {
		// Desk 4001 opens a merchant whose hours are 00:00-00:00.
		StoreInfoActivity a = open("4001");
		for (int id : new int[] {R.id.orderRely, R.id.reservationRely, R.id.takeoutRely}) {
			// Resets the toasts so that each assert sees the toast from its own click.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("抱歉，该店营业时间为00:00-00:00", ShadowToast.getTextOfLatestToast());
		}
		// None of the three taps started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
