/*
 * Creates orders for user 1 through the API, then checks how MyOrderActivity lists them and how
 * OrderDetailsActivity shows, changes and refunds them by state, type and payment. Methods run in
 * name order and share the static later, a Unix time in seconds sent as each order's useTime.
 * Orders also carry over in the backend, so b_ expects a_'s two orders on its second page. The
 * helpers read a row's state, open a row's details and wait for them to load, and answer a confirm
 * dialog.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.FeedBackActivity;
import com.example.activity.MyOrderActivity;
import com.example.activity.OrderDetailsActivity;
import com.example.qhfnayc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyOrderTest extends AppTestBase {
	/**
	 * b_ sends the value a_ left here for its first eight orders; run alone, it would send 0.
	 */
	static long later;

	static void order(String type, String pay, String... more) throws Exception {
		List<String> f = new ArrayList<>(Arrays.asList("action", "createorder", "order_type", type, "userId", "1", "companyId", "1",
				"userName", "张三", "userPhoneNumber", "13800138000", "payment", pay, "roomlist", "[]", "waiterlist", "[]",
				"dishlist", "[{\"id\":\"101\",\"count\":1}]", "address", "福田1号", "desknum", "1001", "useTime", "" + later));
		// Pairs in more go after the defaults. The test fails unless the API answers return_code
		// 10000.
		f.addAll(Arrays.asList(more));
		assertEquals("10000", post(f.toArray(new String[0])).get("return_code").getAsString());
	}

	static String state(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_state)).getText().toString();
	}

	static OrderDetailsActivity detail(MyOrderActivity a, int i) {
		ListView lv = a.findViewById(R.id.lv_order);
		lv.performItemClick(null, i, i);
		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The details load asynchronously; a non-empty payment line marks them as shown.
		waitUntil(() -> text(d, R.id.tv_pay).length() > 0);
		return d;
	}

	static void confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.id_tv_title)).getText().toString());
		// Clicks id_tv_no, which in these flows goes on with the action: a call intent or a refund
		// follows it.
		d.findViewById(R.id.id_tv_no).performClick();
	}

	static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void a_myOrders() throws Exception {
		signIn();
		later = System.currentTimeMillis() / 1000 + 86400;
		order("2", "1", "roomlist", "[{\"id\":\"11\",\"count\":1}]");
		order("3", "3", "taste", "少辣");
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_order);
		// Position 1 is the newest order, which is the API's data index 0: after delivery that
		// entry's orderState is 4. Its ￥63.00 is dish 101 at 58 plus the 5 delivery fee that
		// OrderFlowTest's takeout adds.
		waitUntil(() -> lv.getCount() == 4);
		assertEquals("未消费", state(lv, 1));
		OrderDetailsActivity d = detail(a, 1);
		assertEquals("￥63.00", text(d, R.id.tx_moneyNus));
		assertEquals("送餐地址：福田1号", text(d, R.id.tv_address));
		assertEquals("备注：少辣", text(d, R.id.tv_bz));
		assertEquals("支付方式：现金支付", text(d, R.id.tv_pay));
		ListView items = d.findViewById(R.id.listview);
		assertEquals(2, items.getCount());
		assertEquals("￥5.00", ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.tx_foodNus)).getText().toString());
		d.findViewById(R.id.button).performClick();
		waitUntil(() -> "已派送".equals(state(lv, 1)));
		assertEquals("已送达", text(d, R.id.button));
		assertEquals("4", post("action", "orderlist", "userId", "1").getAsJsonArray("data").get(0).getAsJsonObject().get("orderState").getAsString());
		d.findViewById(R.id.shop_contact).performClick();
		confirm("是否拨打餐厅电话");
		assertEquals("tel:075512345601", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.kefu_contact).performClick();
		confirm("是否拨打示例平台客服电话");
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01012345678", call.getDataString());
		d.findViewById(R.id.complaints_contact).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d = detail(a, 2);
		// Position 2 is the reservation. Its arrival time is later formatted in the default time
		// zone, and refunding it needs a confirm.
		assertEquals("到店时间：" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(later * 1000), text(d, R.id.tv_overTime));
		assertEquals(View.VISIBLE, vis(d, R.id.button_cancle));
		d.findViewById(R.id.button_cancle).performClick();
		confirm("是否确认退款");
		waitUntil(() -> "已退款".equals(state(lv, 2)));
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void b_buttonsByStateAndPaging() throws Exception {
		signIn();
		// Places seven cash desk orders, one online takeout and one online reservation due a
		// second from now. The 2.1 s sleep lets that reservation expire before the list loads, so
		// as the newest order it is position 1 and shows 已过期.
		for (int i = 0; i < 7; i++) order("1", "3");
		order("3", "1");
		later = System.currentTimeMillis() / 1000 + 1;
		order("2", "1");
		Thread.sleep(2100);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_order);
		waitUntil(() -> lv.getCount() == 12);
		assertEquals("已过期", state(lv, 1));
		OrderDetailsActivity d = detail(a, 1);
		assertEquals(View.VISIBLE, vis(d, R.id.button_cancle));
		d.findViewById(R.id.button_cancle).performClick();
		confirm("是否确认退款");
		// An expired order answers the refund confirm with a second dialog; the wait lasts until
		// that dialog's title view exists.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_title) != null);
		confirm("订单已过期，需要拨打餐厅电话退款");
		d = detail(a, 2);
		assertEquals("支付方式：在线支付", text(d, R.id.tv_pay));
		assertEquals(View.VISIBLE, vis(d, R.id.button));
		assertEquals(View.VISIBLE, vis(d, R.id.button_cancle));
		// For the online takeout, the refund confirm is followed by a dialog offering a call to
		// the restaurant.
		d.findViewById(R.id.button_cancle).performClick();
		confirm("是否确认退款");
		confirm("是否拨打餐厅电话进行退款");
		d = detail(a, 3);
		assertEquals("支付方式：现金支付", text(d, R.id.tv_pay));
		assertEquals(View.GONE, vis(d, R.id.button));
		assertEquals(View.GONE, vis(d, R.id.button_cancle));
		assertEquals(View.GONE, vis(d, R.id.rely_address));
		// With a_'s two orders, the account holds eleven. Clicking position 11 raises the count
		// from 12 to 13, and positions 10 and 11 then show a_'s delivered and refunded orders.
		lv.getAdapter().getView(11, null, lv).performClick();
		waitUntil(() -> lv.getCount() == 13);
		assertEquals("已派送", state(lv, 10));
		assertEquals("已退款", state(lv, 11));
		offline();
		lv.performItemClick(null, 1, 1);
		d = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitUntil(() -> "请检查你的网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// Offline, the details fail to load. Clicking the shop contact then must not throw, as no
		// assertion follows.
		d.findViewById(R.id.shop_contact).performClick();
	}
}
