/*
 * Lists merchants page by page in an XListView, filtered by distance, cuisine and sort order
 * picked from three drop-down menus. Every fetch runs a GetMerInfoThread, which calls HttpGetInfo
 * with the current page and filters. It hands the result to handler as message 0, or 1 on failure.
 * handler then replaces or appends to list depending on isLoad and pushes it to the adapter. The
 * chosen filters live only in the three header TextViews, which load-more and menu picks read
 * back. The latest counter lets only the most recently created fetch deliver a successful result.
 */
package com.example.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.CompanyInfo;
import com.example.modle.MerchantsInfo;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.example.view.widget.XListView.IXListViewListener;
import com.evnerio.adapter.PopAdapter;
import com.evnerio.adapter.TakeOutListAdapter;
import com.evnerio.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class MerchantsActivity extends BaseActivity {
	private ImageView left;
	private TextView text;
	private ImageView right;
	private RelativeLayout distance, cuisine, goods;
	private View view;

	private PopupWindow mPop;
	private ListView pop_listview;

	private XListView listView;
	private TakeOutListAdapter adapter;
	/**
	 * Menu contents; item 0 of each list is the default label restored on pull-to-refresh.
	 */
	private List<String> distanceLabels = new ArrayList<String>();
	private List<String> cuisineLabels = new ArrayList<String>();
	private List<String> sortLabels = new ArrayList<String>();

	private TextView tv_distance, tv_cuisine, tv_goods;
	private int phone_width;
	private int tag;
	private MyProgressDialog dialog;

	private MerchantsInfo merchansInfo;
	private List<CompanyInfo> list = new ArrayList<CompanyInfo>();
	/**
	 * A 1-based page number that GetMerInfoThread reads when it runs, not when it is created.
	 */
	private int page = 1;
	/**
	 * Count of fetches created so far; each GetMerInfoThread takes the next value as its seq.
	 */
	private int latest;
	/**
	 * True for a load-more fetch, telling handler to append the response instead of replacing
	 * list.
	 */
	private Boolean isLoad=false;
	private String additString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		dialog = new MyProgressDialog(MerchantsActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// The first fetch uses the defaults: distance "0", all cuisines, sort "0", list type "1".
		GetMerInfoThread thread = new GetMerInfoThread("0", "全部菜系","0","1");
		thread.start();

		initTitle();
		initview();
		initListView();
	}

	private void initview() {

		distanceLabels.add("全城");
		distanceLabels.add("1公里以内");
		distanceLabels.add("3公里以内");
		distanceLabels.add("5公里以内");
		distanceLabels.add("10公里以内");
		
		cuisineLabels.add("全部菜系");
		// Extra cuisine names are offered only when Constants.dishTypeNames has been set;
		// otherwise the menu holds just the all-cuisines entry.
		if (Constants.dishTypeNames!=null) {
			cuisineLabels.addAll(Constants.dishTypeNames);
		}
		
		sortLabels.add("智能排序");
		sortLabels.add("离我最近");
		sortLabels.add("好评优先");
		sortLabels.add("人均最低");
		
		distance = (RelativeLayout) findViewById(R.id.distance);
		cuisine = (RelativeLayout) findViewById(R.id.cuisine);
		goods = (RelativeLayout) findViewById(R.id.goods);

		tv_cuisine = (TextView) findViewById(R.id.tv_cuisine);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_goods = (TextView) findViewById(R.id.tv_goods);

		WindowManager wm = getWindowManager();
		// Used to size each popup to a third of the screen width.
		phone_width = wm.getDefaultDisplay().getWidth();
		// 距离
		distance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tag = 1;
				// initPopMenu builds a new PopupWindow on each click, so mPop always refers to the
				// menu being opened.
				initPopMenu(distanceLabels, 0);
				mPop.showAsDropDown(arg0, -100, 0); 
			}
		});
		// 菜系
		cuisine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tag = 2;
				initPopMenu(cuisineLabels, 1);
				mPop.showAsDropDown(arg0); 
			}
		});
		// 排序
		goods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initPopMenu(sortLabels, 2);
				mPop.showAsDropDown(arg0); 
			}
		});
	}

	private void initTitle() {

		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);

		text.setText("预定点餐");
		right.setImageDrawable(getResources().getDrawable(R.drawable.search_icon));
		
		left.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
	}

	// listview
	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_order);
		// Load-more stays disabled until handler receives a non-empty page that is not the last
		// one.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh always refetches page 1 with the default filters and resets the three
				// labels, so any chosen filter is dropped.
				isLoad = false;
				page = 1;
				GetMerInfoThread thread = new GetMerInfoThread("0", "全部菜系","0","1");
				thread.start();
				
				GetTime getTime = new GetTime();
				String refreshTime = getTime.getTime();
				listView.setRefreshTime(refreshTime);
				tv_distance.setText(distanceLabels.get(0));
				tv_cuisine.setText(cuisineLabels.get(0));
				tv_goods.setText(sortLabels.get(0));				
			}
			
			@Override
			public void onLoadMore() {
				isLoad=true;
				// The next page is derived from items already loaded at 10 per page: 25 items
				// gives 25/10+1 = 3, and 30 items gives 4.
				page = list.size()/10+1;
				String juli = null,caixi,paixu = null;
				// The distance label is turned back into a number: the whole-city label becomes
				// "0", and "3公里以内" becomes "3" once the suffix is removed.
				if ("全城".equals(tv_distance.getText().toString())) {
					juli="0";	
				}else {
					juli = tv_distance.getText().toString().replace("公里以内", "");
				}
				caixi = tv_cuisine.getText().toString().trim();
				// The four sort labels map in menu order to paixu "0" to "3"; any other text
				// leaves paixu null.
				if ("智能排序".equals(tv_goods.getText().toString().trim())) {
					paixu = "0";
				}else if ("离我最近".equals(tv_goods.getText().toString().trim())) {
					paixu = "1";
				}else if ("好评优先".equals(tv_goods.getText().toString().trim())) {
					paixu = "2";
				}else if ("人均最低".equals(tv_goods.getText().toString().trim())) {
					paixu = "3";
				}
				GetMerInfoThread thread = new GetMerInfoThread(juli, caixi,paixu,"1");
				thread.start();
			}
		});
		adapter = new TakeOutListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MerchantsActivity.this, StoreInfoActivity.class);
				Bundle bundle = new Bundle();
				// Positions are offset by one from list, so position 1 opens list.get(0).
				bundle.putSerializable("companyInfo", list.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// 初始化menu
	private void initPopMenu(final List<String> labels, final int menuIndex) {
		view = getLayoutInflater().inflate(R.layout.order_pop, null);
		pop_listview = (ListView) view.findViewById(R.id.pop_list);
		PopAdapter popAdapter = new PopAdapter(this, labels);
		pop_listview.setAdapter(popAdapter);

		// 设置PopupWindow
		mPop = new PopupWindow(view, phone_width / 3,
				LayoutParams.WRAP_CONTENT);
		mPop.setBackgroundDrawable(new BitmapDrawable()); 
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		pop_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// menuIndex selects which header label changes. The request then rebuilds all
				// three filters from the labels, so the other two menus keep their current
				// choices.
				if (menuIndex == 0) {
					tv_distance.setText(labels.get(arg2));
					mPop.dismiss();
				} else if (menuIndex == 1) {
					tv_cuisine.setText(labels.get(arg2));
					mPop.dismiss();
				} else if (menuIndex == 2) {
					tv_goods.setText(labels.get(arg2));
					mPop.dismiss();
				}
				dialog.show();
				// Any filter change starts again from page 1 and replaces the list rather than
				// appending.
				isLoad=false;
				page=1;
				String juli = null,caixi,paixu = null;
				if ("全城".equals(tv_distance.getText().toString())) {
					juli="0";	
				}else {
					juli = tv_distance.getText().toString().replace("公里以内", "");
				}
				caixi = tv_cuisine.getText().toString().trim();
				if ("智能排序".equals(tv_goods.getText().toString().trim())) {
					paixu = "0";
				}else if ("离我最近".equals(tv_goods.getText().toString().trim())) {
					paixu = "1";
				}else if ("好评优先".equals(tv_goods.getText().toString().trim())) {
					paixu = "2";
				}else if ("人均最低".equals(tv_goods.getText().toString().trim())) {
					paixu = "3";
				}
				GetMerInfoThread thread = new GetMerInfoThread(juli, caixi,paixu,"1");
				thread.start();
			}
		});
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	class GetMerInfoThread extends Thread {
		private String juli, caixi, paixu, companyListType;
		/**
		 * Assigned at construction on the creating thread. A later thread increments latest, so an
		 * earlier success whose seq no longer matches is dropped. For example, refresh creates seq
		 * 3 and a menu pick then creates seq 4; if seq 3 answers last, it is ignored. Failures are
		 * not filtered this way.
		 */
		private int seq = ++latest;
		public GetMerInfoThread(String juli, String caixi, String paixu, String companyListType){
			this.juli = juli;
			this.caixi = caixi;
			this.paixu = paixu;
			this.companyListType = companyListType;
		}
		@Override
		public void run() {
			HttpGetInfo getInfo = new HttpGetInfo();
			// "10" is the page size that onLoadMore's page calculation assumes.
			getInfo.getMerchantsInfoModle(MerchantsActivity.this,Constants.province, Constants.city,""+page, "10",juli,caixi,paixu,companyListType, new HttpCallBack() {
				
				@Override
				public void success(Object modle) {
					if (seq != latest) {
						return;
					}
					// Stored in a field that handler reads when message 0 arrives.
					merchansInfo= (MerchantsInfo) modle;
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
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				dialog.dismiss();
				listView.stopRefresh();
				listView.stopLoadMore();
			}else if (msg.what == 0) {
				dialog.dismiss();
				// Load-more appends only non-null data; any other fetch replaces list with the
				// response's data directly.
				if (isLoad) {
					if (merchansInfo.getData() != null) {
						list.addAll(merchansInfo.getData());
					}
				}else {
					list = merchansInfo.getData();
				}
				// Load-more is enabled only for a non-empty list, and is turned off again when
				// isendpage is "1".
				if (list == null || list.size() == 0) {
					listView.setPullLoadEnable(false);
				}else { 
					listView.setPullLoadEnable(true);
				}
				if ("1".equals(merchansInfo.getIsendpage())) {
					listView.setPullLoadEnable(false);
				}
				// Both refresh and load-more indicators are stopped after every result, whichever
				// kind of fetch produced it.
				adapter.updateListView(list);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};
}
