/*
 * Final payment step: it receives the order and contact details as intent extras, shows the total,
 * and on the pay button creates the order on the server with payment "1". When the reply's
 * return_code is "10000", pay builds a WeChat PayReq from the reply fields and sends it through
 * the IWXAPI registered in onCreate; any other reply, a JSON error or a network failure only shows
 * the order-failed toast. The screen finishes itself when a "finishActivity" broadcast arrives,
 * and that receiver lives from onCreate to onDestroy.
 */
package com.example.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.example.modle.OrderModle;
import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
import com.evnerio.common.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayChooseActivity extends BaseActivity {
	/**
	 * Used to create and register the IWXAPI, and as the appId when the order reply has no
	 * "appid".
	 */
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private ImageView left, right;
	private TextView text;
	private TextView tv_pay_total;
	private Button button;
	private MyProgressDialog dialog;
	private BroadcastReceiver receiver;
	private IWXAPI api;

	private OrderModle orderModle;
	/**
	 * All are copied from intent extras in onCreate; a missing extra leaves its field null.
	 */
	private String company_id, ed_personName, ed_personPhone, ed_personAddress,
			payTotalString, ed_beizhu, useTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_choose);
		Intent intent = getIntent();
		// The order extra must be present: createOrder dereferences it for rooms, waiters, dishes,
		// restaurant name and desk number.
		orderModle = (OrderModle) intent.getSerializableExtra("orderModle");
		company_id = intent.getStringExtra("company_id");
		ed_personName = intent.getStringExtra("ed_personName");
		ed_personPhone = intent.getStringExtra("ed_personPhone");
		ed_personAddress = intent.getStringExtra("ed_personAddress");
		payTotalString = intent.getStringExtra("payTotalString");
		ed_beizhu = intent.getStringExtra("ed_beizhu");
		useTime = intent.getStringExtra("useTime");

		// The API object is registered here, before any button can be pressed, because pay sends
		// its request through it.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTitle();
		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("finishActivity");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("finishActivity".equals(intent.getAction())) {
					finish();
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("选择支付方式");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tv_pay_total = (TextView) findViewById(R.id.tv_pay_total);
		// The same payTotalString is displayed here and sent as total_fee, so the shown and
		// submitted totals always match.
		tv_pay_total.setText("￥" + payTotalString);
		button = (Button) findViewById(R.id.bt_pay);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request and dismissed in both callbacks.
				dialog.show();
				createOrder();
			}
		});
	}

	/**
	 * 下单，payment 1 为在线支付，成功后交给微信支付
	 */
	private void createOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "createorder");
		params.addBodyParameter("order_type", Constants.ORDER_TYPE);
		params.addBodyParameter("userId", Constants.userInfo.getUserid());
		params.addBodyParameter("companyId", company_id);
		// Rooms, waiters and dishes are serialized to JSON array strings with fastjson, so the
		// server receives them as text parameters.
		params.addBodyParameter("roomlist", JSONArray.toJSONString(orderModle.getRooms()));
		params.addBodyParameter("waiterlist", JSONArray.toJSONString(orderModle.getWaiters()));
		params.addBodyParameter("dishlist", JSONArray.toJSONString(orderModle.getFoods()));
		params.addBodyParameter("address", ed_personAddress);
		params.addBodyParameter("taste", ed_beizhu);
		params.addBodyParameter("userName", ed_personName);
		params.addBodyParameter("userPhoneNumber", ed_personPhone);
		params.addBodyParameter("body", orderModle.getRestaurantName() + "-美食通");
		params.addBodyParameter("total_fee", payTotalString);
		params.addBodyParameter("payment", "1");
		params.addBodyParameter("useTime", useTime);
		params.addBodyParameter("desknum", orderModle.getDesknum());

		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/index.php?m=Api&a=index", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// getString throws JSONException when return_code is absent, which
							// falls through to the same failure toast as a non-success code.
							if ("10000".equals(json.getString("return_code"))) {
								pay(json);
								// Returning here skips the failure toast below, which every other
								// path reaches.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(PayChooseActivity.this, "下单失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(PayChooseActivity.this, "下单失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 微信支付参数取自下单的返回，缺少时用订单号作 prepayId
	 */
	private void pay(JSONObject json) {
		PayReq req = new PayReq();
		// Each optString keeps the reply's value when present and otherwise uses the fallback.
		req.appId = json.optString("appid", APP_ID);
		req.partnerId = json.optString("partnerid");
		req.prepayId = json.optString("prepayid", json.optString("orderId"));
		req.nonceStr = json.optString("noncestr");
		// A reply without "timestamp" gets the current Unix time in seconds, e.g. 1700000000123 ms
		// becomes 1700000000.
		req.timeStamp = json.optString("timestamp",
				String.valueOf(System.currentTimeMillis() / 1000));
		req.packageValue = json.optString("package", "Sign=WXPay");
		req.sign = json.optString("sign");
		// The payment result is not handled in this class; only the "finishActivity" broadcast
		// closes this screen afterwards.
		api.sendReq(req);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
