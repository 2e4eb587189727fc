/*
 * Shows the details of one order passed in through the launching intent, fetching the full detail
 * record from the server and filling the screen once it arrives. onCreate shows a shared progress
 * dialog and starts the detail request; the callback only stores the result in orderDetailModle
 * and posts to handler, whose handleMessage sets the texts, picks which rows and buttons are
 * visible by order type, order state and payment, and builds the item list. The delivered button
 * and the refund flow each start another request whose results go to orderHandler or
 * refundHandler, which dismiss the same dialog and broadcast "OrderStyleChange" on success. Calls
 * to the shop or service line go through sureToCall, which asks for confirmation before dialing.
 */
package com.example.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.OrderDetailFood;
import com.example.modle.OrderDetailModle;
import com.example.modle.OrderDetailRoom;
import com.example.modle.OrderDetailWaiter;
import com.example.modle.OrderStyleModle;
import com.example.modle.StringMolde;
import com.example.modle.TheOrderModle;
import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
import com.example.view.widget.NoScrollListview;
import com.evnerio.adapter.OrderDetailAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends BaseActivity
{
	private ImageView left,right;
	private TextView text;
	private NoScrollListview listView;
	/**
	 * Rows shown by the adapter, appended in handler in the order rooms, waiters, dishes; the
	 * adapter is given this same list instance.
	 */
	private List<StringMolde> list=new ArrayList<StringMolde>();
	private OrderDetailAdapter adapter;
	private ImageView img_icon;
	private TextView shopName,tx_moneyNus,tx_orderNum,tv_person,tv_personTel,tv_address,tv_pay,tv_bz,tv_ordertime,tv_overTime;
	private RelativeLayout shop_contact,kefu_contact,rely_address,complaints_contact,rel_overTime;
	private BitmapUtils bitmapUtils;
	/**
	 * Order summary taken from the "TheOrderModle" intent extra; it supplies the order id, company
	 * name, logo, total, state and creation time, and initTitle and initView read it directly.
	 */
	private TheOrderModle theOrderModle;
	/**
	 * One progress dialog shared by the detail load, the delivered request and the refund request;
	 * every handler branch that ends a request dismisses it.
	 */
	private MyProgressDialog dialog;
	/**
	 * Stays null until the detail request succeeds, so click handlers that need the shop phone or
	 * order type depend on that request having finished.
	 */
	private OrderDetailModle orderDetailModle;
	private Button button,button_cancle;
	/**
	 * Replies of the delivered and refund requests; a return code of "10000" is treated as success
	 * and anything else as a refusal.
	 */
	private OrderStyleModle SDModle,tKModle;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// The extra must be read before initTitle and initView, because both dereference
		// theOrderModle for the company name and logo.
		theOrderModle=(TheOrderModle) this.getIntent().getSerializableExtra("TheOrderModle");
		initTitle();
		initView();
		dialog=new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown before the detail request starts and dismissed by handler, after the screen is
		// filled for what 0 or directly for what 1.
		dialog.show();
		HttpGetInfo getInfo=new HttpGetInfo();
		// The callback touches no views: it stores the model and posts what 0 or 1 to handler, so
		// all view updates run in handleMessage on the thread the handler field was created with,
		// the one that built the activity.
		getInfo.GetOrderDetailModle(this, theOrderModle.getOrderId(), new HttpCallBack()
		{	
			@Override
			public void success(Object modle)
			{
				orderDetailModle=(OrderDetailModle) modle;
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void failure() {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	private void initTitle()
	{
		left=(ImageView) this.findViewById(R.id.img_topbar_left);
		right=(ImageView) this.findViewById(R.id.img_topbar_right);
		text=(TextView) this.findViewById(R.id.tv_topbar_center);
		text.setText(theOrderModle.getCompanyName());
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderDetailsActivity.this.finish();
			}
		});
	}
	private void initView()
	{
		listView=(NoScrollListview) this.findViewById(R.id.listview);
		img_icon=(ImageView) this.findViewById(R.id.img_icon);
		shopName=(TextView) this.findViewById(R.id.tx_icon);
		shop_contact=(RelativeLayout) this.findViewById(R.id.shop_contact);
		kefu_contact=(RelativeLayout) this.findViewById(R.id.kefu_contact);
		complaints_contact=(RelativeLayout) this.findViewById(R.id.complaints_contact);
		tx_moneyNus=(TextView) this.findViewById(R.id.tx_moneyNus);
		tx_orderNum=(TextView) this.findViewById(R.id.tx_orderNum);
		tv_person=(TextView) this.findViewById(R.id.tv_person);
		tv_personTel=(TextView) this.findViewById(R.id.tv_personTel);
		tv_address=(TextView) this.findViewById(R.id.tv_address);
		tv_pay=(TextView) this.findViewById(R.id.tv_pay);
		tv_bz=(TextView) this.findViewById(R.id.tv_bz);
		tv_ordertime=(TextView) this.findViewById(R.id.tv_ordertime);
		button=(Button) this.findViewById(R.id.button);
		rely_address=(RelativeLayout) this.findViewById(R.id.rely_address);
		button_cancle=(Button) this.findViewById(R.id.button_cancle);
		rel_overTime=(RelativeLayout) this.findViewById(R.id.rel_overTime);
		tv_overTime=(TextView) this.findViewById(R.id.tv_overTime);
		shopName.setText(theOrderModle.getCompanyName());
		img_icon.setScaleType(ScaleType.CENTER_CROP);
		bitmapUtils=new BitmapUtils(this);
		// The logo loads asynchronously into img_icon; if loading fails, the callback falls back
		// to the local bg_detail drawable.
		bitmapUtils.display(img_icon, theOrderModle.getLogo(), new DefaultBitmapLoadCallBack<ImageView>()
		{
			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				super.onLoadFailed(container, uri, drawable);
				img_icon.setImageDrawable(getResources().getDrawable(R.drawable.bg_detail));
			}
		});
		shop_contact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This uses the tel from the loaded detail model, so it does nothing until the
				// detail request has succeeded.
				if(orderDetailModle!=null)
				sureToCall("是否拨打餐厅电话", orderDetailModle.getTel());
			}
		});
		kefu_contact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureToCall("是否拨打示例平台客服电话", "01012345678");
			}
		});
		complaints_contact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderDetailsActivity.this,FeedBackActivity.class);
				OrderDetailsActivity.this.startActivity(intent);
			}
		});
		//订单送达
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Outcomes are routed to orderHandler: return code "10000" posts what 0, any other
				// code posts what 1 with the server's error_msg as obj for the toast, and a
				// request failure posts what 3.
				dialog.show();
				HttpGetInfo getInfo=new HttpGetInfo();
				getInfo.getSDModle(OrderDetailsActivity.this, theOrderModle.getOrderId(), new HttpCallBack() 
				{
					@Override
					public void success(Object modle) {
						SDModle=(OrderStyleModle) modle;
						if("10000".equals(SDModle.getReturn_code()))
						{
							orderHandler.sendEmptyMessage(0);
						}
						else
						{
	                       Message message=new Message();
	                       message.what=1;
	                       message.obj=SDModle.getError_msg();
	                       orderHandler.sendMessage(message);
						}
					}
					
					@Override
					public void failure() {
						orderHandler.sendEmptyMessage(3);
					}
				});
			}
		});
		//取消订单
		button_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sureTK asks for confirmation first; the refund request itself is only sent from
				// that dialog's confirm action.
				sureTK();
			}
		});
	}
	private void initListView()
	{
		// Created after handler has filled list, so the list view shows all rows on first layout.
		adapter=new OrderDetailAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	// 0: delivered, 1: error message in obj, 3: request failed
	Handler orderHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==0)
			{
				// The button is disabled and greyed so the delivered request can't be sent again,
				// and the broadcast lets any receiver registered for "OrderStyleChange" refresh
				// its own order data.
				dialog.dismiss();
				button.setText("已送达");
				button.setEnabled(false);
				button.setBackgroundColor(getResources().getColor(R.color.text_light_grey));
				Intent intent=new Intent();
				intent.setAction("OrderStyleChange");
				OrderDetailsActivity.this.sendBroadcast(intent);
			}
			else if(msg.what==1)
			{
				dialog.dismiss();
				// obj is the error_msg string placed in the message by the delivered callback.
				Toast.makeText(OrderDetailsActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==3)
			{
				dialog.dismiss();
			}
			
		}
	};
	// 0: refunded, 1: refund rejected, 3: request failed
	Handler refundHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==0)
			{
				dialog.dismiss();
	            Toast.makeText(OrderDetailsActivity.this, "退款成功", Toast.LENGTH_SHORT).show();
	            // Same pattern as the delivered case: the cancel button is disabled and greyed
	            // after a successful refund, and the state change is broadcast.
	            button_cancle.setText("已退款");
	            button_cancle.setEnabled(false);
	            button_cancle.setBackgroundColor(getResources().getColor(R.color.text_light_grey));
				Intent intent=new Intent();
				intent.setAction("OrderStyleChange");
				OrderDetailsActivity.this.sendBroadcast(intent);
			}
			else if(msg.what==1)
			{
				dialog.dismiss();
                // Any refund reply other than "10000" is shown as an expired order, and the user
                // is offered a call to the shop phone from the loaded detail.
                sureToCall("订单已过期，需要拨打餐厅电话退款", orderDetailModle.getTel());
			}
			else if(msg.what==3)
			{
				dialog.dismiss();
			}	
		}
	};
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what==0)
			{
				// If the detail model is null nothing is filled in and this branch does not
				// dismiss the dialog.
				if(orderDetailModle!=null)
				{
					// The pattern gives two decimals with at least one integer digit, for example
					// a total of "12.5" shows as "12.50" and "0.333" as "0.33"; Double.parseDouble
					// throws NumberFormatException on a total that isn't numeric.
					DecimalFormat df=new DecimalFormat("######0.00");
					tx_moneyNus.setText("￥"+df.format(Double.parseDouble(theOrderModle.getTotal_fee())));
					tv_person.setText("联系人："+orderDetailModle.getUserName());
					tv_personTel.setText("送餐电话："+orderDetailModle.getPhoneNumber());
					// Type "1" always hides the cancel button; any other type shows the arrival
					// time row only for type "2", and shows cancel only when the order state is
					// "2" or "5", otherwise leaving its visibility as it was.
					if("1".equals(orderDetailModle.getOrderType()))
					{
						button_cancle.setVisibility(View.GONE);
					}
					else
					{
						if("2".equals(orderDetailModle.getOrderType()))
						{
							rel_overTime.setVisibility(View.VISIBLE);
							tv_overTime.setText("到店时间："+orderDetailModle.getToTime());
						}
						else
						{
							rel_overTime.setVisibility(View.GONE);
						}
						if("2".equals(theOrderModle.getOrderState())||"5".equals(theOrderModle.getOrderState()))
						{
							button_cancle.setVisibility(View.VISIBLE);
						}
					}
					// Only type "3" shows the delivery address, and the delivered button appears
					// just when the order state is "2"; every other type hides both the address
					// row and that button.
					if("3".equals(orderDetailModle.getOrderType()))
					{
						if("2".equals(theOrderModle.getOrderState()))
						{
							button.setEnabled(true);
							button.setText("确认送达");
							button.setVisibility(View.VISIBLE);
							button.setBackgroundColor(getResources().getColor(R.color.green));
						}
						else
						{
							button.setVisibility(View.GONE);
						}
						rely_address.setVisibility(View.VISIBLE);
						tv_address.setText("送餐地址："+orderDetailModle.getAddress());
					}
					else
					{
						rely_address.setVisibility(View.GONE);
						button.setVisibility(View.GONE);
					}

					// This runs after the type and state checks, so a cash payment ("3") hides the
					// cancel button even if it was made visible above.
					if("3".equals(orderDetailModle.getPayment()))
					{
						tv_pay.setText("支付方式：现金支付");
						button_cancle.setVisibility(View.GONE);
					}
					else
					{
						tv_pay.setText("支付方式：在线支付");
					}
					
					tx_orderNum.setText("订单号："+theOrderModle.getOrderId());
					tv_ordertime.setText("下单时间："+theOrderModle.getCreateTime());
					tv_bz.setText("备注："+orderDetailModle.getTaste());
					// Each of the three lists is skipped when null or empty; otherwise each entry
					// is mapped into a StringMolde holding id, bought count, name and unit price,
					// so one adapter can show rooms, waiters and dishes alike.
					if(orderDetailModle.getRoomlist()!=null&&orderDetailModle.getRoomlist().size()!=0)
					{
						for(int i=0;i<orderDetailModle.getRoomlist().size();i++)
						{
							StringMolde molde=new StringMolde();
							molde.setId(orderDetailModle.getRoomlist().get(i).getRoomid());
							molde.setCount(orderDetailModle.getRoomlist().get(i).getBuycount());
							molde.setName(orderDetailModle.getRoomlist().get(i).getRoom_name());
							molde.setPrice(orderDetailModle.getRoomlist().get(i).getSingprice());
							list.add(molde);
						}	
					}
					if(orderDetailModle.getWaiterlist()!=null&&orderDetailModle.getWaiterlist().size()!=0)
					{
						for(int i=0;i<orderDetailModle.getWaiterlist().size();i++)
						{
							StringMolde molde=new StringMolde();
							molde.setId(orderDetailModle.getWaiterlist().get(i).getWaiter_id());
							molde.setCount(orderDetailModle.getWaiterlist().get(i).getBuycount());
							molde.setName(orderDetailModle.getWaiterlist().get(i).getWaiter_name());
							molde.setPrice(orderDetailModle.getWaiterlist().get(i).getSingprice());
							list.add(molde);
						}
					}
					if(orderDetailModle.getDishlist()!=null&&orderDetailModle.getDishlist().size()!=0)
					{
						for(int i=0;i<orderDetailModle.getDishlist().size();i++)
						{
							StringMolde molde=new StringMolde();
							molde.setId(orderDetailModle.getDishlist().get(i).getDish_id());
							molde.setCount(orderDetailModle.getDishlist().get(i).getBuycount());
							molde.setName(orderDetailModle.getDishlist().get(i).getDish_name());
							molde.setPrice(orderDetailModle.getDishlist().get(i).getSingprice());
							list.add(molde);
						}	
					}
					initListView();
					dialog.dismiss();
				}
				
			}
			else if(msg.what==1)
			{
				dialog.dismiss();
			}
			
		}
	};
	/**
	 * Builds a confirmation dialog from the shared alert layout with the message field hidden;
	 * id_tv_no is labelled as confirm and starts an ACTION_CALL to "tel:" plus the given number,
	 * which on Android needs the CALL_PHONE permission, while id_tv_yes is labelled as cancel and
	 * only dismisses.
	 */
	private void sureToCall(String title,final String tel)
	{
		final Dialog resumeDialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.alertview_debugdeclaration_call, null);
		TextView textView = (TextView) v.findViewById(R.id.id_tv_title);
		textView.setText(title);
		EditText msgEdit = (EditText) v.findViewById(R.id.id_tv_msg);
		msgEdit.setVisibility(View.GONE);
		TextView closeButton = (TextView) v
				.findViewById(R.id.id_tv_yes);
		TextView text_sure=(TextView)v.findViewById(R.id.id_tv_no);
		text_sure.setText("确定");
		text_sure.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				resumeDialog.dismiss();
				// ACTION_CALL dials at once instead of opening the dialer, which is why the user
				// is asked first.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel));  
				startActivity(intent); 
			}
		});
		closeButton.setText("取消");
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (resumeDialog != null) {
					resumeDialog.dismiss();
				}
			}
		});
		// The title feature is requested before show, and the background and content view are set
		// on the window afterwards, so the inflated layout replaces the default dialog content.
		resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resumeDialog.show();
		// A transparent background leaves only the inflated layout visible.
		resumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		resumeDialog.getWindow().setContentView(v);
	}
	/**
	 * Same dialog layout as sureToCall, asking to confirm a refund; after confirm, order type "2"
	 * sends the refund request, type "3" offers a call to the shop instead, and any other type
	 * does nothing beyond dismissing.
	 */
	private void sureTK()
	{
		final Dialog resumeDialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.alertview_debugdeclaration_call, null);
		TextView textView = (TextView) v.findViewById(R.id.id_tv_title);
		textView.setText("是否确认退款");
		EditText msgEdit = (EditText) v.findViewById(R.id.id_tv_msg);
		msgEdit.setVisibility(View.GONE);
		TextView closeButton = (TextView) v
				.findViewById(R.id.id_tv_yes);
		TextView text_sure=(TextView)v.findViewById(R.id.id_tv_no);
		text_sure.setText("确定");
		text_sure.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				resumeDialog.dismiss();
				if("2".equals(orderDetailModle.getOrderType()))
				{
					// Reuses the shared progress dialog; refundHandler or orderHandler dismisses
					// it when the request ends.
					dialog.show();
					HttpGetInfo getInfo=new HttpGetInfo();
					getInfo.getTkModle(OrderDetailsActivity.this, theOrderModle.getOrderId(), new HttpCallBack() {
						@Override
						public void success(Object modle) {
							tKModle=(OrderStyleModle) modle;
							// "10000" posts what 0 to refundHandler for the refunded state; any
							// other code posts what 1, which leads to the call-the-shop prompt.
							if("10000".equals(tKModle.getReturn_code()))
							{
								refundHandler.sendEmptyMessage(0);
							}
							else
							{
			                   refundHandler.sendEmptyMessage(1);
							}
						}
						
						@Override
						public void failure() {
							// The failure goes to orderHandler rather than refundHandler; both
							// handle what 3 only by dismissing the progress dialog.
							orderHandler.sendEmptyMessage(3);
						}
					});
				}
				else if("3".equals(orderDetailModle.getOrderType()))
				{
					sureToCall("是否拨打餐厅电话进行退款", orderDetailModle.getTel());
				}	
			}
		});
		closeButton.setText("取消");
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (resumeDialog != null) {
					resumeDialog.dismiss();
				}
			}
		});
		resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resumeDialog.show();
		resumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		resumeDialog.getWindow().setContentView(v);
	}
}
