/*
 * Builds the checkout screen for an order passed in the launching intent. Each room, waiter and
 * food entry of the order becomes one list row, and their parsed price strings are summed into a
 * total shown as currency. onCreate fills the rows and the total before the views are set up,
 * because initView formats the total and initList hands the rows to the adapter. The confirm
 * button forwards the order, the company id and the shown total text to the payment screen. A
 * receiver registered in onCreate and removed in onDestroy closes the screen when a
 * "finishActivity" broadcast arrives.
 */
package com.example.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.modle.FoodModle;
import com.example.modle.OrderModle;
import com.example.modle.StringMolde;
import com.example.qhfnayc.R;
import com.evnerio.adapter.SettlementAdapter;
import com.evnerio.common.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 结算界面
 */
public class SettlementActivity extends BaseActivity {
	private ImageView left, right;
	private TextView text;
	private List<StringMolde> stringMoldes = new ArrayList<StringMolde>();
	private OrderModle orderModle;
	private String company_id;
	private BroadcastReceiver receiver;
	private TextView pay;
	/**
	 * Running sum of the parsed price string of every row; it starts at 0 and is only added to in
	 * onCreate.
	 */
	private double pay_total = 0;
	private SettlementAdapter adapter;
	private ListView listView;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlement);
		Intent intent = getIntent();
		// Both values come from the launching intent's extras; when orderModle is absent no rows
		// are built and pay_total stays 0.
		orderModle = (OrderModle) intent.getSerializableExtra("orderModle");
		company_id = intent.getStringExtra("company_id");
		if (orderModle != null) {
			if (orderModle.getRooms() != null && orderModle.getRooms().size() != 0) {
				for (int i = 0; i < orderModle.getRooms().size(); i++) {
					StringMolde stringMolde = new StringMolde();
					stringMolde.setName(orderModle.getRooms().get(i).getName());
					stringMolde.setCount(orderModle.getRooms().get(i).getCount());
					stringMolde.setPrice(orderModle.getRooms().get(i).getPrice());
					stringMoldes.add(stringMolde);
					// Each row adds its price string as it stands, parsed with Double.parseDouble,
					// so a non-numeric price throws NumberFormatException here; e.g. prices "12.5"
					// and "8" give a total of 20.5.
					pay_total += Double.parseDouble(orderModle.getRooms().get(i).getPrice());
				}
			}
			if (orderModle.getWaiters() != null && orderModle.getWaiters().size() != 0) {
				for (int i = 0; i < orderModle.getWaiters().size(); i++) {
					StringMolde stringMolde = new StringMolde();
					stringMolde.setName(orderModle.getWaiters().get(i).getName());
					stringMolde.setPrice(orderModle.getWaiters().get(i).getPrice());
					stringMolde.setCount(orderModle.getWaiters().get(i).getCount());
					stringMoldes.add(stringMolde);
					pay_total += Double.parseDouble(orderModle.getWaiters().get(i).getPrice());
				}
			}
			// When Constants.ISWM is set, a nonzero delivery fee is appended to the order's own
			// food list as a food with id "0" and count "1". It is then listed and summed by the
			// loop below, and it also travels inside orderModle to the payment screen.
			if (Constants.ISWM) {
				if (orderModle.getPeisong() != 0) {
					FoodModle foodModle = new FoodModle();
					foodModle.setCount("1");
					foodModle.setName("配送费");
					foodModle.setPrice(orderModle.getPeisong() + "");
					foodModle.setId("0");
					orderModle.getFoods().add(foodModle);
				}
			}
			// Unlike rooms and waiters, the food list is not checked for null or empty before this
			// loop, and only food rows get an id.
			for (int i = 0; i < orderModle.getFoods().size(); i++) {
				StringMolde stringMolde = new StringMolde();
				stringMolde.setName(orderModle.getFoods().get(i).getName());
				stringMolde.setPrice(orderModle.getFoods().get(i).getPrice());
				stringMolde.setCount(orderModle.getFoods().get(i).getCount());
				stringMolde.setId(orderModle.getFoods().get(i).getId());
				stringMoldes.add(stringMolde);
				pay_total += Double.parseDouble(orderModle.getFoods().get(i).getPrice());
			}
		}
		initTitle();
		initView();
		initList();
		// 动态注册广播接收者
		IntentFilter filter = new IntentFilter();
		// Only intents with exactly this action reach onReceive; the action check inside repeats
		// the filter.
		filter.addAction("finishActivity");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("finishActivity".equals(action)) {
					// 关闭界面
					SettlementActivity.this.finish();
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	private void initView() {
		button = (Button) findViewById(R.id.sureBt);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettlementActivity.this, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderModle", orderModle);
				bundle.putString("company_id", company_id);
				// The total is passed as the displayed text, with currency sign and two decimals,
				// not as a number; the click can only come after initView has set pay.
				bundle.putString("priceTotal", pay.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// setOnClickListener above marks the button clickable, so disabling it must come after
		// that call. A delivery fee added in onCreate is not counted as a food here, so an order of
		// nothing but the fee keeps the button disabled.
		if (orderModle.getFoods() != null && orderModle.getFoods().size() > (Constants.ISWM && orderModle.getPeisong() != 0 ? 1 : 0)) {
			button.setClickable(true);
		} else {
			button.setClickable(false);
			button.setBackgroundResource(R.color.text_light_grey);
		}
		pay = (TextView) findViewById(R.id.pay);
		// The pattern gives at least one integer digit and exactly two decimals, e.g. 20.5 shows
		// as ￥20.50 and 0 as ￥0.00.
		DecimalFormat df = new DecimalFormat("######0.00");
		System.out.println("0000000" + pay_total);
		pay.setText("￥" + df.format(pay_total));
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.lv_order);
		// The adapter gets the list built in onCreate; any row added to stringMoldes later would
		// need the adapter notified.
		adapter = new SettlementAdapter(this, stringMoldes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			}
		});
	}

	/**
	 * 初始化顶部标题
	 */
	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("结算");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		// Only the left icon is used, as a back button that closes this screen.
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs the registerReceiver call in onCreate; it runs before super.onDestroy so the
		// receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
