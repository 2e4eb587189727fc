/*
 * Shows the private rooms of one company as a paged list and lets the user pick a room before
 * moving on to the waiter screen. A background MyThread posts the company id and page number, the
 * parsed DiskroomModle is stored in modle, and handler either appends that page to diskrooms or
 * replaces the list before refreshing the adapter. The OrderModle passed in the intent is shared
 * along the flow: Next adds the chosen room to it and forwards it, and onResume empties its rooms
 * again. A "finishActivity" broadcast closes the screen and stays registered until onDestroy.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.modle.Diskroom;
import com.example.modle.DiskroomModle;
import com.example.modle.OrderModle;
import com.example.modle.roomModle;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.evnerio.adapter.RoomAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class RoomActivity extends BaseActivity {
	
	private XListView listView;
    
	private MyProgressDialog dialog;
	
	private RoomAdapter adapter ;
	
	private TextView infotext;
	
	private Button button;
	
	private DiskroomModle modle;
	
	/**
	 * Starts as an empty list, and initListView binds the adapter to this same object; a
	 * non-load-more success later replaces it with the list returned by modle.getData().
	 */
	private List<Diskroom> diskrooms = new ArrayList<Diskroom>();
	
	/**
	 * Sent as the page parameter with a fixed page size of 10. Refresh resets it to 1 and
	 * load-more derives it from the current list size.
	 */
	private int page = 1;
	
	/**
	 * Read by handler on success: true appends the fetched rows, false replaces the whole list.
	 */
	private Boolean isLoad = false;
	
	private BroadcastReceiver receiver;
   	
	private ImageView left, right;
   	
   	private TextView text;
   	
   	private String company_id,roomId;
   	
   	private OrderModle orderModle;
   
	
	/**
	 * Gives adapter and modle non-null values before onCreate runs; initListView replaces this
	 * adapter with one over diskrooms.
	 */
	public RoomActivity() {
		adapter =  new RoomAdapter(this, null);
		modle = new DiskroomModle();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        Intent intent = getIntent();
        company_id = intent.getStringExtra("company_id");
        // The extra must be present, because the next line and the Next button dereference it
        // without a check.
        orderModle =(OrderModle) intent.getSerializableExtra("orderModle");
        System.out.println(orderModle.getRestaurantName());
        initTitle();
    	initView();
        initListView();
        dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown before the first fetch starts and dismissed by handler on both success (0) and
		// failure (1).
		dialog.show();
        MyThread thread = new MyThread();
        thread.start();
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
        // Any "finishActivity" broadcast closes this screen while it is registered; onDestroy
        // unregisters it.
        registerReceiver(receiver, filter);
    }
	
	private void initView(){
		infotext = (TextView) findViewById(R.id.infotext);
		infotext.setText("");
		button = (Button) findViewById(R.id.sureBt);
		button.setText("下一步");
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(diskrooms!=null){
					// Stops at the first chosen room, so only one roomModle is added per press
					// even if several rooms are marked.
					for(int i = 0;i<diskrooms.size();i++){
						if(diskrooms.get(i).isChoose()){
							roomModle rModle = new roomModle();
							rModle.setId(diskrooms.get(i).getId());
							rModle.setCount(diskrooms.get(i).getChooseNum());
							rModle.setName(diskrooms.get(i).getName());
							rModle.setId(diskrooms.get(i).getId());
							// Total price is unit price times the chosen count: a price of "50"
							// and count 2 give "100.0"; a null price gives "0".
							rModle.setPrice((diskrooms.get(i).getPrice()==null)?"0":Double.valueOf(diskrooms.get(i).getPrice())*Double.valueOf(diskrooms.get(i).getChooseNum())+"");
							orderModle.getRooms().add(rModle);
							break;
						}
					}
				}
				Intent intent = new Intent();
				intent.setClass(RoomActivity.this,WaiterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderModle", orderModle);
				bundle.putString("company_id", company_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		orderModle.getRooms().clear();//防止数据累加
	}
	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("选择包间");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_order);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isLoad = false;
				page=1;
				MyThread thread = new MyThread();
		        thread.start();
				GetTime getTime = new GetTime();
				String time = getTime.getTime();
				listView.setRefreshTime(time);
			}
			
			@Override
			public void onLoadMore() {
				isLoad = true;
				// With 10 rooms per page, 25 loaded rooms give 25/10+1 = 3, the next page to
				// request.
				page = diskrooms.size()/10+1;
				MyThread thread = new MyThread();
				thread.start();
			}
		});
		if (diskrooms != null) {
			adapter = new RoomAdapter(this, diskrooms);
			listView.setAdapter(adapter);
		}else{
			diskrooms = new ArrayList<Diskroom>();
			
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
			}
		});
	}
		
		
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {	
					dialog.dismiss();
					Toast.makeText(RoomActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}else if (msg.what == 0) {
					dialog.dismiss();
					// Load-more keeps the current rows and adds the new page, skipping a null
					// page.
					if(isLoad){
						if(modle.getData() != null){
		                	diskrooms.addAll(modle.getData());
		                }
		            }else{
		                diskrooms.clear();
		                // Refresh and first load take the parsed list itself, which can be null
		                // when the response has no data.
		                diskrooms = modle.getData();
		            }
					
					// Load-more is enabled only while there are rows to show, and the end-of-pages
					// flag below can still turn it off.
					if (diskrooms == null || diskrooms.size() == 0) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if("1".equals(modle.getIsendpage())){
						listView.setPullLoadEnable(false);
					}
					// Both pull states are reset after every successful response, whether or not
					// any rows arrived.
					adapter.updateListView(diskrooms);
					listView.stopRefresh();
					listView.stopLoadMore();
				}else if (msg.what == 3) {
					if(msg.arg2 != 111){
						int tag = msg.arg2;
					
					}
				}
				
				
			
			}
		};
		/**
		 * Packs payNum into arg1 and tag into arg2 of a what=3 message for handler.
		 */
		public void changlePay(int payNum,int tag){
			Message msg = new Message();
			msg.arg1=payNum;
			msg.arg2 = tag;
			msg.what = 3;
			handler.sendMessage(msg);
		}
			
		class MyThread extends Thread {
			@Override
			public void run() {
		
			RequestParams params = new RequestParams(); 
			params.addBodyParameter("action", "diskroomlist"); 
			params.addBodyParameter("company_id", company_id);
			params.addBodyParameter("page", page+"");
			params.addBodyParameter("pagesize", "10");
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/index.php?m=Api&a=index",
			    params,
			    new RequestCallBack<String>() { 

					@Override 
			        public void onSuccess(ResponseInfo<String> responseInfo) { 
						Gson gson = new Gson();
	                    // modle is replaced on every response, so handler always reads the latest
	                    // page and its end-of-pages flag.
	                    modle = gson.fromJson(responseInfo.result,
	                                DiskroomModle.class);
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
		 @Override
		    protected void onDestroy() {
		        // Pairs with the registerReceiver call in onCreate.
		        unregisterReceiver(receiver);
		        super.onDestroy();
		    }
}
