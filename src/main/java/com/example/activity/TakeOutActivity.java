/*
 * Shows a takeout restaurant list under a header that holds an auto-scrolling ad carousel and two
 * entry buttons. Home data is fetched on MyThread through HttpGetInfo, and the result is passed
 * back as a message to myHandler on the main thread. That handler either fills the list or, when
 * the service is not open for the city, shows the city chooser. Network callbacks and the carousel
 * executor write the fields homePageModle, ADList, isLoad and currentItem, and the main-thread
 * handlers read them. City changes, desk-number errors and load failures go through stateHandler,
 * and GetThread fetches the city and dish-type data into Constants.
 */
package com.example.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.CompanyInfo;
import com.example.modle.DeskModle;
import com.example.modle.HomePageModle;
import com.example.modle.InitModle;
import com.example.modle.ad_top;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.CityChooseDialog;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.example.view.widget.XListView.IXListViewListener;
import com.evnerio.adapter.TakeOutListAdapter;
import com.evnerio.common.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TakeOutActivity extends Activity {
	
	//列表数据
	private List<CompanyInfo> list = new ArrayList<CompanyInfo>();
	//列表适配器
	private TakeOutListAdapter adapter;
	//标题
	private TextView text ;
	//返回键
	private ImageView left;
	//搜索按钮
	private ImageView right;
	//城市选择控件
	private TextView city;
	//加载框
	private MyProgressDialog dialog;
	//自定义列表控件
	private XListView listView;
	//头布局
	private View mHeaderView;
	//广告数据
	private List<ad_top> ADList;
	
	//头部广告几个元素
	private ArrayList<ImageView> imageviews ;
	private ViewPager viewpager;
	private ArrayList<View> dots;
	/**
	 * Registered in onCreate for the "getCity" action and unregistered in onDestroy, so the two
	 * calls must stay paired.
	 */
	BroadcastReceiver receiver;
	/**
	 * A new executor is created in each onStart and shut down in each onStop, so the carousel only
	 * ticks while the activity is visible.
	 */
	private ScheduledExecutorService scheduledExecutorService;  
	//城市选择控件
	private CityChooseDialog cityDialog;
	/**
	 * Index of the carousel page. The executor thread advances it, carouselHandler applies it, and
	 * the page listener overwrites it when the user swipes.
	 */
	private int currentItem  = 0;
	/**
	 * True while the pending request is a load-more. myHandler then appends the results; when it
	 * is false the list is replaced.
	 */
	private Boolean isLoad = false;
	
	/**
	 * Last home-page response, written on the network callback before myHandler is messaged, so
	 * the handler always reads the response that triggered it.
	 */
	private HomePageModle homePageModle;
	//外卖快餐提交桌类型解析
	private DeskModle deskModle;
	
	private RelativeLayout titLayout;
	//到店点餐控件
	private LinearLayout ln_storeOrder;
	//提前预约控件
	private LinearLayout ln_reserveOrder;
	
	//加载成功
	private final int LOADSUCCESS = 0;
	//加载失败
	private final int LOADDESKFAILE = 1;
	//参数不对
	private final int SHOWERROR = 2;
	//关闭加载框
	private final int HOMEINFOFAILE = 3;
	// 商圈加载成功
	private final int AREASUCCESS = 4;
	// 城市切换成功
	private final int CITYCHANGE = 10;
	//初始化参数
	private InitModle initModle;
	private int page;
	private int versionCode;
	
	/**
	 * Handles LOADSUCCESS, which fills the list, and AREASUCCESS, which means the service is not
	 * open here and the user must pick a city.
	 */
	Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == LOADSUCCESS){
				// Only the next statement depends on this check: on a refresh or first load the
				// carousel is rebuilt from the new ads, while a load-more keeps the existing
				// header. The dismiss below runs in both cases.
				if(!isLoad)
				//初始化头部布局
				initHearView();
				//关闭加载框
				dialog.dismiss();
				// On load-more the new page is appended and a null page is ignored. Otherwise the
				// list is replaced by the response's list, which may itself be null.
				if(isLoad){
					if(homePageModle.getRe_company() != null){
						list.addAll(homePageModle.getRe_company());
					}
				}else{
					list = homePageModle.getRe_company();
				}
				// Load-more is turned off when there is nothing to show, and it is also turned off
				// when the server marks the last page with "1". Either check can disable it.
				if (list == null || list.size() == 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if("1".equals(homePageModle.getIsendpage())){
					listView.setPullLoadEnable(false);
				}
				adapter.updateListView(list);
				//停止刷新或更多
				listView.stopRefresh();
				listView.stopLoadMore();
			}else if(msg.what == AREASUCCESS){
				//关闭加载框
				dialog.dismiss();
				if(!isLoad)
				//初始化头部布局
				initHearView();
				
				// Province data cached by GetThread lets the chooser open at once. Without it,
				// GetThread(true) fetches the data and opens the chooser when the request
				// succeeds.
				if(Constants.provinceModles != null && Constants.provinceModles.size() != 0){
					//弹出城市选择框
					cityDialog = new CityChooseDialog(TakeOutActivity.this);
					cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					cityDialog.show();
					
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
					android.view.WindowManager.LayoutParams p = cityDialog.getWindow().getAttributes();  //获取对话框当前的参数值
					p.width = (int) (d.getHeight() * 0.5);
					p.height = (int)(d.getWidth()*1.2);
					cityDialog.getWindow().setAttributes(p);     //设置生效
				}else{
					//获取城市数据
					GetThread getThread = new GetThread(true);
					getThread.start();
				}
				
				
			}
		}
		
	};
	
	/**
	 * Takes the state messages: re-init list (0), bad desk number, home load failure, city change
	 * and desk load failure. Each branch closes the loading dialog except the city change, which
	 * opens it.
	 */
	Handler stateHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// stateHandler has its own codes, so 0 here means re-init the list and not LOADSUCCESS.
			if(msg.what == 0){
				//初始化列表
				initListView();
				//关闭加载框
				dialog.dismiss();
				
			}else if(msg.what == SHOWERROR){
				Toast.makeText(TakeOutActivity.this, "输入的桌号不正确", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}else if(msg.what == HOMEINFOFAILE){
				dialog.dismiss();
				listView.stopRefresh();
				listView.stopLoadMore();
			}else if(msg.what == CITYCHANGE){
				//更新选择的城市
				city.setText((String)msg.obj);
				//关闭城市选择框
				cityDialog.dismiss();
				//重新请求数据
				isLoad = false;
				// A city change always restarts from the first page with isLoad false, so the
				// response replaces the list instead of adding to it.
				page = 1;
				dialog.show();
				MyThread thread = new MyThread();
				thread.start();
			}else if(msg.what == LOADDESKFAILE){
				Toast.makeText(TakeOutActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * 根据城市重新获取数据
	 * @param city
	 */
	public void cityChange(String city){
		//消息通知修改
		Message msg = new Message();
		// Posting to stateHandler moves the city change onto the main thread, whichever thread calls
		// this.
		msg.what = CITYCHANGE;
		msg.obj = city;
		stateHandler.sendMessage(msg);
	}
	
	/**
	 * 轮播停止
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Shutting the executor down stops further ViewPageTask ticks, and onStart builds a fresh
		// one.
		scheduledExecutorService.shutdown(); // 关闭
	}

	/**
	 * 轮播开始
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The first page change comes 3 seconds after start, then one every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ViewPageTask(), 3, 3,
				TimeUnit.SECONDS); // 执行轮询任务 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView inflates mHeaderView before initListView adds it to the
		// list. The loading dialog is created before MyThread starts, because every handler branch
		// dismisses it.
		setContentView(R.layout.activity_take_out);
		//初始化标题
		initTitle();
		//初始化控件
		initView();
		//初始化列表
		initListView();
		//显示加载框
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		//获取数据
		MyThread thread = new MyThread();
		thread.start();
		//获取城市和菜系数据，不弹出城市选择框
		new GetThread(false).start();
		//版本更新
		UmengUpdateAgent.update(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("getCity");
		// A "getCity" broadcast reloads the first page without showing the loading dialog, and the
		// response replaces the list.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if("getCity".equals(intent.getAction())){
					isLoad =false;
					page = 1;
					MyThread thread = new MyThread();
					thread.start();
					
				}
			}
		};
		
		registerReceiver(receiver, filter);
		
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		text = (TextView)findViewById(R.id.tv_topbar_center);
		left = (ImageView)findViewById(R.id.img_topbar_left);
		right = (ImageView)findViewById(R.id.img_topbar_right);
		city = (TextView)findViewById(R.id.tv_title_city);
		
		text.setText("美食外卖");
		left.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
		// The title starts with the city already held in Constants.
		city.setText(Constants.city);
		
		// Tapping the city opens the chooser only when province data is already cached. Otherwise
		// the tap does nothing.
		city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出城市选择框
				if(Constants.provinceModles != null && Constants.provinceModles.size() != 0){
					//弹出城市选择框
					cityDialog = new CityChooseDialog(TakeOutActivity.this);
					cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					cityDialog.show();
					
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
					android.view.WindowManager.LayoutParams p = cityDialog.getWindow().getAttributes();  //获取对话框当前的参数值
					p.width = (int) (d.getHeight() * 0.5);
					p.height = (int)(d.getWidth()*1.2);
					cityDialog.getWindow().setAttributes(p);     //设置生效
				}
			}
		});
		// The right-hand image opens SearchActivity.
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TakeOutActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	

	/**
	 * 初始化控件
	 */
	private void initView() {
		listView = (XListView)findViewById(R.id.lv_recom);
		// The header is inflated without a parent because initListView attaches it to the list as
		// a header view.
		mHeaderView = View.inflate(this, R.layout.takeout_head, null);
		ln_storeOrder = (LinearLayout)mHeaderView.findViewById(R.id.ln_storeOrder);
		ln_reserveOrder = (LinearLayout)mHeaderView.findViewById(R.id.ln_reserveOrder);
		ln_storeOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeskNumDialog();
			}
		});
		
		ln_reserveOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ISWM is set to false before MerchantsActivity opens. The desk-number path sets
				// it the same way before StoreInfoActivity.
				Constants.ISWM=false;
				Intent intent = new Intent(TakeOutActivity.this, MerchantsActivity.class);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * 初始化头部布局
	 */
	private void initHearView() {
		// The image list is cleared before the null check, so with no ads the pager adapter is
		// never set and the header keeps its earlier state.
		imageviews = new ArrayList<ImageView>();
		
		if(ADList == null){
			return;
		}
		ImageView view = null;
		for(int i = 0 ;i<ADList.size() ; i++){
			view = new ImageView(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			view.setScaleType(ScaleType.CENTER_CROP);
			view.setScaleType(ScaleType.CENTER_CROP);
			
			 DisplayImageOptions options = new DisplayImageOptions.Builder()
             .showStubImage(R.drawable.ad_detail) //设置图片下载期间显示的图片
             .showImageForEmptyUri(R.drawable.ad_detail)  //设置图片Uri为空或是错误的时候显示的图片
             .showImageOnLoading(R.drawable.ad_detail)  //设置图片加载期间显示的图片
             .showImageOnFail(R.drawable.ad_detail)
             .cacheInMemory(true) //设置下载的图片是否缓存在内存中
             .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
             .bitmapConfig(Bitmap.Config.RGB_565)
             .build();
			 
			 ImageLoader.getInstance().displayImage(ADList.get(i).getPic(), view,options);
			
			imageviews.add(view);
		}
		
		
		//点  
        dots = new ArrayList<View>();  
        // The header layout has six dot views, dop_0 to dop_5.
        dots.add(mHeaderView.findViewById(R.id.dop_0));  
        dots.add(mHeaderView.findViewById(R.id.dop_1));  
        dots.add(mHeaderView.findViewById(R.id.dop_2));  
        dots.add(mHeaderView.findViewById(R.id.dop_3));  
        dots.add(mHeaderView.findViewById(R.id.dop_4));  
        dots.add(mHeaderView.findViewById(R.id.dop_5));  
        // Only six dot views exist, so the first six ads get a dot and any further ad none.
        for(int i=0;i<ADList.size() && i<dots.size();i++){  
            dots.get(i).setVisibility(View.VISIBLE);;  
        }  
		
		
		// A new adapter is set on each rebuild, so a refresh replaces every ad page with images
		// from the latest ADList.
		viewpager = (ViewPager)mHeaderView.findViewById(R.id.viewpager);
		MyAdapter pagerAdapter = new MyAdapter();
		viewpager.setAdapter(pagerAdapter);
		viewpager.setCurrentItem(0);
		
		// Highlights the dot of the selected page and resets all the others.
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			int oldposition = 0;
			@Override
			public void onPageSelected(int position) {
				// Pages beyond the sixth have no dot to highlight. The loop below still resets all
				// six dots.
				if(position < dots.size())
				dots.get(position).setBackgroundResource(R.drawable.doc_selected);  
                 for(int i=0;i<dots.size();i++) {
                     if(i!=position){  
                         dots.get(i).setBackgroundResource(R.drawable.doc);  
                     }  
                 }
                 oldposition = position;
                 // Syncing currentItem with a manual swipe makes the next timed tick continue from
                 // the page the user left.
                 currentItem = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * 初始化列表
	 */
	private void initListView() {
		// Must run after initView, since mHeaderView is created there. The refresh header in front
		// of it is why item clicks subtract 2.
		listView.addHeaderView(mHeaderView);
		// Load-more is off until the first response decides whether more pages exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		adapter = new TakeOutListAdapter(this, list);
		listView.setAdapter(adapter);
		// A pull-to-refresh resets to page one and stamps the refresh time. Load-more sets isLoad
		// so the response is appended.
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isLoad =false;
				page = 1;
				MyThread thread = new MyThread();
				thread.start();
				GetTime getTime = new GetTime();
				String time = getTime.getTime();
				listView.setRefreshTime(time);
			}
			
			@Override
			public void onLoadMore() {
				// isLoad also makes MyThread send loadFlag "1" instead of "0".
				isLoad = true;
				page = list.size()/10+1;
				MyThread thread = new MyThread();
				thread.start();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				//前两项为刷新头和广告头，忽略头部和底部的点击
				int index = position-2;
				if (list == null || index < 0 || index >= list.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(TakeOutActivity.this, StoreInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("companyInfo", list.get(index));
                bundle.putInt("toType", 123);
                intent.putExtras(bundle);
                startActivity(intent);
				
			}
		});
	}
	
	
	
	/**
	 * Each page is one of the prebuilt ImageViews in imageviews, one for each entry in ADList.
	 */
	public class MyAdapter extends PagerAdapter  
    {  
         @Override  
         public int getCount()  
         {  
             // The page count comes from ADList. It matches imageviews because initHearView builds
             // one view per ad from the same list.
             return ADList.size();  
         }  
         @Override  
         public boolean isViewFromObject(View arg0, Object arg1)  
         {  
             // The object returned by instantiateItem is the view itself, so identity comparison
             // is enough.
             return arg0 == arg1;  
         }  
         @Override  
         public void destroyItem(ViewGroup container, int position, Object object)   
         {  
             container.removeView(imageviews.get(position));  
         }  
         @Override  
         public Object instantiateItem(ViewGroup container, final int position)  
         {  
             // Clicking a page opens WebActivity with that ad's link. The listener is set again
             // each time the page is created.
             container.addView(imageviews.get(position));  
             
             imageviews.get(position).setOnClickListener(new OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent(TakeOutActivity.this, WebActivity.class);
 					intent.putExtra("url", ADList.get(position).getLink());
 					startActivity(intent);
 				}
 			});
             
             return imageviews.get(position);  
         }  
    }  
   
    //执行 viewpage轮播线程
    public class ViewPageTask implements Runnable{  
    	  
        @Override  
        public void run() {  
        	// Advances the carousel one page and wraps to the first; with 4 ads, page 3 moves to
        	// 0. Before the ads arrive, or with none, the tick does nothing. This runs on the
        	// executor thread, so the page change itself is posted to carouselHandler.
        	if(ADList == null || ADList.size() == 0){
        		return;
        	}
        	currentItem = (currentItem + 1) % ADList.size();
        	carouselHandler.sendEmptyMessage(0);  
        }  
    }
      
    /**
     * Runs on the main thread and moves the pager to the index that ViewPageTask computed on the
     * executor thread.
     */
    private Handler carouselHandler = new Handler(){  
  
        @Override  
        public void handleMessage(Message msg) {  
        	viewpager.setCurrentItem(currentItem);  
        }  
    }; 
    
    
    /**
	 * 输入桌号
	 */
	private void showDeskNumDialog() {
		
		// A custom dialog that asks for a desk number. Its layout is set on the window after
		// show() and has a transparent background.
		final Dialog resumeDialog = new Dialog(this);
		LayoutInflater factory = LayoutInflater.from(this);
		View window = factory.inflate(R.layout.alertview_debugdeclaration_call, null);
		//标题
		((TextView)window.findViewById(R.id.id_tv_title)).setText("请输入桌面编号");
		final EditText contentText = (EditText) window.findViewById(R.id.id_tv_msg);
		TextView sureBtn = (TextView) window.findViewById(R.id.id_tv_yes);
		TextView cancelBtn = (TextView) window.findViewById(R.id.id_tv_no);
		// Go by the views, not the names: cancelBtn is labelled confirm and submits the number,
		// and sureBtn is labelled cancel and only closes the dialog.
		cancelBtn.setText("确定");
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(contentText.getText().toString())){
					Toast.makeText(TakeOutActivity.this, "请输入桌牌号", Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
					DeskNumThread deskNumThread = new DeskNumThread(contentText.getText().toString());
					deskNumThread.start();
				}
				// The input dialog closes in both cases, including after the empty-input toast, so
				// the user must reopen it to try again.
				if(resumeDialog != null){
					resumeDialog.dismiss();
				}
			}
		});
		sureBtn.setText("取消");
		sureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(resumeDialog != null){
					resumeDialog.dismiss();
				}
			}
		});
		resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resumeDialog.show();
		resumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		resumeDialog.getWindow().setContentView(window);
		
	}
	/**
    * 提交桌号
    */
    class DeskNumThread extends Thread{
    	
    	private String desknum;
    	
    	public DeskNumThread(String desknum){
    		this.desknum = desknum;
    	}
    	
		public void run() {
			super.run();
			// Posts the action "descnum_tocompany" with the entered desk number. HttpUtils is
			// given a timeout of 10,000 ms.
			RequestParams params = new RequestParams();
	    	params.addBodyParameter("action", "descnum_tocompany");
	    	params.addBodyParameter("desknum", desknum);
	    	HttpUtils http = new HttpUtils(1000 * 10);
	    	http.send(HttpRequest.HttpMethod.POST, "http://api.takeout.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("DeskModle:----->"+responseInfo.result);
					Gson gson = new Gson();
					deskModle = gson.fromJson(responseInfo.result, DeskModle.class);
					// Return code "10001" means the desk number was rejected, and stateHandler
					// shows the error toast. Any other code is treated as success and opens the
					// store with the returned company and the desk number.
					if("10001".equals(deskModle.getReturn_code())){
						stateHandler.sendEmptyMessage(SHOWERROR);
					}else{
						// The HOMEINFOFAILE message below closes the loading dialog that was shown
						// before this request.
						Constants.ISWM = false;
						Intent intent = new Intent(TakeOutActivity.this, StoreInfoActivity.class);
						Bundle bundle = new Bundle();
			            bundle.putSerializable("companyInfo", deskModle.getData());
			            bundle.putString("desknum", desknum);
			            intent.putExtras(bundle);
			            startActivity(intent);
			            // HOMEINFOFAILE dismisses the loading dialog and stops the list's pull
			            // indicators, so it is reused here after a successful submit.
			            stateHandler.sendEmptyMessage(HOMEINFOFAILE);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure shows the generic load-failure toast through stateHandler.
					stateHandler.sendEmptyMessage(LOADDESKFAILE);
				}
			});
		};};
		
		/**
		 * Loads the app-init data (provinces and dish type names) into Constants. showChooser
		 * decides whether the city chooser opens afterwards and whether a failure is reported.
		 */
		class GetThread extends Thread{
			
			//是否弹出城市选择框
			private boolean showChooser;
			
			public GetThread(boolean showChooser){
				this.showChooser = showChooser;
			}
			
			public void run() {
				super.run();
				RequestParams params = new RequestParams();
				 try {
					// The installed version code is sent as client_version. If the package lookup
					// fails, versionCode keeps its earlier value, which is 0 on first use.
					PackageInfo info = TakeOutActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
					 versionCode = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				 
				params.addBodyParameter("action", "appinit");
				params.addBodyParameter("client_version", versionCode+"");
				HttpUtils http = new HttpUtils(1000 * 10);
				
		    	http.send(HttpRequest.HttpMethod.POST, "http://api.takeout.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(responseInfo != null){
							System.out.println(responseInfo.result);
							Gson gson = new Gson();
							initModle = gson.fromJson(responseInfo.result, InitModle.class);
							
							// These shared lists are what the city tap and the AREASUCCESS branch
							// check before opening the chooser.
							Constants.provinceModles = initModle.getUsearea();
							Constants.dishTypeNames = initModle.getDishTypeNames();
							// The silent fetch started in onCreate stops here, after caching the
							// data. Only GetThread(true) opens the chooser.
							if(!showChooser){
								return;
							}
							
							cityDialog = new CityChooseDialog(TakeOutActivity.this);
							cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							cityDialog.show();
							
							WindowManager m = getWindowManager();
							Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
							android.view.WindowManager.LayoutParams p = cityDialog.getWindow().getAttributes();  //获取对话框当前的参数值
							p.width = (int) (d.getHeight() * 0.5);
							p.height = (int)(d.getWidth()*1.2);
							cityDialog.getWindow().setAttributes(p);     //设置生效
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Failures of the silent startup fetch are ignored, so the user sees a
						// toast only when they are waiting for the chooser.
						if(showChooser){
							stateHandler.sendEmptyMessage(LOADDESKFAILE);
						}
					}
				});
			}
		}
		
	/**
	 * 获取网络数据
	 */
    class MyThread extends Thread{

		@Override
		public void run() {
			super.run();
			String loadFlag ;
			// "1" asks for more data and "0" asks for a fresh list, following isLoad at the moment
			// the thread runs.
			if(isLoad)
				loadFlag = "1";
			else
				loadFlag = "0";
			
			HttpGetInfo getInfo = new HttpGetInfo();
			// Province, city and coordinates come from Constants. The coordinates are sent as
			// strings.
			getInfo.GetHomePageModle(TakeOutActivity.this, Constants.province, Constants.city, loadFlag,Constants.longitude+"",Constants.latitude+"", new HttpCallBack() {
				
				@Override
				public void success(Object modle) {
					
					homePageModle = (HomePageModle)modle;
					
					// ADList is replaced before the handler message is sent, so initHearView, the
					// pager adapter and ViewPageTask all see the new ads.
					ADList = homePageModle.getAd_top();
					
					// isOpen "1" loads the list. "0" or null goes to the city-choice branch. Any
					// other value sends no message.
					if("1".equals(homePageModle.getIsOpen())){
						myHandler.sendEmptyMessage(LOADSUCCESS);
					}else if("0".equals(homePageModle.getIsOpen())){
						//获取商圈信息
						myHandler.sendEmptyMessage(AREASUCCESS);
					}else if(homePageModle.getIsOpen() == null){
						myHandler.sendEmptyMessage(AREASUCCESS);
					}
				}
				
				@Override
				public void failure() {
					stateHandler.sendEmptyMessage(HOMEINFOFAILE);
				}
				
			});
		}
    }

    @Override
  	protected void onDestroy() {
  		super.onDestroy();
  		// Matches the registerReceiver call in onCreate.
  		unregisterReceiver(receiver);
  	}

}
