/*
 * Walks the ordering flows from merchant 1's store page to payment for desk, reservation and
 * takeout orders, then reads the saved order back through the API to check totals, payment, times
 * and items. Each screen is built from the intent the previous one started. The Parcelled shadow
 * sends every started intent through a Parcel, so only what was written into the extras reaches
 * the next screen. Clicks idle the main looper so that toasts, dialogs and started activities show
 * at once. morning fixes the local hour for time checks, the After method restores the zone, and
 * PaymentTest reuses these helpers.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Instrumentation.ActivityResult;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.*;
import com.example.modle.OrderModle;
import com.example.qhfnayc.R;
import com.example.qhfnayc.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.Parcelled.class)
public class OrderFlowTest extends AppTestBase {
	/** Intents leave the process as parcels, as on a device: later changes to their extras do not travel. */
	@Implements(Instrumentation.class)
	public static class Parcelled extends ShadowInstrumentation {
		@Implementation
		protected ActivityResult execStartActivity(Context who, IBinder th, IBinder tok, Activity target, Intent intent, int code, Bundle o) {
			// The intent is written out and the parcel rewound to position 0 before reading, so
			// the copy is read from its start. The original intent object never reaches the
			// started activity.
			Parcel p = Parcel.obtain();
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return super.execStartActivity(who, th, tok, target, Intent.CREATOR.createFromParcel(p), code, o);
		}
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Signs in and taps merchant 1's entry for order type 1 (desk; page from home's desk entry), 2 (reservation) or 3 (takeout); the intent it starts. */
	static Intent order(String type, String desk) {
		StoreInfoActivity s = MerchantTest.open(desk);
		// Type 1, 2 or 3 picks the desk, reservation or takeout entry by index. Other numbers
		// throw ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException. Only a
		// reservation goes to RoomActivity first.
		s.findViewById(new int[] {R.id.orderRely, R.id.reservationRely, R.id.takeoutRely}[Integer.parseInt(type) - 1]).performClick();
		return MerchantTest.next(s, "2".equals(type) ? RoomActivity.class : OrderFoodActivity.class, type);
	}

	static View row(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.lv_order);
		// pos counts data rows only. The wait needs the adapter to hold that row besides headers
		// and footers, and the view is built at pos plus the header count, so with one header
		// row(a, 0) is adapter position 1.
		waitUntil(() -> lv.getAdapter().getCount() > pos + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv.getAdapter().getView(pos + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
		// Idling runs what the click posted to the main thread, so the next toast, dialog or
		// started-activity check sees its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the arrival time in PayActivity's time dialog. */
	static void arrive(Activity pay, int hour) {
		click(pay, R.id.bt_chooseTime);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The cast fails if the latest dialog is not the time picker. Minutes are always 0, and
		// the positive button applies the time.
		d.updateTime(hour, 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Local time about 10:00, so that 20:00 today is ahead and 0:00 behind. */
	static void morning() {
		// The offset is 10 minus the current UTC hour, and the minutes are kept: at 14:25 UTC it
		// is GMT-04:00, giving a local 10:25. %+03d gives a sign and two digits, from +10 at 0:00
		// UTC down to -13 at 23:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 10 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
	}

	@After
	public void zone() {
		// A null default resets TimeZone to the JVM's original zone, undoing morning for the next
		// test.
		TimeZone.setDefault(null);
	}

	static JsonObject lastOrder() throws Exception {
		// Data index 0 is the newest order. Its total_fee is copied into the detail object so one
		// object carries both.
		JsonObject o = post("action", "orderlist", "userId", "1").getAsJsonArray("data").get(0).getAsJsonObject();
		JsonObject d = post("action", "orderdetail", "orderId", o.get("orderId").getAsString());
		d.add("total_fee", o.get("total_fee"));
		return d;
	}

	@Test
	public void reservation() throws Exception {
		morning();
		RoomActivity room = start(RoomActivity.class, order("2", null));
		click(row(room, 0), R.id.add);
		click(room, R.id.sureBt);
		WaiterActivity waiter = start(WaiterActivity.class, next(room, WaiterActivity.class));
		click(row(waiter, 1), R.id.waiter_add);
		click(waiter, R.id.sureBt);
		OrderFoodActivity food = start(OrderFoodActivity.class, next(waiter, OrderFoodActivity.class));
		View fish = row(food, 0);
		click(fish, R.id.add);
		click(fish, R.id.add);
		click(row(food, 2), R.id.add);
		// Two fish at 58 and one row-2 dish at 18 make 134, and cancelling one fish leaves 76. The
		// settlement's 226 adds the chosen room and waiter, 150 together.
		assertEquals("134.00", text(food, R.id.payTotal));
		click(fish, R.id.cancle);
		assertEquals("76.00", text(food, R.id.payTotal));
		click(food, R.id.sureBt);
		SettlementActivity set = start(SettlementActivity.class, next(food, SettlementActivity.class));
		assertEquals("￥226.00", text(set, R.id.pay));
		assertEquals("小李", text(row(set, 1), R.id.settlement_name));
		click(set, R.id.sureBt);
		PayActivity pay = start(PayActivity.class, next(set, PayActivity.class));
		assertEquals(View.GONE, pay.findViewById(R.id.rely_address).getVisibility());
		set(pay, R.id.ed_personName, "张三");
		set(pay, R.id.ed_personPhone, "13800138000");
		// A reservation needs a future arrival time and cannot be paid in cash.
		click(pay, R.id.pay_onCash);
		assertEquals("预定点餐只支持在线支付", toast());
		assertFalse(((CheckBox) pay.findViewById(R.id.check_pay_onCash)).isChecked());
		click(pay, R.id.sureBt);
		assertEquals("请选择到店时间", toast());
		// 0:00 today is behind morning's 10:00, so the time is refused, the button label goes back
		// and no screen starts. 20:00 is ahead and is accepted.
		arrive(pay, 0);
		click(pay, R.id.sureBt);
		assertEquals("请选择有效时间", toast());
		assertEquals("选择时间", text(pay, R.id.bt_chooseTime));
		assertNull(shadowOf(pay).getNextStartedActivity());
		arrive(pay, 20);
		click(pay, R.id.sureBt);
		PayChooseActivity choose = start(PayChooseActivity.class, next(pay, PayChooseActivity.class));
		assertEquals("￥226", text(choose, R.id.tv_pay_total));
		click(choose, R.id.bt_pay);
		// The pay call is asynchronous; the wait ends once an activity start is queued, which must
		// be WXPayEntryActivity.
		waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
		next(choose, WXPayEntryActivity.class);
		JsonObject o = lastOrder();
		assertEquals("226", o.get("total_fee").getAsString());
		assertEquals("2", o.get("orderType").getAsString());
		assertEquals("1", o.get("payment").getAsString());
		assertTrue(o.get("toTime").getAsString().endsWith(" 20:00"));
		assertEquals("芙蓉厅", o.getAsJsonArray("roomlist").get(0).getAsJsonObject().get("room_name").getAsString());
		assertEquals("小李", o.getAsJsonArray("waiterlist").get(0).getAsJsonObject().get("waiter_name").getAsString());
		assertEquals("[{\"dish_id\":\"101\",\"dish_name\":\"水煮鱼\",\"buycount\":\"1\",\"singprice\":\"58\"},"
				+ "{\"dish_id\":\"103\",\"dish_name\":\"麻婆豆腐\",\"buycount\":\"1\",\"singprice\":\"18\"}]", o.get("dishlist").toString());
	}

	@Test
	public void takeout() throws Exception {
		OrderFoodActivity food = start(OrderFoodActivity.class, order("3", null));
		click(row(food, 2), R.id.add);
		click(food, R.id.sureBt);
		// Row 2 alone costs 18, under the minimum of 20, so nothing starts. Adding row 9 brings
		// the total to exactly 20.00, which is accepted, and settlement then adds a delivery-fee
		// row, making 25.
		assertTrue(toast().startsWith("起送价为20"));
		assertNull(shadowOf(food).getNextStartedActivity());
		click(row(food, 9), R.id.add);
		assertEquals("20.00", text(food, R.id.payTotal));
		click(food, R.id.sureBt);
		SettlementActivity set = start(SettlementActivity.class, next(food, SettlementActivity.class));
		assertEquals("配送费", text(row(set, 2), R.id.settlement_name));
		assertEquals("￥25.00", text(set, R.id.pay));
		click(set, R.id.sureBt);
		PayActivity pay = start(PayActivity.class, next(set, PayActivity.class));
		set(pay, R.id.ed_personName, "张三");
		set(pay, R.id.ed_personPhone, "13800138000");
		click(pay, R.id.pay_onCash);
		click(pay, R.id.sureBt);
		assertEquals("请填写配送信息", toast());
		set(pay, R.id.ed_personAddress, "福田区1号");
		click(pay, R.id.sureBt);
		waitUntil(() -> "下单成功".equals(toast()));
		next(pay, MyOrderActivity.class);
		assertTrue(pay.isFinishing());
		JsonObject o = lastOrder();
		assertEquals("25", o.get("total_fee").getAsString());
		assertEquals("3", o.get("payment").getAsString());
		assertEquals("福田区1号", o.get("address").getAsString());
		// dishlist holds three entries, though two dishes were picked.
		assertEquals(3, o.getAsJsonArray("dishlist").size());
	}

	@Test
	public void table() throws Exception {
		OrderFoodActivity food = start(OrderFoodActivity.class, order("1", "1001"));
		click(row(food, 1), R.id.add);
		click(food, R.id.sureBt);
		SettlementActivity set = start(SettlementActivity.class, next(food, SettlementActivity.class));
		assertEquals("￥32.00", text(set, R.id.pay));
		click(set, R.id.sureBt);
		PayActivity pay = start(PayActivity.class, next(set, PayActivity.class));
		assertEquals(View.GONE, pay.findViewById(R.id.rel_chooseTime).getVisibility());
		set(pay, R.id.ed_personName, "张三");
		set(pay, R.id.ed_personPhone, "13800138000");
		click(pay, R.id.pay_onCash);
		click(pay, R.id.sureBt);
		waitUntil(() -> "下单成功".equals(toast()));
		next(pay, MyOrderActivity.class);
		JsonObject o = lastOrder();
		assertEquals("32", o.get("total_fee").getAsString());
		assertEquals("1", o.get("orderType").getAsString());
		assertEquals("3", o.get("payment").getAsString());
		assertEquals("宫保鸡丁", o.getAsJsonArray("dishlist").get(0).getAsJsonObject().get("dish_name").getAsString());
	}

	@Test
	public void dishPage() {
		OrderFoodActivity food = start(OrderFoodActivity.class, order("1", "1001"));
		click(row(food, 1), R.id.icon);
		OrderDetails d = start(OrderDetails.class, next(food, OrderDetails.class));
		assertEquals("宫保鸡丁", text(d, R.id.tv_topbar_center));
		assertEquals("￥32", text(d, R.id.price));
		assertEquals("月销售200份", text(d, R.id.month_num));
		assertEquals("花生脆香，鸡丁滑嫩", text(d, R.id.tv_xq));
	}

	/** Running total over both pages of dishes: free dishes add nothing, removing subtracts. */
	@Test
	public void foodTotal() {
		OrderFoodActivity food = start(OrderFoodActivity.class, order("1", "1001"));
		ListView lv = food.findViewById(R.id.lv_order);
		// Waiting for row 9 makes sure the first page has loaded. Clicking the adapter's last item
		// then loads the next page, where soup and tea are rows 10 and 11.
		row(food, 9);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		View tea = row(food, 11), soup = row(food, 10);
		assertEquals("免费", text(tea, R.id.price));
		click(tea, R.id.add);
		click(soup, R.id.add);
		click(soup, R.id.add);
		// Tea is free and soup costs 6, so tea plus two soups is 12.00. Removing one soup and the
		// tea leaves 6.00, and the tea, back at count 0, is not passed on to settlement.
		assertEquals("12.00", text(food, R.id.payTotal));
		click(soup, R.id.cancle);
		click(tea, R.id.cancle);
		assertEquals("6.00", text(food, R.id.payTotal));
		click(food, R.id.sureBt);
		OrderModle m = (OrderModle) next(food, SettlementActivity.class).getSerializableExtra("orderModle");
		assertEquals(1, m.getFoods().size());
		assertEquals("酸梅汤", m.getFoods().get(0).getName());
	}

	/** One bookable room at most; cancelling frees the choice; a room that cannot be booked has no add button. */
	@Test
	public void oneRoom() throws Exception {
		RoomActivity room = start(RoomActivity.class, order("2", null));
		View a = row(room, 0), b = row(room, 1);
		assertEquals(View.GONE, row(room, 2).findViewById(R.id.add).getVisibility());
		assertEquals("免费", text(b, R.id.price));
		click(a, R.id.add);
		click(b, R.id.add);
		// Adding b while a is chosen is refused. After a is cancelled, b goes through, and the
		// started intent's OrderModle holds only room 12.
		assertEquals("最多只能选择一个包间", toast());
		click(a, R.id.cancle);
		click(b, R.id.add);
		click(room, R.id.sureBt);
		Intent i = next(room, WaiterActivity.class);
		OrderModle m = (OrderModle) i.getSerializableExtra("orderModle");
		assertEquals(1, m.getRooms().size());
		assertEquals("12", m.getRooms().get(0).getId());
		offline();
		start(WaiterActivity.class, i);
		Dialog d = ShadowDialog.getLatestDialog();
		// The waiter screen is opened offline; the wait needs its dialog closed and this exact
		// toast shown.
		waitUntil(() -> !d.isShowing() && "请检查网络连接".equals(toast()));
	}
}
