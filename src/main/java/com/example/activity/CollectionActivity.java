/*
 * Lists the user's collected companies ten per page and opens a store detail screen for a tapped
 * row. Each fetch runs on a new MyThread that reads the shared page field, stores the reply in
 * collectionListModle and posts message 0 or 1 to handler, which updates list, the adapter and the
 * pull-to-load state on the activity's thread. isLoad decides whether a reply is appended (load
 * more) or replaces the list (first load, pull to refresh, or a "collection_cancel" broadcast).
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
import com.example.modle.CollectionListModle;
import com.example.modle.CompanyInfo;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.evnerio.adapter.CollectionListAdapter;
import com.evnerio.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {
	private XListView listView;
	private CollectionListAdapter adapter;
	private ImageView left, right;
	private TextView text;
	/**
	 * Requested page, read by the next MyThread when it runs; reset to 1 for every full reload.
	 */
	private int page = 1;
	/**
	 * True while the pending fetch is a load-more, so handler appends the reply instead of
	 * replacing the list.
	 */
	private Boolean isLoad = false;
	private List<CompanyInfo> list = new ArrayList<CompanyInfo>();
	private CollectionListModle collectionListModle;
	private MyProgressDialog dialog;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		dialog = new MyProgressDialog(CollectionActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		MyThread myThread = new MyThread();
		myThread.start();
		initTitle();
		initListView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("collection_cancel");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// On this broadcast action the list is fetched again from page 1 and replaced, as
				// on pull to refresh.
				if ("collection_cancel".equals(intent.getAction())) {
					System.out.println("caccel----------------------");
					isLoad = false;
					page = 1;
					MyThread myThread = new MyThread();
					myThread.start();
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	private void initTitle() {
		text = (TextView) findViewById(R.id.tv_topbar_center);
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text.setText("收藏");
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
		listView = (XListView) findViewById(R.id.lv_recom);
		// Load more stays off until a reply with at least one item arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isLoad = false;
				page = 1;
				MyThread myThread = new MyThread();
				myThread.start();
				GetTime getTime = new GetTime();
				String time = getTime.getTime();
				listView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				isLoad = true;
				// The next page comes from the number of items already held, at ten per page: 20
				// items give 20/10+1 = page 3, and 25 items also give page 3 through integer
				// division.
				page = (list.size() / 10) + 1;
				MyThread myThread = new MyThread();
				myThread.start();
			}
		});
		adapter = new CollectionListAdapter(CollectionActivity.this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(CollectionActivity.this,
						StoreInfoActivity.class);
				Bundle bundle = new Bundle();
				// Row positions run one ahead of list, so position 1 opens list.get(0).
				bundle.putSerializable("companyInfo", list.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the current page off the UI thread; results reach the views only through handler
	 * message 0, a failed request through message 1.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			HttpGetInfo httpGetInfo = new HttpGetInfo();
			httpGetInfo.getCollectionListModle(CollectionActivity.this,
					Constants.userInfo.getUserid(), "" + page, "10",
					new HttpCallBack() {

						@Override
						public void success(Object modle) {
							collectionListModle = (CollectionListModle) modle;
							handler.sendEmptyMessage(0);
						}

						@Override
						public void failure() {
							handler.sendEmptyMessage(1);
						}
					});
		}
	}

	/**
	 * 异步操作
	 */
	Handler handler = new Handler() {
		// On message 0 the reply's data either extends list or becomes it; null data appends
		// nothing on a load-more and empties the list on a reload.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog.dismiss();
				dialog.dismiss();
				if (isLoad) {
					if (collectionListModle.getData() != null) {
						list.addAll(collectionListModle.getData());
					}
				} else {
					if (collectionListModle.getData() != null) {
						list = collectionListModle.getData();
					} else {
						list = new ArrayList<CompanyInfo>();
					}
				}
				// Load more is enabled only when list holds items, and is turned off again when
				// the reply's isendpage equals "1".
				if (list != null && list.size() != 0) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				if ("1".equals(collectionListModle.getIsendpage())) {
					listView.setPullLoadEnable(false);
				}
				// The adapter is handed list each time, because a reload replaces the list object
				// rather than refilling it.
				adapter.updateListView(list);
				listView.stopRefresh();
				listView.stopLoadMore();
			} else if (msg.what == 1) {
				dialog.dismiss();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		CollectionActivity.this.unregisterReceiver(receiver);
	}
}
