/*
 * Shows the user's orders in a pull-to-refresh XListView, ten per page. Each fetch runs
 * HttpGetInfo.GetOrderModle on a new MyThread; its callback stores the reply in myOrderModle and
 * posts message 0 on success or 1 on failure to handler, which was created on the main thread and
 * updates the list there. The fields page and isLoad tell the handler whether to replace the rows
 * or append to them. Reloads come from the first load in onCreate, from pull-down and from an
 * "OrderStyleChange" broadcast registered for the activity's lifetime.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.MyOrderModle;
import com.example.modle.TheOrderModle;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.evnerio.adapter.MyOrderAdapter;
import com.evnerio.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {
	private XListView listView;
	private MyOrderAdapter adapter;
	private ImageView left, right;
	private TextView text;
	private int page = 1;
	private Boolean isLoad = false;
	private List<TheOrderModle> list = new ArrayList<TheOrderModle>();
	private MyOrderModle myOrderModle;
	private MyProgressDialog dialog;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		dialog = new MyProgressDialog(MyOrderActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		initTitle();
		initListView();
		new MyThread().start();
		IntentFilter filter = new IntentFilter();
		filter.addAction("OrderStyleChange");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("OrderStyleChange".equals(intent.getAction())) {
					// Resetting isLoad and page makes the handler clear the rows and show the
					// first page again, the same as a pull-down refresh.
					isLoad = false;
					page = 1;
					new MyThread().start();
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	private void initTitle() {
		text = (TextView) findViewById(R.id.tv_topbar_center);
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text.setText("我的订单");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_order);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isLoad = false;
				page = 1;
				new MyThread().start();
				listView.setRefreshTime(new GetTime().getTime());
			}

			@Override
			public void onLoadMore() {
				isLoad = true;
				// The next page is derived from the rows already held: with 20 rows loaded, 20 /
				// 10 + 1 = 3.
				page = (list.size() / 10) + 1;
				new MyThread().start();
			}
		});
		adapter = new MyOrderAdapter(MyOrderActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refresh header is row 0.
				Intent intent = new Intent(MyOrderActivity.this,
						OrderDetailsActivity.class);
				intent.putExtra("TheOrderModle", list.get(position - 1));
				startActivity(intent);
			}
		});
	}

	/**
	 * The page number is read when the thread runs, so callers set page and isLoad before calling
	 * start.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			HttpGetInfo httpGetInfo = new HttpGetInfo();
			httpGetInfo.GetOrderModle(MyOrderActivity.this,
					Constants.userInfo.getUserid(), "" + page, "10",
					new HttpCallBack() {

						@Override
						public void success(Object modle) {
							// The reply travels through a field rather than the message; handler
							// reads myOrderModle when message 0 arrives.
							myOrderModle = (MyOrderModle) modle;
							handler.sendEmptyMessage(0);
						}

						@Override
						public void failure() {
							handler.sendEmptyMessage(1);
						}
					});
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing on both message codes closes the spinner shown in onCreate whether the
			// first fetch succeeds or fails.
			dialog.dismiss();
			if (msg.what == 0) {
				// The adapter keeps this same list object.
				if (!isLoad) {
					list.clear();
				}
				// A reply with null data adds nothing but still updates the load-more state below.
				if (myOrderModle.getData() != null) {
					list.addAll(myOrderModle.getData());
				}
				// Load more stays available only while rows exist and the reply's isendpage is not
				// "1"; for example, an empty first page or isendpage "1" turns it off.
				listView.setPullLoadEnable(list.size() != 0
						&& !"1".equals(myOrderModle.getIsendpage()));
				adapter.notifyDataSetChanged();
			}
			// Both stop calls run for success and failure alike, so the pull header and footer
			// stop spinning after any reply.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate; without it the receiver
		// leaks when the activity is destroyed.
		unregisterReceiver(receiver);
	}
}
