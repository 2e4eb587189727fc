/*
 * Shows a paged list of waiters for one company, fetched over HTTP, and adds the first chosen
 * waiter to the order before moving on to OrderFoodActivity. onCreate reads company_id and
 * orderModle from the launching intent, shows a progress dialog and starts MyThread. The request
 * callback parses the JSON into the waiter field and posts a message, and the handler then merges
 * or replaces waitersList and refreshes the adapter. The page and isLoad fields are shared by the
 * list listener, the request thread and the handler. A "finishActivity" broadcast closes the
 * screen, and onResume clears any waiters already put on the order.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.modle.OrderModle;
import com.example.modle.Waiter;
import com.example.modle.WaiterModle;
import com.example.modle.orderWaiterModle;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.evnerio.adapter.WaiterAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class WaiterActivity extends BaseActivity {
	private WaiterAdapter adapter;
	private ImageView left;
	private ImageView right;
	private TextView text;
	private TextView infotext;
	private Button button;
	private XListView listView;
	private MyProgressDialog dialog;
	private WaiterModle waiter;
	/**
	 * Backs the adapter; a refresh replaces it with the response data and a load-more appends to
	 * it.
	 */
	private List<Waiter> waitersList = new ArrayList<Waiter>();
	private String company_id;
	private OrderModle orderModle;
	/**
	 * 是否加载更多
	 */
	private Boolean isLoad = false;
	/**
	 * 翻页
	 */
	private int page = 1;
	/**
	 * handler处理
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 1 comes from a failed request, what 0 from a parsed response; both stop the
			// list's refresh and load-more states so the user can pull again.
			if (msg.what == 1) {
				dialog.dismiss();
				Toast.makeText(WaiterActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
				listView.stopLoadMore();
			} else if (msg.what == 0) {
				dialog.dismiss();
				// Appending keeps earlier pages, while a fresh load replaces the list with
				// getData(), which may be null.
				if (isLoad) {
					if (waiter.getData() != null)
						waitersList.addAll(waiter.getData());
				} else {
					waitersList = waiter.getData();
				}
				// Load-more is offered only when there is data and the server has not flagged the
				// last page with isendpage "1".
				if (waitersList == null || waitersList.size() == 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if ("1".equals(waiter.getIsendpage())) {
					listView.setPullLoadEnable(false);
				}
				// The adapter is handed the current reference because a fresh load swaps in a new
				// list object rather than filling the old one.
				adapter.updateListView(waitersList);
				listView.stopRefresh();
				listView.stopLoadMore();
			} else if(msg.what == 3){
				if(msg.arg2!=111) {
					int position = msg.arg2;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_room);
		Intent intent = this.getIntent();
		company_id = intent.getStringExtra("company_id");
		// Must be present in the intent, since onResume and the next button dereference it without
		// a check.
		orderModle = (OrderModle) intent.getSerializableExtra("orderModle");
		initTitle();
		initView();
		initListView();
		dialog = new MyProgressDialog(WaiterActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown before the first request; the handler dismisses it on either success or failure.
		dialog.show();
		MyThread thread = new MyThread();
		thread.start();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("finishActivity");
		//注册广播
		receiver = new BroadcastReceiver(){
            @Override  
            public void onReceive(Context context, Intent intent) {
            	if("finishActivity".equals(intent.getAction())){
            	    finish();
            	}
            }
        };
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver,mFilter);
	}
   private BroadcastReceiver receiver;
	private void initTitle() {
		// 左边按钮
		left = (ImageView) findViewById(R.id.img_topbar_left);
		// 右边按钮
		right = (ImageView) findViewById(R.id.img_topbar_right);
		// 顶部信息
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("选择服务员");
		// 设置返回按钮背景和功能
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
		infotext = (TextView) findViewById(R.id.infotext);
		infotext.setText("如无此需要则默认选择大众服务");
		button = (Button) findViewById(R.id.sureBt);
		button.setText("下一步");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// The loop breaks at the first chosen waiter, so at most one entry is added.
					// Its price is unit price times chosen count, e.g. price "50" and count 2 give
					// "100.0".
					if (waiter != null && waiter.getData() != null) {
						for (int i = 0; i < waitersList.size(); i++) {
							if(waitersList.get(i).isChoose()){
							orderWaiterModle modle = new orderWaiterModle();
							modle.setId(waitersList.get(i).getId());
							modle.setCount(waitersList.get(i).getChooseNum());
							modle.setName(waitersList.get(i).getName());
							modle.setId(waitersList.get(i).getId());
							modle.setPrice(Double.valueOf(waitersList.get(i).getPrice())*Double.valueOf(waitersList.get(i).getChooseNum())+"");
							orderModle.getWaiters().add(modle);
							break;
							}
						}
					}
					// Navigation happens whether or not a waiter was chosen.
					Intent intent = new Intent();
					intent.setClass(WaiterActivity.this,OrderFoodActivity.class);
					Bundle bundle = new Bundle();
					 bundle.putSerializable("orderModle",orderModle);
					 bundle.putString("company_id", company_id);
					 intent.putExtras(bundle);
					 startActivity(intent);
			}

		});
	}
   @Override
	protected void onResume() {
		super.onResume();
		// Clearing here means coming back from the next screen and pressing the button again does
		// not add the waiter twice.
		orderModle.getWaiters().clear();
   }
	/**
	 * 初始化listView
	 */
	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_order);
		// Load-more stays off until the first response decides whether more pages exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isLoad = false;
				page = 1;
				MyThread thread = new MyThread();
				thread.start();
				GetTime time = new GetTime();
				String str = time.getTime();
				listView.setRefreshTime(str);
			}

			@Override
			public void onLoadMore() {
				isLoad = true;
				// The next page is derived from how many rows are held, at 10 per page: 20 rows
				// give page 3, and 25 rows also give page 3.
				page = waitersList.size() / 10 + 1;
				MyThread thread = new MyThread();
				thread.start();
			}
		});

		if (waitersList != null) {
		    adapter = new WaiterAdapter(WaiterActivity.this, waitersList);
			listView.setAdapter(adapter);
		} else {
			waitersList = new ArrayList<Waiter>();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * Posts action, company_id, the current page and a page size of 10, then stores the parsed
	 * result in waiter and signals the handler with what 0, or with what 1 on failure.
	 */
	class MyThread extends Thread {
		public void run() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "waiterlist");
			params.addBodyParameter("company_id", company_id);
			params.addBodyParameter("page", page + "");
			params.addBodyParameter("pagesize", 10 + "");
			// Timeout in milliseconds, 10 seconds.
			HttpUtils http = new HttpUtils(10 * 1000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.ordering.example/index.php?m=Api&a=index",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							waiter = gson.fromJson(responseInfo.result,
									WaiterModle.class);
							handler.sendEmptyMessage(0);
							System.out.println(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							handler.sendEmptyMessage(1);
						}
					});
		}
	}
	/**
	 * Posts what 3 to the handler with payNum in arg1 and tag in arg2.
	 */
	public void changlePay(int payNum,int tag){
		Message msg = new Message();
		msg.arg1 = payNum;
		msg.arg2 = tag;
		msg.what = 3;
		handler.sendMessage(msg);
	} 
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
