/*
 * Shows a company's dishes in a paged list and collects the chosen ones into an order for
 * checkout. Intent extras supply the company id and an OrderModle. A MyThread posts a dish-list
 * request, and the Gson-parsed reply is stored in the shared field orderInfo. The handler then
 * gets message 0, or message 1 on failure, and fills or appends to the list on the main thread.
 * changlePay adjusts the running total, message 1010 or show() enables checkout, and the button
 * passes the chosen dishes and the total to SettlementActivity. A "finishActivity" broadcast
 * closes the screen.
 */
package com.example.activity;

import android.annotation.SuppressLint;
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

import com.example.modle.CompanyMenu;
import com.example.modle.DishesInfo;
import com.example.modle.FoodModle;
import com.example.modle.OrderInfo;
import com.example.modle.OrderModle;
import com.example.qhfnayc.R;
import com.example.utils.GetTime;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.XListView;
import com.evnerio.adapter.FoodOrderAdapter;
import com.evnerio.common.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 点餐的activity这里
 */
public class OrderFoodActivity extends BaseActivity{
    private TextView text;				//标题
    private ImageView right;			//标题右
    private ImageView left;				//标题左
    private BroadcastReceiver receiver;	//广播接收者
    private Button button;				//结算按钮
    private XListView listView;			//点餐列表
    private MyProgressDialog dialog;  	//加载对话框
    private List<CompanyMenu> companyMenus;//传入的菜单数据
    private String company_id;			//公司的id
    private int page=1;					//下拉加载的第几页
    private OrderModle orderModle;		//新数据实体模型
    //餐品列表数据
    private List<DishesInfo> dishesInfos=new ArrayList<DishesInfo>();
    //实体类转换
    private OrderInfo orderInfo;
    //价格格式化
    private DecimalFormat df=new DecimalFormat("######0.00");
    //总额
    private  TextView payTotal;
    //是否为加载更多
    private Boolean isLoad=false;
    
    /**
     * Created in initListView. Handler message 0 calls updateListView on it, so it must exist
     * before the first reply arrives.
     */
    private FoodOrderAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_food);
        //获取传入的数据
        Intent intent=getIntent();
        companyMenus=(List<CompanyMenu>) intent.getSerializableExtra("menuList");
        company_id=intent.getStringExtra("company_id");
        // The checkout button reads and changes this object, and it reuses the same foods list
        // across checkouts.
        orderModle=(OrderModle) intent.getSerializableExtra("orderModle");
        dialog=new MyProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only handler messages 0 and 1 dismiss this dialog, so it stays up until the first
        // request succeeds or fails.
        dialog.show();
		initTitle();
		// initListView creates the adapter and initView looks up payTotal. Both must run before
		// the thread at the end starts, because its reply and price changes use them.
		initListView();
		initView();
		//广播接到finish消息结束该activity；
		IntentFilter filter=new IntentFilter();
		filter.addAction("finishActivity");
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if ("finishActivity".equals(arg1.getAction())) {
					OrderFoodActivity.this.finish();
				}
			}
		};
		// Unregistered in onDestroy; each registration needs exactly one matching unregister.
		registerReceiver(receiver, filter);
		// The first load uses page 1 with isLoad false, so its reply replaces the list rather than
		// appending.
		MyThread thread=new MyThread();
		thread.start();
		
    }
    
    
    
    /**
     * 布局的初始化
     */
    @SuppressLint("ResourceAsColor")
	private void initView(){
    	button=(Button)findViewById(R.id.sureBt);
    	//事件监听
    	button.setOnClickListener(new View.OnClickListener() {
			
			// payTotal's text is parsed as a double, so it must always hold a number. With
			// Constants.ISWM set and a nonzero getQisong() of 20, a total of 15.00 shows the toast
			// and checkout stops.
			@Override
			public void onClick(View arg0) {
				//外卖模式下未达到起送价时提示
				if(Constants.ISWM&&orderModle.getQisong()!=0&&orderModle.getQisong()>Double.parseDouble(payTotal.getText().toString()))
				{
					Toast.makeText(OrderFoodActivity.this, "起送价为"+orderModle.getQisong()+"元", Toast.LENGTH_SHORT).show();
				}
				else
				{
				//遍历数据信息将餐品数据加载到数据模型中
				if (dishesInfos!=null) {
					for (int i = 0; i <dishesInfos.size(); i++) {
						if (dishesInfos.get(i).isChoose()) {
							FoodModle foodModle=new FoodModle();
							foodModle.setCount(dishesInfos.get(i).getChooseNum());
							foodModle.setName(dishesInfos.get(i).getName());
							foodModle.setId(dishesInfos.get(i).getId()+"");
							// Stores the line total, not the unit price: a price of 12.5 with 3
							// chosen gives "37.5".
							foodModle.setPrice(Double.valueOf(dishesInfos.get(i).getPrice())*Double.valueOf(dishesInfos.get(i).getChooseNum())+"");
							orderModle.getFoods().add(foodModle);
						}
					}
				}
				Intent intent=new Intent();
				//跳转到结算界面并传输数据
				intent.setClass(OrderFoodActivity.this, SettlementActivity.class);
				// The total sent on is the displayed text, which the handler keeps formatted to
				// two decimals.
				orderModle.setPay_total(payTotal.getText().toString().trim());
				Bundle bundle=new Bundle();
				bundle.putSerializable("orderModle", orderModle);
				bundle.putString("company_id", company_id);
				intent.putExtras(bundle);
				startActivity(intent);
				// Runs after startActivity has taken the extras. Clearing stops a later click from
				// appending the same dishes a second time.
				orderModle.getFoods().clear();
				}
			}
		});
		//按键默认初始化为不可按的状态
		button.setClickable(false);
		// The button stays disabled until show() or a 1010 message enables it; miss() puts it back
		// to this state.
		button.setBackgroundColor(getResources().getColor(R.color.text_light_grey));
		//总价初始化
		payTotal=(TextView)findViewById(R.id.payTotal);
	}
	
    
    /**
     * 标题的初始化
     */
    private void initTitle() {
		left = (ImageView)this.findViewById(R.id.img_topbar_left);
		right = (ImageView)this.findViewById(R.id.img_topbar_right);
		text = (TextView)this.findViewById(R.id.tv_topbar_center);
		text.setText("点餐");
		left.setImageDrawable(this.getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    private void initListView(){
    	listView=(XListView)findViewById(R.id.lv_order);
    	//listview的初始化关闭下拉与上拉
    	listView.setPullLoadEnable(false);
    	// Pull-to-load stays off until a reply with data arrives (see handler message 0).
    	listView.setPullRefreshEnable(false);
    	listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1, and handler message 0 replaces the list instead of
				// appending.
				isLoad=false;
				page=1;
				MyThread thread=new MyThread();
				thread.start();
				// 设置listview刷新的时间
				GetTime getTime=new GetTime();
				String time=getTime.getTime();
				listView.setRefreshTime(time);
			}
			
			@Override
			public void onLoadMore() {
				isLoad=true;
				// Derives the next page from the rows already loaded, using the page size of 10
				// sent in MyThread: 20 rows gives page 3. Changing pagesize means changing this
				// divisor too.
				page=dishesInfos.size()/10+1;
				MyThread thread=new MyThread();
				thread.start();
			}
		});
    	    	
    	//数据列表实例化
    	if (dishesInfos!=null) {
    		// The adapter starts with this same list. Later replacements of dishesInfos reach it
    		// only through updateListView.
    		adapter=new FoodOrderAdapter(this,dishesInfos);
    		listView.setAdapter(adapter);
		}
    	else {
    		dishesInfos=new ArrayList<DishesInfo>();
		}
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
	}
    
    /**
     * 改变价格方法
     * @param payNum
     * @param tag
     */
    public void changlePay(Double payNum,int tag){
    	// Routes the change through the handler so payTotal is updated on the main thread. Tag 111
    	// adds payNum and 222 subtracts it; any other tag is ignored.
    	Message msg=new Message();
    	msg.obj=payNum;
    	msg.arg2=tag;
    	msg.what=3;
    	handler.sendMessage(msg);
    }


    Handler handler=new Handler()
    {
    	@SuppressLint("ResourceAsColor")
		@Override
    	public void handleMessage(Message msg) {
    		// Message 1 comes from a failed request. It also ends any pull-refresh or load-more
    		// animation in progress.
    		if (msg.what==1) {
				dialog.dismiss();
				Toast.makeText(OrderFoodActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
    		else if (msg.what==0) {
				//数据传输完毕关闭对话框同时恢复listview
				dialog.dismiss();
				//不同传递返回，刷新数据对列表进行填充
				if (isLoad) {
					// onSuccess assigns orderInfo before it sends message 0, so the latest reply
					// is read here.
					if (orderInfo.getData()!=null) {
						dishesInfos.addAll(orderInfo.getData());	
					}	
				}
				else{
					dishesInfos=orderInfo.getData();
				}
				// An empty or missing page turns load-more off, so no further page requests are
				// made.
				if (dishesInfos==null||dishesInfos.size()==0) {
					listView.setPullLoadEnable(false);
				}
				else{
					listView.setPullLoadEnable(true);
				}
				// An end-page flag of "1" turns load-more off even when the page had rows.
				if ("1".equals(orderInfo.getIsendpage())) {
					listView.setPullLoadEnable(false);
				}
				adapter.updateListView(dishesInfos);
				listView.stopRefresh();
				listView.stopLoadMore();
			}
    		else if (msg.what==3) {
				if (msg.arg2==111) {
						// df always writes two decimals, so the text parses back next time:
						// "10.00" plus 12.5 becomes "22.50".
						payTotal.setText(df.format((Double)msg.obj+Double.parseDouble((String)payTotal.getText())));
				}
				else if (msg.arg2==222) {
					// Same as the add case in reverse: "22.50" minus 12.5 becomes "10.00".
					payTotal.setText(df.format(Double.parseDouble((String)payTotal.getText())-(Double)msg.obj));
				}
			}
    		else if (msg.what==1010) {
				// Same effect as show(), except the background is set through a colour value
				// rather than a resource.
				button.setClickable(true);
				button.setBackgroundColor(getResources().getColor(R.color.suject));
			}
    	};
    };
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registerReceiver call in onCreate.
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }
    
    public void show(){
    	button.setClickable(true);
    	button.setBackgroundResource(R.color.suject);
    }
    
    public void miss(){
    	button.setClickable(false);
    	button.setBackgroundResource(R.color.text_light_grey);
    }
    
    /**
     * Reads company_id and page when it runs, so callers set page and isLoad before start().
     * Results reach the UI only through handler messages 0 and 1.
     */
    class MyThread extends Thread
    {
    	@Override
    	public void run() {
    		RequestParams params=new RequestParams();
    	//设置http请求参数
    		params.addBodyParameter("action", "dishlist");
    		params.addBodyParameter("company_id", company_id);
    		params.addBodyParameter("page", page+"");
    		// Must stay in step with the divisor of 10 used in onLoadMore.
    		params.addBodyParameter("pagesize", "10");
    		// The constructor argument is a connection timeout of 10000 ms.
    		HttpUtils http=new HttpUtils(10000);
    		//使用xutils框架发送http请求
    		http.send(HttpRequest.HttpMethod.POST, "http://api.foodorder.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Gson gson=new Gson();
					// Overwrites the shared orderInfo on every reply. Handler message 0 reads
					// whatever value it holds at that moment.
					orderInfo=gson.fromJson(responseInfo.result, OrderInfo.class);//解析json数据
					handler.sendEmptyMessage(0);//发消息通知更新UI
					System.out.println(responseInfo.result);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					//请求失败时关闭对话框并提示
					handler.sendEmptyMessage(1);
				}
			});
		}
    }
}
