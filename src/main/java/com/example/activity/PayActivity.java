/*
 * Order-submission screen that takes an order model, company id and price string from the previous
 * screen, gathers contact details, an optional arrival time and a payment choice, then either
 * posts the order itself for cash payment or passes everything on to PayChooseActivity for online
 * payment. The cash path runs a PayGetInfo thread that posts the order as form fields and reports
 * back through the Handler, which on success opens MyOrderActivity and broadcasts "finishActivity"
 * so every screen listening for that action, this one included, closes. The shared static values
 * Constants.ISWM and Constants.ORDER_TYPE decide which fields are shown and required. An
 * ORDER_TYPE of "2" is the reservation mode, which requires a time and allows only online payment.
 */
package com.example.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.example.modle.OrderModle;
import com.example.qhfnayc.R;
import com.example.utils.DateTimePickDialogUtil;
import com.example.utils.SharedPreferencesUtil;
import com.example.view.widget.MyProgressDialog;
import com.evnerio.common.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity{
	private ImageView left;
	private ImageView right;
	private TextView text;
	private Button button;

	private OrderModle orderModle;
	private String company_id;
	/**
	 * Raw price text as received, shown unchanged in the payTotal view; payTotalString holds the
	 * normalized number that is sent as total_fee.
	 */
	private String priceTotal;
	private String payTotalString;
	private BroadcastReceiver receiver;
	private RelativeLayout pay_online;
	private RelativeLayout pay_onCash;
	private CheckBox check_pay_online;
	private CheckBox check_pay_onCash;

	private LinearLayout WMInfo;
	private EditText ed_personName;
	private EditText ed_personPhone;
	private EditText ed_personAddress;
	private RelativeLayout rely_address;
	private TextView payTotal;
	private SharedPreferencesUtil share;
	private EditText ed_beizhu;
	
	private RelativeLayout rel_chooseTime;
	private Button bt_chooseTime;
	private MyProgressDialog dialog;
	
	/**
	 * Epoch seconds of the chosen arrival time as a string, or empty when the order type is not
	 * "2"; sent as the useTime field or forwarded to PayChooseActivity.
	 */
	private String useTime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		share = new SharedPreferencesUtil(this);
		/**
		 * 获取上一个界面传递的信息 方式为bundle
		 */
		Intent intent = getIntent();
		orderModle = (OrderModle) intent.getSerializableExtra("orderModle");
		company_id = intent.getStringExtra("company_id");
		// priceTotal is dereferenced just below with no null check, so the calling screen must
		// always supply this extra.
		priceTotal = intent.getStringExtra("priceTotal");

		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 处理总价字段问题 主要是两个问题 1，去掉人民币符号 2，去掉小数点后面为0的位数
		 */
		payTotalString = priceTotal.replace("￥", "");
		// Zeros are trimmed only when a dot follows at least one character, so whole numbers such
		// as "120" keep their zeros. "￥12.50" becomes "12.5", and "￥12.00" becomes "12." and then
		// "12".
		if (payTotalString.indexOf(".") > 0) {
			// 去掉多余的0
			payTotalString = payTotalString.replaceAll("0+?$", "");
			// 如最后一位是.则去掉
			payTotalString = payTotalString.replaceAll("[.]$", "");
		}
		System.out.println("----------------->" + payTotalString);
		initTitle();
		initView();
		/**
		 * 此广播用于接收信息，当广播通知时将本界面finish掉
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishActivity");
		// Any screen may send "finishActivity" to close this one, and the order handler below
		// sends it after a successful order.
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

	/**
	 * 为标头付值
	 */
	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("提交订单");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 为布局付值
	 */
	private void initView() {
		button = (Button) findViewById(R.id.sureBt);
		pay_online = (RelativeLayout) findViewById(R.id.pay_online);
		pay_onCash = (RelativeLayout) findViewById(R.id.pay_onCash);
		check_pay_online = (CheckBox) findViewById(R.id.check_pay_online);
		check_pay_onCash = (CheckBox) findViewById(R.id.check_pay_onCash);

		WMInfo = (LinearLayout) findViewById(R.id.WMInfo);
		ed_personName = (EditText) findViewById(R.id.ed_personName);
		ed_personPhone = (EditText) findViewById(R.id.ed_personPhone);
		ed_personAddress = (EditText) findViewById(R.id.ed_personAddress);
		ed_beizhu = (EditText) findViewById(R.id.ed_beizhu);
		rely_address = (RelativeLayout) findViewById(R.id.rely_address);
		payTotal = (TextView) findViewById(R.id.payTotal);
		
		rel_chooseTime = (RelativeLayout) findViewById(R.id.rel_chooseTime);
		bt_chooseTime = (Button) findViewById(R.id.bt_chooseTime);
		bt_chooseTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker is given the time button, and the submit handler later reads the
				// selected time back from that button's text, treating the text 选择时间 as "nothing
				// chosen".
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(PayActivity.this, "");
				dateTimePicKDialog.dateTimePicKDialog(bt_chooseTime);
			}
		});
		/**
		 * 设置付款明细 和 联系方式，送餐地址
		 */
		payTotal.setText(priceTotal);
		// The contact phone is prefilled with the stored user name, which the user can still edit.
		ed_personPhone.setText(share.getUserName());
		/**
		 * 检测是否接受配送
		 * 如果接受则显示配送地址框
		 */
		if (Constants.ISWM) {
			rely_address.setVisibility(View.VISIBLE);
		} else {
			rely_address.setVisibility(View.GONE);
		}
		
		if ("2".equals(Constants.ORDER_TYPE)) {
			rel_chooseTime.setVisibility(View.VISIBLE);
		} else {
			rel_chooseTime.setVisibility(View.GONE);
		}
		/**
		 * 复选框只能通过外层布局切换
		 */
		check_pay_onCash.setClickable(false);
		check_pay_online.setClickable(false);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/**
				 * 验证送餐信息是否填写完整
				 */
				if (Constants.ISWM) {
					// The address is required only when delivery is enabled. Name and phone are
					// always required, and blank input stops submission with a toast.
					if ("".equals(ed_personName.getText().toString())
							|| "".equals(ed_personPhone.getText().toString())
							|| "".equals(ed_personAddress.getText().toString())) {
						Toast.makeText(PayActivity.this, "请填写配送信息",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if ("".equals(ed_personName.getText().toString())
							|| "".equals(ed_personPhone.getText().toString())) {
						Toast.makeText(PayActivity.this, "请填写配送信息",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				/**
				 * 验证时间选择是否完整
				 */
				if ("2".equals(Constants.ORDER_TYPE) && bt_chooseTime.getText().toString().trim().equals("选择时间")) {
					Toast.makeText(PayActivity.this, "请选择到店时间",
							Toast.LENGTH_SHORT).show();
				} else {
					if ("2".equals(Constants.ORDER_TYPE)) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日HH时mm分ss秒",
								Locale.getDefault());
						String data = sdf.format(System.currentTimeMillis());
						// time keeps today's date up to and including 日, so the chosen hour and
						// minute are always read as a time today, never the next day.
						String time = data.substring(0,
								data.lastIndexOf("日")) + "日";
						String hou = bt_chooseTime.getText().toString().trim()
								.substring(0, bt_chooseTime.getText().toString().trim()
										.lastIndexOf(":"));
						// For a button text of "18:30", hou is "18" and min is ":30" with the
						// colon removed, which gives "30". The string passed to getTime then ends
						// in 18时30分00秒.
						String min = bt_chooseTime.getText().toString().trim()
								.substring(bt_chooseTime.getText().toString().trim()
										.lastIndexOf(":")).replace(":", "");
						System.out.println("-------------->" + time + hou + "时"
								+ min + "分00秒");
						String chosenTime = getTime(time + hou + "时" + min + "分" + "00秒");
						/**
						 * 转换后时间
						 */
						System.out.println("--------------->" + chosenTime);
						/**
						 * 为防止时间选择错误，在此加入时间限制
						 */
						long nowSeconds = Long.parseLong(getTime(data));
						long chosenSeconds = Long.parseLong(chosenTime);

						// The chosen time must be strictly later than now, both in whole epoch
						// seconds. An equal or earlier time clears the button back to its
						// placeholder and stops here.
						if (chosenSeconds < nowSeconds || chosenSeconds == nowSeconds) {
							Toast.makeText(PayActivity.this, "请选择有效时间",
									Toast.LENGTH_SHORT).show();
							bt_chooseTime.setText("选择时间");
							return;
						}
						useTime = chosenTime;
					} else {
						useTime = "";
					}
					/**
					 * 验证支付方式
					 * check_pay_onCash.isChecked()表示线下支付
					 */
					if (check_pay_onCash.isChecked()) {
						dialog.show();
						/**
						 * 下单请求操作
						 */
						String roomList = JSONArray.toJSONString(orderModle.getRooms()).toString();
						String waiterList = JSONArray.toJSONString(orderModle.getWaiters()).toString();
						String foodList = JSONArray.toJSONString(orderModle.getFoods()).toString();
						new PayGetInfo(Constants.ORDER_TYPE, Constants.userInfo.getUserid(), company_id,
								roomList, waiterList, foodList, ed_personAddress.getText().toString().trim(),
								ed_beizhu.getText().toString(), ed_personName.getText()
								.toString().trim(), ed_personPhone.getText()
								.toString().trim(), orderModle.getRestaurantName() + "-美食通",
								payTotalString, "3", useTime, orderModle.getDesknum()).start();
					} else {
						/**
						 * 线上支付操作
						 */
						Intent intent = new Intent();
						intent.setClass(PayActivity.this, PayChooseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderModle", orderModle);
						bundle.putString("company_id", company_id);
						bundle.putString("ed_personName", ed_personName
								.getText().toString().trim());
						bundle.putString("ed_personPhone",
								ed_personPhone.getText().toString().trim());
						bundle.putString("ed_personAddress",
								ed_personAddress.getText().toString().trim());
						bundle.putString("payTotalString", payTotalString);
						bundle.putString("ed_beizhu", ed_beizhu.getText()
								.toString().trim());
						bundle.putString("useTime", useTime);
						intent.putExtras(bundle);
						PayActivity.this.startActivity(intent);
					}
				}
			}
		});

		pay_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The two rows act as a radio pair, so choosing one always unchecks the other.
				check_pay_online.setChecked(true);
				check_pay_onCash.setChecked(false);
			}
		});
		pay_onCash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/**
				 * 如果是预定点餐模式，则只支持在线支付
				 */
				if ("2".equals(Constants.ORDER_TYPE)) {
					Toast.makeText(PayActivity.this, "预定点餐只支持在线支付",
							Toast.LENGTH_SHORT).show();
				} else {
					check_pay_onCash.setChecked(true);
					check_pay_online.setChecked(false);
				}
			}
		});
	}

	/**
	 * 注销广播接收器
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver is not left registered
		// after this screen is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Parses text in the yyyy年MM月dd日HH时mm分ss秒 pattern with the default time zone and returns epoch
	 * seconds as a string. It does this by keeping the first 10 digits of the millisecond value,
	 * which is correct only while that value has 13 digits. It returns null if parsing fails.
	 */
	public static String getTime(String user_time) { 
        String re_time = null; 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒"); 
        Date d; 
        try { 
                d = sdf.parse(user_time); 
                long l = d.getTime(); 
                // For example, 1700000000123 ms becomes "1700000000", which drops the milliseconds
                // without rounding.
                re_time = String.valueOf(l).substring(0,10); 
        } catch (Exception e) { 
                e.printStackTrace(); 
        } 
        return re_time; 
    } 

	/**
	 * 此下面用于处理下单操作
	 */
	private String json;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread. what 0 means the order was accepted and 1 means it
	 * failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(PayActivity.this, "下单成功", Toast.LENGTH_SHORT)
				.show();
				Intent intent = new Intent(PayActivity.this,
						MyOrderActivity.class);
				PayActivity.this.startActivity(intent);
				// 这里发送广播
				Intent finishBroadcast = new Intent();
				finishBroadcast.setAction("finishActivity");
				sendBroadcast(finishBroadcast);
				finish();
			} else if (msg.what == 1) {
				dialog.dismiss();
				Toast.makeText(PayActivity.this, "下单失败", Toast.LENGTH_SHORT)
				.show();
			}
		};
	};

	/**
	 * One-shot worker that carries the order fields given to its constructor and posts them as a
	 * "createorder" request. Each submit in the cash branch starts a new instance.
	 */
	class PayGetInfo extends Thread {
		String payment;
		String total_fee;
		String userId;
		String companyId;
		String roomlist;
		String waiterlist;
		String dishlist;
		String address;
		String taste;
		String userName;
		String userPhoneNumber;
		String body;
		String orderType;
		String useTime;
		String desknum; // 台号

		public PayGetInfo(String orderType, String userId, String companyId,
				String roomlist, String waiterlist, String dishlist,
				String address, String taste, String userName,
				String userPhoneNumber, String body, String total_fee,
				String payment, String useTime, String desknum) {
			super();
			this.payment = payment;
			this.total_fee = total_fee;
			this.userId = userId;
			this.companyId = companyId;
			this.roomlist = roomlist;
			this.waiterlist = waiterlist;
			this.dishlist = dishlist;
			this.address = address;
			this.taste = taste;
			this.userName = userName;
			this.userPhoneNumber = userPhoneNumber;
			this.body = body;
			this.orderType = orderType;
			this.useTime = useTime;
			this.desknum = desknum;
		}

		@Override
		public void run() {
			super.run();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "createorder");
			params.addBodyParameter("order_type", orderType);// 点餐方式 2、预定点餐
			params.addBodyParameter("userId", userId);
			// Sends the activity's company_id field rather than companyId. The only caller passes
			// that same value, so they match.
			params.addBodyParameter("companyId", company_id);

			params.addBodyParameter("roomlist", roomlist);
			params.addBodyParameter("waiterlist", waiterlist);
			params.addBodyParameter("dishlist", dishlist);
			params.addBodyParameter("address", address);
			params.addBodyParameter("taste", taste);
			params.addBodyParameter("userName", userName);
			params.addBodyParameter("userPhoneNumber", userPhoneNumber);
			params.addBodyParameter("body", body);
			params.addBodyParameter("total_fee", total_fee);
			params.addBodyParameter("payment", payment);
			params.addBodyParameter("useTime", useTime);
			params.addBodyParameter("desknum", desknum);

			// 10000 ms timeout. send is asynchronous, so run() returns right away and the result
			// arrives in the callbacks below.
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/index.php?m=Api&a=index", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("json" + responseInfo.result);
							json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								// Only a return_code of "10000" counts as success. Any other code,
								// a missing key or a body that is not JSON all send message 1.
								String result = jsonObject.getString("return_code");
								if ("10000".equals(result)) {
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network errors and timeouts also send message 1, which dismisses the
							// dialog and shows the failure toast.
							handler.sendEmptyMessage(1);
						}
					});
		}
	};
}
