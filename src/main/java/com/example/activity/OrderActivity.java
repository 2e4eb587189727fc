/*
 * Shows a pageable list of takeout merchants that can be filtered by distance, cuisine and sort
 * order. Each fetch runs on a new GetMerInfoThread, which takes a number from the shared latest
 * counter and reads the shared page field. Its HTTP callback stores the MerchantsInfo and posts to
 * handler. The handler then replaces or extends list, depending on isLoad, and passes list to the
 * adapter. Pull-to-refresh and any popup selection restart from page 1, load-more appends using
 * the current labels, and tapping a row opens StoreInfoActivity with that CompanyInfo.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.evnerio.adapter.PopAdapter;
import com.evnerio.adapter.TakeOutListAdapter;
import com.evnerio.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends Activity{
	private TakeOutListAdapter adapter;
	private XListView listView;
	private MyProgressDialog dialog;  
	private ImageView right,left;
	private TextView text;
	private PopupWindow mPop;
	private ListView pop_listview;
	/**
	 * Label lists for the three popups; a tapped popup row index is used directly on the matching
	 * list, so their order matters.
	 */
	private List<String> distanceLabels=new ArrayList<String>();
	private List<String> cuisineLabels=new ArrayList<String>();
	private List<String> sortLabels=new ArrayList<String>();
	private RelativeLayout distance,cuisine,goods;
	private TextView tv_distance,tv_cuisine,tv_goods;
    private MerchantsInfo merchansInfo;
    /**
     * Backing data shown by the adapter; handler either replaces this reference with a new page or
     * appends to it.
     */
    private List<CompanyInfo> list=new ArrayList<CompanyInfo>();
    /**
     * True only while a load-more request is in flight, so handler appends instead of replacing.
     */
    private Boolean isLoad=false;
    private View view;
    private int phone_width;
    private int tag;
    /**
     * 1-based page number, read by GetMerInfoThread when it runs; the page size is fixed at 10.
     */
    private int page=1;
    /**
     * Raised by every new GetMerInfoThread; only the thread whose seq still equals it may deliver
     * a success.
     */
    private int latest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		dialog = new MyProgressDialog(OrderActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.show(); 
		// Initial fetch with whole city, all cuisines and smart sort. Its result reaches the views
		// only through handler, which runs on this main thread and so cannot run before onCreate
		// has found them.
		GetMerInfoThread thread=new GetMerInfoThread("0", "全部菜系", "0", "2");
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
		// Constants.dishTypeNames may be null, in which case only the all-cuisines entry is
		// offered.
		if(Constants.dishTypeNames!=null){
			cuisineLabels.addAll(Constants.dishTypeNames);
		}
		
		sortLabels.add("智能排序");
		sortLabels.add("离我最近");
		sortLabels.add("好评优先");
		sortLabels.add("人均最低");
		
		
		distance=(RelativeLayout)findViewById(R.id.distance);
		cuisine=(RelativeLayout)findViewById(R.id.cuisine);
		goods=(RelativeLayout)findViewById(R.id.goods);
		tv_cuisine=(TextView)findViewById(R.id.tv_cuisine);
		tv_distance=(TextView)findViewById(R.id.tv_distance);
		tv_goods=(TextView)findViewById(R.id.tv_goods);
		
		WindowManager wm = this.getWindowManager();  
		// Screen width in pixels; each popup is made a third of it wide.
		phone_width=wm.getDefaultDisplay().getWidth();  
		
		distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tag=1;
				initPopMenu(distanceLabels,0);
				// The distance popup is shifted 100 pixels left of its anchor.
				mPop.showAsDropDown(arg0, -100, 0);
			}
		});
		cuisine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tag=2;
				initPopMenu(cuisineLabels,1);
				mPop.showAsDropDown(arg0);
			}
		});
		goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				initPopMenu(sortLabels,2);
				mPop.showAsDropDown(arg0);
			}
		});
		

	}
	private void initTitle() {
		left=(ImageView)findViewById(R.id.img_topbar_left);
		right=(ImageView)findViewById(R.id.img_topbar_right);
		text=(TextView)findViewById(R.id.tv_topbar_center);
		text.setText("外卖");
		right.setImageDrawable(getResources().getDrawable(R.drawable.search_icon));
		right.setVisibility(View.GONE);
		left.setVisibility(View.GONE);
	}
	private void initListView() {
		listView=(XListView)findViewById(R.id.lv_order);
		// Load-more stays off until handler receives a non-empty page that is not marked as the
		// last.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isLoad=false;
				page=1;
				GetMerInfoThread thread=new GetMerInfoThread("0", "全部菜系", "0", "2");
				thread.start();
				GetTime getTime=new GetTime();
				String time=getTime.getTime();
				listView.setRefreshTime(time);
				// The labels are reset to their first entries so that a later load-more reads back
				// the same default filters this refresh requested.
				tv_distance.setText(distanceLabels.get(0));
				tv_cuisine.setText(cuisineLabels.get(0));
				tv_goods.setText(sortLabels.get(0));
				
			}

			@Override
			public void onLoadMore() {
				isLoad=true;
				String juli=null;
				String caixi=null;
				String paixu=null;
				// The next page is derived from the rows held. For example, 20 rows gives 20/10+1
				// = 3, and a short final page of 25 rows also gives 3.
				page=list.size()/10+1;
				if("全城".equals(tv_distance.getText().toString())){
					juli="0";
				}else{
					// The unit suffix is stripped, so a label of "3公里以内" is sent as "3".
					juli=tv_distance.getText().toString().replace("公里以内", "");
				}
				// The cuisine label text itself is sent as the filter, including the all-cuisines
				// label.
				caixi=tv_cuisine.getText().toString().trim();
				// These labels must stay in the same order and spelling as sortLabels, since each one
				// maps to sort code 0 to 3.
				if("智能排序".equals(tv_goods.getText().toString().trim())){
					paixu="0";
				}else if("离我最近".equals(tv_goods.getText().toString().trim())){
					paixu="1";
				}else if("好评优先".equals(tv_goods.getText().toString().trim())){
					paixu="2";
				}else if("人均最低".equals(tv_goods.getText().toString().trim())){
					paixu="3";
				}
				GetMerInfoThread thread=new GetMerInfoThread(juli,caixi,paixu,"2");
				thread.start();
				
			}
		});
		adapter=new TakeOutListAdapter(OrderActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				intent.setClass(OrderActivity.this, StoreInfoActivity.class);
				Bundle bundle=new Bundle();
				// position is offset by the list header
				bundle.putSerializable("companyInfo",list.get(arg2-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	class GetMerInfoThread extends Thread{
		private String juli;
		private String caixi;
		private String paixu;
		private String companyListType;
		/**
		 * Assigned when the thread object is built on the main thread, so each request gets a
		 * higher number than every earlier one.
		 */
		private int seq=++latest;
		
		public GetMerInfoThread(String juli,String caixi,String paixu,String companyListType){
			this.juli=juli;
			this.caixi=caixi;
			this.paixu=paixu;
			this.companyListType=companyListType;
		}
		@Override
		public void run() {
			HttpGetInfo getInfo=new HttpGetInfo();
			// The thread reads page when it runs, not when it is created. The callback only stores
			// the result and posts message 0 (message 1 on failure), so all list and view changes
			// happen on the main thread; an answer to any but the latest request is dropped.
			getInfo.getMerchantsInfoModle(OrderActivity.this, Constants.province,Constants.city, page+"", "10", juli, caixi, paixu, companyListType, new HttpCallBack() {
				
				@Override
				public void success(Object modle) {
					if(seq!=latest){
						return;
					}
					// Shared with handler, which reads it after the message arrives.
					merchansInfo=(MerchantsInfo)modle;
					handler.sendEmptyMessage(0);
				}
				@Override
				public void failure() {
					handler.sendEmptyMessage(1);
				}
			});
		}
	}
    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// On failure, list is left unchanged; only the dialog and both list spinners are
    		// stopped.
    		if(msg.what==1){
    			dialog.dismiss();
    			listView.stopRefresh();
    			listView.stopLoadMore();
    		}else if(msg.what==0){
    			dialog.dismiss();
    			if(isLoad){
    				if(merchansInfo.getData()!=null){
    					list.addAll(merchansInfo.getData());
    				}
    				
    			}else{
    				// A first page replaces the reference, which can be null when the response has
    				// no data; the size check below treats null like an empty list.
    				list=merchansInfo.getData();
    			}
    			if(list==null || list.size()==0){
    				listView.setPullLoadEnable(false);
    			}else {
    				listView.setPullLoadEnable(true);
				}
    			// An end-page flag of "1" turns load-more off, even when rows came back.
    			if("1".equals(merchansInfo.getIsendpage())){
    				listView.setPullLoadEnable(false);
    			}
				// The adapter is given the current reference, since list may now be a different
				// object than the one it was built with.
				adapter.updateListView(list);
				listView.stopRefresh();
				listView.stopLoadMore();
    		}
		};
    };
	/**
	 * Builds a new popup on each tap. menuIndex picks which label a selection updates. Any
	 * selection restarts from page 1 using all three current filters.
	 */
	private void initPopMenu(final List<String> labels,final int menuIndex) {
		
		view=getLayoutInflater().inflate(R.layout.order_pop,null);
		pop_listview=(ListView)view.findViewById(R.id.pop_list);
		
		PopAdapter popAdapter=new PopAdapter(OrderActivity.this, labels);
		pop_listview.setAdapter(popAdapter);


		// The popup is a third of the screen wide and its height wraps its rows. Setting a
		// background drawable lets outside touches dismiss the popup.
		mPop=new PopupWindow(view,phone_width/3,ViewGroup.LayoutParams.WRAP_CONTENT);  
		mPop.setBackgroundDrawable(new BitmapDrawable()); 
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(menuIndex==0){
					tv_distance.setText(distanceLabels.get(arg2));
					mPop.dismiss();
				}else if(menuIndex==1){
					tv_cuisine.setText(cuisineLabels.get(arg2));
					mPop.dismiss();
				}else if(menuIndex==2){
					tv_goods.setText(sortLabels.get(arg2));
					mPop.dismiss();
				}
				
				// The progress dialog stays up until handler gets the answer. The filters are read
				// back from the three labels, so the menu that was not just changed keeps its
				// earlier choice.
				dialog.show(); 
				isLoad=false;
				page=1;
				String juli=null;
				String caixi=null;
				String paixu=null;
				if("全城".equals(tv_distance.getText().toString())){
					juli="0";
				}else{
					juli=tv_distance.getText().toString().replace("公里以内", "");
				}
				caixi=tv_cuisine.getText().toString().trim();
				if("智能排序".equals(tv_goods.getText().toString().trim())){
					paixu="0";
				}else if("离我最近".equals(tv_goods.getText().toString().trim())){
					paixu="1";
				}else if("好评优先".equals(tv_goods.getText().toString().trim())){
					paixu="2";
				}else if("人均最低".equals(tv_goods.getText().toString().trim())){
					paixu="3";
				}
				GetMerInfoThread thread=new GetMerInfoThread(juli,caixi,paixu,"2");
				thread.start();
			}
		});
		if(mPop.isShowing()){
			mPop.dismiss();
	    }
	}
}
