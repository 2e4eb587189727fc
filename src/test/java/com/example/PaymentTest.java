/*
 * Pays a desk order online through the WeChat entry screen, reusing OrderFlowTest's helpers and
 * its Parcelled shadow. The first attempt shows 支付失败 and leaves the choice screen open. After
 * WXAPIFactory.setPayResult(0), the next attempt shows 支付成功 and finishes every screen from food
 * choice to payment choice. The saved order then has total 100, payment 1 and four dishes.
 */
package com.example;

import static com.example.OrderFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.example.activity.OrderFoodActivity;
import com.example.activity.PayActivity;
import com.example.activity.PayChooseActivity;
import com.example.activity.SettlementActivity;
import com.example.qhfnayc.R;
import com.example.qhfnayc.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.Parcelled.class)
public class PaymentTest extends AppTestBase {
	@Test
	public void online() throws Exception {
		OrderFoodActivity food = start(OrderFoodActivity.class, order("1", "1002"));
		// Rows 0, 1, 7 and 9 are added once each; together they come to ￥100.
		for (int r : new int[] {0, 1, 7, 9}) click(row(food, r), R.id.add);
		click(food, R.id.sureBt);
		SettlementActivity set = start(SettlementActivity.class, next(food, SettlementActivity.class));
		click(set, R.id.sureBt);
		PayActivity pay = start(PayActivity.class, next(set, PayActivity.class));
		set(pay, R.id.ed_personName, "张三");
		set(pay, R.id.ed_personPhone, "13800138000");
		click(pay, R.id.sureBt);
		PayChooseActivity choose = start(PayChooseActivity.class, next(pay, PayChooseActivity.class));
		assertEquals("￥100", text(choose, R.id.tv_pay_total));
		click(choose, R.id.bt_pay);
		waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
		WXPayEntryActivity wx = start(WXPayEntryActivity.class, next(choose, WXPayEntryActivity.class));
		assertEquals("支付失败", text(wx, R.id.text));
		assertFalse(choose.isFinishing());
		WXAPIFactory.setPayResult(0);
		click(choose, R.id.bt_pay);
		waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
		wx = start(WXPayEntryActivity.class, next(choose, WXPayEntryActivity.class));
		// Success must close all four screens of the chain, not only the choice screen; the wait
		// allows for this happening asynchronously.
		waitUntil(() -> food.isFinishing() && set.isFinishing() && pay.isFinishing() && choose.isFinishing());
		assertEquals("支付成功", text(wx, R.id.text));
		com.google.gson.JsonObject o = lastOrder();
		assertEquals("100", o.get("total_fee").getAsString());
		assertEquals("1", o.get("payment").getAsString());
		assertEquals(4, o.getAsJsonArray("dishlist").size());
	}
}
