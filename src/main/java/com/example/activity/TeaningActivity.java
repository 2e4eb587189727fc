/*
 * Shows two paged comment lists, a near list and a hot list, in two XListViews of which only one
 * is visible at a time. Each fetch runs on a new GetNearListThread or GetHotListThread, which
 * reads the current page and load flag from the activity's fields. It then calls
 * HttpGetInfo.getComentModle with ten rows per page and the location in Constants, and posts a
 * success to handler. handler runs on the main thread, appends to or replaces the list, decides
 * whether pull-to-load is allowed and stops the spinners. Refreshing resets the page to 1, loading
 * more derives the page from the list size, and a "tc_new" broadcast reloads the hot list from
 * page 1.
 */
package com.example.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.CommentModle;
import com.example.modle.Comment;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.example.view.widget.XListView.IXListViewListener;
import com.evnerio.adapter.TakingListAdapter;
import com.evnerio.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class TeaningActivity extends Activity {

	private XListView lv_taking;
	private XListView lv_taking2;
	/**
	 * Backing lists for the adapters; handler may swap in the list from a response and then hands
	 * the current list to the adapter through updateListView.
	 */
	private List<Comment> nearList = new ArrayList<Comment>();
	private List<Comment> hotList = new ArrayList<Comment>();
	private TakingListAdapter nearAdapter;
	private TakingListAdapter hotAdapter;
	
	private ImageView left;
	private ImageView right;
	private TextView text;

	private BroadcastReceiver receiver;
	private HttpGetInfo httpGetInfo;
	private MyProgressDialog dialog;

	private CommentModle nearCommentModle;
	/**
	 * Page numbers sent with the next request; every refresh sets them back to 1.
	 */
	private int nearPage = 1;
	private int hotPage = 1;
	/**
	 * True when the next fetch should append (load more) and false when it should replace; each
	 * thread copies the value when it is constructed.
	 */
	private Boolean isNearLoad = false;
	private Boolean isHotLoad = false;
	/**
	 * Last hot response; hot onLoadMore reads its end-page flag, and it is only assigned once a
	 * hot fetch has succeeded.
	 */
	private CommentModle hotCommentModle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasting);
		// The dialog is shown before the first near fetch and is dismissed by handler or by a
		// failure callback.
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		httpGetInfo = new HttpGetInfo();
		// Only the near list is fetched at start; the hot list is first fetched by hot(), a
		// pull-to-refresh or a broadcast.
		GetNearListThread getNearListThread = new GetNearListThread();
		getNearListThread.start();
		initTitle();
		initListView();
		
		//注册广播实现当视图界面有改动时刷新
		IntentFilter filter = new IntentFilter();
		filter.addAction("tc_new");
		// A "tc_new" broadcast discards hot paging state and reloads the hot list from page 1,
		// replacing its rows.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if ("tc_new".equals(arg1.getAction())) {
					System.out.println("tcchange--------------------------");
					isHotLoad = false;
					hotPage = 1;
					GetHotListThread thread = new GetHotListThread();
					thread.start();
				}
			}
		};
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, filter);
	}

	    /**
	     * 初始化标题
	     */
		private void initTitle() {
			left = (ImageView) findViewById(R.id.img_topbar_left);
			right = (ImageView) findViewById(R.id.img_topbar_right);
			text = (TextView) findViewById(R.id.tv_topbar_center);
			
			text.setText("易吐槽");
			right.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_feedback2));
			left.setVisibility(View.GONE);
			
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TeaningActivity.this, MyCommentActivity.class);
					startActivity(intent);
				}
			});
			
		}

		private void initListView(){
			lv_taking=(XListView)findViewById(R.id.lv_taking);
			lv_taking2=(XListView)findViewById(R.id.lv_taking2);
			
			// Pull-to-load stays off until handler sees a non-empty page.
			lv_taking.setPullLoadEnable(false);
			lv_taking2.setPullLoadEnable(false);
			lv_taking.setXListViewListener(new IXListViewListener() {
				
				@Override
				public void onRefresh() {
					isNearLoad = false;
					nearPage = 1;
					GetNearListThread getNearListThread = new GetNearListThread();
					getNearListThread.start();
					
					GetTime getTime = new GetTime();
					String s = getTime.getTime();
					lv_taking.setRefreshTime(s);
				}
				
				@Override
				public void onLoadMore() {
					isNearLoad = true;
					// The page comes from how many rows are held, at ten per page: with 25 rows,
					// 25/10+1 gives page 3, and 20 rows also give page 3.
					nearPage = nearList.size()/10+1;
					GetNearListThread getNearListThread = new GetNearListThread();
					getNearListThread.start();
				}
			});
			
			lv_taking2.setXListViewListener(new IXListViewListener() {
				
				@Override
				public void onRefresh() {
					isHotLoad = false;
					hotPage = 1;
					GetHotListThread thread = new GetHotListThread();
					thread.start();
					GetTime getTime = new GetTime();
					String s = getTime.getTime();
					lv_taking2.setRefreshTime(s);
				}
				
				@Override
				public void onLoadMore() {
					isHotLoad = true;
					// Unlike the near list, loading more here first checks the last hot response:
					// only "0" fetches the next page, and anything else turns pull-to-load off and
					// shows a toast.
					if("0".equals(hotCommentModle.getIsendpage())){
						hotPage = hotList.size()/10+1;
						GetHotListThread thread = new GetHotListThread();
						thread.start();
						}else{
							lv_taking2.setPullLoadEnable(false);
							Toast.makeText(TeaningActivity.this, "已经是最后一条数据了", Toast.LENGTH_SHORT).show();
						}
				}
			});
			
			nearAdapter=new TakingListAdapter(this,nearList);
			hotAdapter=new TakingListAdapter(this,hotList);
			
			lv_taking.setAdapter(nearAdapter);
			lv_taking2.setAdapter(hotAdapter);
		}
		
		
		/**
		 * Shows the near list, fetching it with the dialog only when it holds no rows; rows
		 * already loaded are kept.
		 */
		public void near(View view){
			if(nearList == null || nearList.size() ==0){
				dialog.show();
				GetNearListThread getNearListThread = new GetNearListThread();
				getNearListThread.start();
			}
			
			lv_taking.setVisibility(View.VISIBLE);
			lv_taking2.setVisibility(View.GONE);
		}
		
		/**
		 * Same as near() for the hot list; it is the first point at which the hot list is fetched.
		 */
		public void hot(View view){
			if(hotList == null || hotList.size() ==0){
				dialog.show();
				GetHotListThread thread = new GetHotListThread();
				thread.start();
			}
			
			lv_taking.setVisibility(View.GONE);
			lv_taking2.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 销毁广播
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
		}
		
	
	/**
	 * 最近评论接口
	 */
	class GetNearListThread extends Thread {
		// Taken when the request starts, and its answer travels in the message, so a late answer
		// is appended or shown as its own request asked.
		private boolean load = isNearLoad;
		@Override
		public void run() {
			httpGetInfo.getComentModle(TeaningActivity.this, "1", nearPage+"", "10", Constants.longitude+"", Constants.latitude+"", new HttpCallBack() {
				
				@Override
				public void success(Object modle) {
					// what 0 marks a near result; arg1 carries the captured load flag, 1 to append
					// and 0 to replace.
					handler.obtainMessage(0, load ? 1 : 0, 0, modle).sendToTarget();
				}
				
				@Override
				public void failure() {
					// On failure the rows already shown stay; only the dialog and the spinners are
					// stopped.
					dialog.dismiss();
					lv_taking.stopRefresh();
					lv_taking.stopLoadMore();
				}
			});
		}
	}

	/**
	 * 最热评论接口
	 */
	class GetHotListThread extends Thread {
		private boolean load = isHotLoad;
		@Override
		public void run() {
			super.run();
			httpGetInfo.getComentModle(TeaningActivity.this, "2", hotPage+"", "10", Constants.longitude+"", Constants.latitude+"", new HttpCallBack() {
				
				@Override
				public void success(Object modle) {
					handler.obtainMessage(1, load ? 1 : 0, 0, modle).sendToTarget();
				}
				
				@Override
				public void failure() {
					System.out.println("hot------>failure");
					dialog.dismiss();
					lv_taking2.stopRefresh();
					lv_taking2.stopLoadMore();
				}
			});
			
		}
	}
	
	/**
	 * Created with the activity on the main thread, so result handling and adapter updates run
	 * there even though the requests start on worker threads.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				dialog.dismiss();
				nearCommentModle = (CommentModle) msg.obj;
				// Appending keeps existing rows and skips a null data list; replacing takes the
				// response's list as nearList, which can then be null.
				if(msg.arg1 == 1){
					if(nearCommentModle.getData()!=null)
					nearList.addAll(nearCommentModle.getData());
				}else{
					nearList = nearCommentModle.getData();
				}
				
				
				// Any non-empty list enables pull-to-load, and an end-page flag of "1" then forces
				// it off; the end-page check must come second to win.
				if(nearList!=null && nearList.size()!=0)
				lv_taking.setPullLoadEnable(true);
				else
				lv_taking.setPullLoadEnable(false);
				
				if("1".equals(nearCommentModle.getIsendpage()))
					lv_taking.setPullLoadEnable(false);
					
				nearAdapter.updateListView(nearList);
				lv_taking.stopRefresh();
				lv_taking.stopLoadMore();
				}else if(msg.what == 1){
				dialog.dismiss();
					hotCommentModle = (CommentModle) msg.obj;
					if(msg.arg1 == 1){
						if(hotCommentModle.getData()!=null)
						hotList.addAll(hotCommentModle.getData());
					}else{
						hotList = hotCommentModle.getData();
					}
					
					
					if(hotList!=null && hotList.size()!=0)
						lv_taking2.setPullLoadEnable(true);
					else
						lv_taking2.setPullLoadEnable(false);
					
					if("1".equals(hotCommentModle.getIsendpage()))
						lv_taking2.setPullLoadEnable(false);
						
					hotAdapter.updateListView(hotList);
					lv_taking2.stopRefresh();
					lv_taking2.stopLoadMore();
				}else if(msg.what == 2){
				System.out.println("!!!!!!!!!!!!!!!!!!!!");
			}
		}
	};

}
