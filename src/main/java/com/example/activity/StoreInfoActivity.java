/*
 * Shows one store's details and lets the user order at a desk, book a room, order takeout, call
 * the store or change its favorite state. onCreate takes a CompanyInfo from the intent, draws its
 * basic fields at once, and starts a background request. The MerchantInfo parsed from that reply
 * reaches the UI through the handler, which fills the remaining fields and computes today's
 * opening and closing timestamps. The three ordering buttons check isInTime against those
 * timestamps, write the shared Constants.ISWM and Constants.ORDER_TYPE, and start the next screen.
 * They pass an OrderModle, the company id and, for desk and takeout orders, the menu list. A desk
 * number typed into a dialog is checked against this store by a second request before the menu
 * opens.
 */
package com.example.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.BaseModle;
import com.example.modle.CompanyInfo;
import com.example.modle.DeskModle;
import com.example.modle.MerchantInfo;
import com.example.modle.OrderModle;
import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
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

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * merchantInfo stays null until the load reply arrives; the button handlers, SCThread,
 * DeskNumThread and the handler all read it, so they rely on that reply having come first.
 */
public class StoreInfoActivity extends Activity {
	private CompanyInfo companyInfo;
	private MerchantInfo merchantInfo;
	private TextView store_name;
	private ImageView store_logo;
	private TextView tv_distance;// 距离
	private TextView tv_type;// 分类
	private TextView tv_consumption;// 人均消费
	private RatingBar rb_star;// 星级
	private ImageView is_pay_online;// 是否在线支付
	private ImageView is_compensation;// 是否先行赔
	private ImageView is_xin;// 是否新店
	private TextView tv_note;// 公告
	private TextView start_price;// 起送金额
	private ImageView is_distribution;// 是否外卖
	private TextView distribution_price;// 配送费用
	private TextView restaurant_introduce;// 餐厅介绍
	private TextView address;// 地址
	private TextView time;// 营业时间
	private TextView phone_num;// 电话号码
	private TextView tv_payKnow;// 付款需知
	private RelativeLayout orderRely;// 扫桌号点餐
	private RelativeLayout takeoutRely;// 外卖
	private RelativeLayout reservationRely;// 预约订餐
	private RelativeLayout rel_call;// 拨打电话
	/**
	 * Reply of the last favorite request, kept in a field so the callback can read its return code
	 * and error message.
	 */
	private BaseModle isscmodle;
	/**
	 * Parsed reply of the desk lookup; DeskNumThread reads its return code and the id of the
	 * company that owns the desk.
	 */
	private DeskModle deskModle;
	/**
	 * One progress dialog is shared by the initial load, the favorite request and the desk lookup;
	 * each path dismisses it when its reply or failure is handled.
	 */
	private MyProgressDialog dialog;
	private TextView text;
	private ImageView left;
	private ImageView right;
	/**
	 * Desk number from the intent; when it is null or empty, the desk button asks the user for one
	 * instead of ordering.
	 */
	private String desknum;
	/**
	 * Intent extra that is 0 when absent; the value 123 makes the desk lookup compare against the
	 * intent's CompanyInfo rather than the loaded MerchantInfo.
	 */
	private int toType;

	// 开门时间
	private String startTime;
	// 关门时间
	private String endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_info);
		Intent intent = getIntent();
		// companyInfo must be present, because initTitle, initview and the load thread all read it
		// without a null check.
		companyInfo = (CompanyInfo) intent.getSerializableExtra("companyInfo");
		desknum = intent.getStringExtra("desknum");
		toType = intent.getIntExtra("toType", 0);
		// The user cannot dismiss the dialog, so the screen stays blocked until the handler
		// receives message 0 or 1 from the load.
		dialog = new MyProgressDialog(StoreInfoActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// thread is a field created with the activity; starting it here sends the company info
		// request while the views below are set up.
		thread.start();
		initTitle();
		initview();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		// The title comes from the intent's CompanyInfo because merchantInfo has not loaded yet.
		text.setText(companyInfo.getName());
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		// The star starts with the not-favorite icon; handler message 0 replaces it once the
		// loaded isFav value is known.
		right.setImageDrawable(getResources().getDrawable(R.drawable.sc_start));
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap starts a new SCThread; the shown dialog blocks further taps until
				// message 3, 4 or 5 dismisses it.
				dialog.show();
				SCThread thread = new SCThread();
				thread.start();
			}
		});
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initview() {
		orderRely = (RelativeLayout) findViewById(R.id.orderRely);
		orderRely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isInTime needs startTime and endTime, which the handler sets only after the load
				// reply.
				if (isInTime() == false) {
					Toast.makeText(
							StoreInfoActivity.this,
							"抱歉，该店营业时间为"
									+ merchantInfo.getCompany_info()
											.getShop_starttime() + "-"
									+ merchantInfo.getCompany_info()
											.getShop_endtime(),
							Toast.LENGTH_SHORT).show();
				} else {
					// With no desk number, ask the user for one. The lookup in DeskNumThread then opens
					// the menu only if the desk belongs to this store.
					if ("".equals(desknum) || desknum == null) {
						showDeskNumDialog();
						return;
					}

					// These Constants are static and read by the order screens: the desk path sets
					// ISWM false and ORDER_TYPE "1", the booking path false and "2", and the
					// takeout path true and "3".
					Constants.ISWM = false;
					Constants.ORDER_TYPE = "1";
					OrderModle orderModle = new OrderModle();
					orderModle.setRestaurantName(merchantInfo
							.getCompany_info().getName());
					orderModle.setDesknum(desknum);
					Intent intent = new Intent();
					intent.setClass(StoreInfoActivity.this,
							OrderFoodActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderModle", orderModle);
					bundle.putString("company_id",
							merchantInfo.getCompany_info().getId() + "");
					// The cast lets the Bundle carry the menu list as a Serializable extra.
					bundle.putSerializable("menuList", (Serializable) merchantInfo.getCompany_menu());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		reservationRely = (RelativeLayout) findViewById(R.id.reservationRely);
		reservationRely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isInTime() == false) {
					Toast.makeText(
							StoreInfoActivity.this,
							"抱歉，该店营业时间为"
									+ merchantInfo.getCompany_info()
											.getShop_starttime() + "-"
									+ merchantInfo.getCompany_info()
											.getShop_endtime(),
							Toast.LENGTH_SHORT).show();
				} else {
					Constants.ISWM = false;
					Constants.ORDER_TYPE = "2";
					Intent intent = new Intent();
					// Booking goes to RoomActivity and passes no menu list.
					intent.setClass(StoreInfoActivity.this, RoomActivity.class);
					OrderModle orderModle = new OrderModle();
					orderModle.setRestaurantName(merchantInfo
							.getCompany_info().getName());
					orderModle.setDesknum(desknum);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderModle", orderModle);
					bundle.putString("company_id",
							merchantInfo.getCompany_info().getId() + "");
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		takeoutRely = (RelativeLayout) findViewById(R.id.takeoutRely);
		takeoutRely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isInTime() == false) {
					Toast.makeText(
							StoreInfoActivity.this,
							"抱歉，该店营业时间为"
									+ merchantInfo.getCompany_info()
											.getShop_starttime() + "-"
									+ merchantInfo.getCompany_info()
											.getShop_endtime(),
							Toast.LENGTH_SHORT).show();
				} else {
					Constants.ISWM = true;
					Constants.ORDER_TYPE = "3";
					Intent intent = new Intent();
					OrderModle orderModle = new OrderModle();
					orderModle.setRestaurantName(merchantInfo
							.getCompany_info().getName());
					orderModle.setDesknum(desknum);
					// Takeout is the only path that copies the minimum order price and the
					// delivery fee into the OrderModle.
					orderModle.setQisong(merchantInfo.getCompany_info()
							.getWaimai_qisong_price());
					orderModle.setPeisong(merchantInfo.getCompany_info()
							.getWaimai_peisong_price());
					intent.setClass(StoreInfoActivity.this,
							OrderFoodActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderModle", orderModle);
					bundle.putSerializable("menuList", (Serializable) merchantInfo.getCompany_menu());
					bundle.putString("company_id",
							merchantInfo.getCompany_info().getId() + "");
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		store_name = (TextView) findViewById(R.id.store_name);
		store_logo = (ImageView) findViewById(R.id.store_logo);
		is_pay_online = (ImageView) findViewById(R.id.is_pay_online);// 是否在线支付
		is_compensation = (ImageView) findViewById(R.id.is_compensation);// 是否先行赔
		is_distribution = (ImageView) findViewById(R.id.is_distribution);// 是否外卖
		is_xin = (ImageView) findViewById(R.id.xin);// 是否新店
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		tv_consumption = (TextView) findViewById(R.id.tv_consumption);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		start_price = (TextView) findViewById(R.id.start_price);// 起送金额
		distribution_price = (TextView) findViewById(R.id.distribution_price);// 配送费用
		tv_note = (TextView) findViewById(R.id.tv_note);// 公告
		restaurant_introduce = (TextView) findViewById(R.id.restaurant_introduce);// 餐厅介绍
		address = (TextView) findViewById(R.id.address);// 地址
		time = (TextView) findViewById(R.id.time);// 营业时间
		phone_num = (TextView) findViewById(R.id.phone_num);// 电话号码
		tv_payKnow = (TextView) findViewById(R.id.tv_payKnow);
		rel_call = (RelativeLayout) findViewById(R.id.rel_call);
		rel_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The number is read from the view's text, so it stays empty until the handler
				// fills phone_num from the loaded data.
				callTel(phone_num.getText().toString().trim());
			}
		});
		store_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// One placeholder drawable covers loading, an empty URI and failure; RGB_565 uses two
		// bytes per pixel instead of the four of ARGB_8888 because it drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_detail) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.bg_detail) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.bg_detail)
				.showImageOnFail(R.drawable.bg_detail)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(companyInfo.getLogo(),
				store_logo, options);
		store_name.setText(companyInfo.getName());
		tv_type.setText(companyInfo.getCompany_type());
		tv_consumption.setText(companyInfo.getRenjunxiaofei() + "元");
		if (companyInfo.getLevel() != null) {
			// The level string must parse as a float, e.g. "4.5" gives four and a half stars;
			// handler message 0 may later overwrite it with the loaded level.
			rb_star.setRating(Float.parseFloat(companyInfo.getLevel()));
		}
		// Distance is bucketed. Null or below 1 shows the under-1KM text, 1 to 10 shows two
		// decimals (e.g. "3.456" becomes 3.46KM), and above 10 shows the over-10KM text.
		if (companyInfo.getJuli() == null) {
			tv_distance.setText("小于1KM");
		} else {
			DecimalFormat df = new DecimalFormat("######0.00");
			String s = df.format(Double.parseDouble(companyInfo.getJuli()));
			if (Double.parseDouble(companyInfo.getJuli()) < 1) {
				tv_distance.setText("小于1KM");
			} else if (Double.parseDouble(companyInfo.getJuli()) >= 1
					&& Double.parseDouble(companyInfo.getJuli()) <= 10) {
				tv_distance.setText(s + "KM");
			} else if (Double.parseDouble(companyInfo.getJuli()) > 10) {
				tv_distance.setText("大于10KM");
			}

		}
		// Three flags are compared with the string "1", while getIs_waimai is compared with the
		// int 1.
		if ("1".equals(companyInfo.getIs_new())) {
			is_xin.setVisibility(View.VISIBLE);
		} else {
			is_xin.setVisibility(View.GONE);
		}
		if ("1".equals(companyInfo.getIs_fuKuan())) {
			is_pay_online.setVisibility(View.VISIBLE);
		} else {
			is_pay_online.setVisibility(View.GONE);
		}
		if (companyInfo.getIs_waimai() == 1) {
			is_distribution.setVisibility(View.VISIBLE);
		} else {
			is_distribution.setVisibility(View.GONE);
		}
		if ("1".equals(companyInfo.getIs_peiChang())) {
			is_compensation.setVisibility(View.VISIBLE);
		} else {
			is_compensation.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the background results. 0 means the load succeeded and 1 means a network failure,
	 * which closes the screen. 2 means a wrong desk number, 3 a failed favorite request, 4 a
	 * changed favorite, and 5 a server error whose text is in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
				Toast.makeText(StoreInfoActivity.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == 0) {
				// The guard tests the intent's companyInfo; merchantInfo is read as the load
				// callback set it before sending message 0.
				if (companyInfo != null) {
					start_price.setText(merchantInfo.getCompany_info()
							.getWaimai_qisong_price() + "元");
					distribution_price.setText(merchantInfo.getCompany_info()
							.getWaimai_peisong_price() + "元");
					restaurant_introduce.setText(merchantInfo.getCompany_info()
							.getContent());
					address.setText(merchantInfo.getCompany_info()
							.getAddress());
					time.setText(merchantInfo.getCompany_info()
							.getShop_starttime()
							+ "-"
							+ merchantInfo.getCompany_info().getShop_endtime());
					phone_num.setText(merchantInfo.getCompany_info().getTel());
					tv_payKnow.setText("付款须知："
							+ merchantInfo.getCompany_info().getRefundNotice());
					// A null or empty notice shows a placeholder text instead of a blank line.
					if (merchantInfo.getCompany_info().getNotice() == null
							|| "".equals(merchantInfo.getCompany_info()
									.getNotice())) {
						tv_note.setText("暂无公告");
					} else {
						tv_note.setText(merchantInfo.getCompany_info()
								.getNotice());
					}
					if (merchantInfo.getCompany_info().getLevel() != null) {
						rb_star.setRating(Float.parseFloat(merchantInfo
								.getCompany_info().getLevel()));
					}
					// Only "0" counts as not a favorite; any other value, null included, shows the
					// favorite icon.
					if ("0".equals(merchantInfo.getCompany_info().getIsFav())) {
						right.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_start));
					} else {
						right.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_icon));
					}

					// 初始化开店时间
					initStartTime();
					// 初始化结束时间
					initEndTime();
					// The opening and closing timestamps are computed before the dialog closes, so
					// isInTime has both values once the buttons become usable.
					dialog.dismiss();
				}

			} else if (msg.what == 2) {
				Toast.makeText(StoreInfoActivity.this, "输入的桌号不正确",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else if (msg.what == 3) {
				dialog.dismiss();
			} else if (msg.what == 4) {
				dialog.dismiss();
				// isFav still holds the value from before the request, so "0" means the store was
				// just added; the local value is then flipped to match the new icon.
				if ("0".equals(merchantInfo.getCompany_info().getIsFav())) {
					Toast.makeText(StoreInfoActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
					right.setImageDrawable(getResources().getDrawable(
							R.drawable.sc_icon));
					merchantInfo.getCompany_info().setIsFav("1");
				} else {
					Toast.makeText(StoreInfoActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
					right.setImageDrawable(getResources().getDrawable(
							R.drawable.sc_start));
					merchantInfo.getCompany_info().setIsFav("0");
					Intent intent = new Intent();
					intent.setAction("collection_cancel");
					// Only a removal is broadcast, with the action collection_cancel; adding a
					// favorite sends no broadcast.
					sendBroadcast(intent);
				}
			} else if (msg.what == 5) {
				dialog.dismiss();
				Toast.makeText(StoreInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends the favorite request for the current user and the loaded company. The call is the same
	 * whether adding or removing, and the handler picks the outcome from the local isFav.
	 */
	class SCThread extends Thread {
		@Override
		public void run() {
			super.run();
			HttpGetInfo getInfo = new HttpGetInfo();
			getInfo.getCollectionModle(StoreInfoActivity.this,
					Constants.userInfo.getUserid(), merchantInfo
							.getCompany_info().getId() + "", new HttpCallBack() {
				@Override
				public void success(Object modle) {
					isscmodle = (BaseModle) modle;
					// Return code "10000" counts as success; any other code passes the server's
					// error_msg to the handler as message 5.
					if ("10000".equals(isscmodle.getReturn_code())) {
						handler.sendEmptyMessage(4);
					} else {
						Message msg = new Message();
						msg.obj = isscmodle.getError_msg();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void failure() {
					handler.sendEmptyMessage(3);
				}
			});
		}
	}

	/**
	 * Looks up which company owns a typed desk number and opens this store's menu only when that
	 * company matches.
	 */
	class DeskNumThread extends Thread {
		private String desknum;

		public DeskNumThread(String desknum) {
			this.desknum = desknum;
		}

		@Override
		public void run() {
			super.run();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "descnum_tocompany");
			params.addBodyParameter("desknum", desknum);
			// The 10000 passed here is the HttpUtils connection timeout in milliseconds, ten
			// seconds.
			HttpUtils http = new HttpUtils(10000);
			// 发送请求，传入请求参数
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.shop.example/index.php?m=Api&a=index",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("DeskModle:----->" + result);
							Gson gson = new Gson();
							deskModle = gson
									.fromJson(result, DeskModle.class);
							// Return code "10001" rejects the desk number, which the handler
							// reports as message 2.
							if ("10001".equals(deskModle.getReturn_code())) {
								handler.sendEmptyMessage(2);
							} else {
								// With toType 123 the desk's company id is compared with the
								// intent's CompanyInfo, otherwise with the loaded MerchantInfo; a
								// mismatch shows a toast, closes the progress dialog and stops.
								if (123 == toType) {
									if (deskModle.getData().getId() != companyInfo
											.getId()) {
										Toast.makeText(StoreInfoActivity.this,
												"抱歉找不到该店的餐桌", Toast.LENGTH_SHORT)
												.show();
										dialog.dismiss();
										return;
									}
								} else {
									if (deskModle.getData().getId() != merchantInfo
											.getCompany_info().getId()) {
										Toast.makeText(StoreInfoActivity.this,
												"抱歉找不到该店的餐桌", Toast.LENGTH_SHORT)
												.show();
										dialog.dismiss();
										return;
									}
								}

								// From here the steps match the orderRely desk path, but the typed
								// number is used as the desk number.
								Constants.ISWM = false;
								Constants.ORDER_TYPE = "1";
								OrderModle orderModle = new OrderModle();
								orderModle.setRestaurantName(merchantInfo
										.getCompany_info().getName());
								orderModle.setDesknum(desknum);
								Intent intent = new Intent();
								intent.setClass(StoreInfoActivity.this,
										OrderFoodActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("orderModle", orderModle);
								bundle.putString("company_id", merchantInfo.getCompany_info().getId()+"");
								bundle.putSerializable("menuList", (Serializable) merchantInfo.getCompany_menu());
								intent.putExtras(bundle);
								startActivity(intent);
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed lookup sends message 1, which closes the whole screen and
							// not only the dialog.
							handler.sendEmptyMessage(1);
						}
					});
		}
	}

	/**
	 * Builds a custom dialog from the shared alert layout, using its input field for the desk
	 * number.
	 */
	private void showDeskNumDialog() {
		Dialog resumeDialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.alertview_debugdeclaration_call, null);
		TextView title = (TextView) view.findViewById(R.id.id_tv_title);
		title.setText("请输入桌面编号");
		final EditText contentText = (EditText) view
				.findViewById(R.id.id_tv_msg);
		TextView sureBtn = (TextView) view.findViewById(R.id.id_tv_yes);
		TextView cancelBtn = (TextView) view.findViewById(R.id.id_tv_no);
		// cancelBtn carries the confirm label and starts the lookup; sureBtn below carries the
		// cancel label and only closes the dialog.
		cancelBtn.setText("确定");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast. In both cases the input dialog then closes, so
				// the user must tap the desk button again to retry.
				if ("".equals(contentText.getText().toString())) {
					Toast.makeText(StoreInfoActivity.this, "请输入桌牌号",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					DeskNumThread deskNumThread = new DeskNumThread(contentText.getText()
							.toString());
					deskNumThread.start();
				}
				if (resumeDialog != null) {
					resumeDialog.dismiss();
				}
			}
		});
		sureBtn.setText("取消");
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resumeDialog != null) {
					resumeDialog.dismiss();
				}
			}
		});
		resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resumeDialog.show();
		// The transparent window background and the inflated view are set after show(), so the
		// layout's own background is what appears.
		resumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		resumeDialog.getWindow().setContentView(view);
	}

	/**
	 * Asks for confirmation in the same layout with the input field hidden, then dials with
	 * ACTION_CALL, which Android allows only when the CALL_PHONE permission is granted.
	 */
	private void callTel(final String tel) {
		Dialog resumeDialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.alertview_debugdeclaration_call, null);
		TextView title = (TextView) view.findViewById(R.id.id_tv_title);
		title.setText("是否拨打餐厅电话？");
		EditText contentText = (EditText) view.findViewById(R.id.id_tv_msg);
		contentText.setVisibility(View.GONE);
		TextView sureBtn = (TextView) view.findViewById(R.id.id_tv_yes);
		TextView cancelBtn = (TextView) view.findViewById(R.id.id_tv_no);
		cancelBtn.setText("确定");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resumeDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		});
		sureBtn.setText("取消");
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resumeDialog != null) {
					resumeDialog.dismiss();
				}
			}
		});
		resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resumeDialog.show();
		resumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		resumeDialog.getWindow().setContentView(view);
	}

	/**
	 * Loads the full company info for companyInfo's id and the current user, so the reply can
	 * carry isFav. The parsed MerchantInfo is stored before message 0 is sent, and any HTTP
	 * failure sends message 1.
	 */
	Thread thread = new Thread() {
		public void run() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "companyinfo");
			params.addBodyParameter("company_id", companyInfo.getId() + "");
			params.addBodyParameter("userId", Constants.userInfo.getUserid());
			// 实例化HttpUtils
			HttpUtils http = new HttpUtils();
			// 发送请求，传入请求参数
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.shop.example/index.php?m=Api&a=index",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("MerModle:----->" + result);
							Gson gson = new Gson();
							merchantInfo = gson
									.fromJson(result, MerchantInfo.class);
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							handler.sendEmptyMessage(1);
						}
					});
		};
	};

	/** 
	* 将时间转换为秒级时间戳 
	*/ 
	public static String getTime(String user_time) { 
		// Returns null when parsing fails. A 13-digit millisecond value such as 1700000000123 is
		// cut to its first 10 digits, 1700000000, which is the same instant in whole seconds.
		String re_time = null; 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒"); 
		Date d; 
		try { 
			d = sdf.parse(user_time); 
			long l = d.getTime(); 
			String str = String.valueOf(l); 
			re_time = str.substring(0, 10); 
		} catch (Exception e) { 
			e.printStackTrace();  
		} 
		return re_time; 
	}
	/**
	 * 初始化开店时间
	 */
	private void initStartTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
				Locale.getDefault());
		// Today's date comes from formatting the current time and cutting at the last 日, which
		// leaves the yyyy年MM月dd日 part.
		String data = sdf.format(new Long(System.currentTimeMillis()));
		String time = data.substring(0, data.lastIndexOf("日")) + "日";
		// Shop_starttime is split at its last colon, e.g. "09:30" gives hou "09" and min "30". The
		// rebuilt string, today plus 09时30分00秒, is then turned into a seconds timestamp by
		// getTime.
		String hou = merchantInfo.getCompany_info().getShop_starttime()
				.substring(
						0,
						merchantInfo.getCompany_info().getShop_starttime()
								.lastIndexOf(":"));
		String min = merchantInfo.getCompany_info()
				.getShop_starttime()
				.substring(
						merchantInfo.getCompany_info().getShop_starttime()
								.lastIndexOf(":")).replace(":", "");
		System.out.println("start-------------->" + time + hou + "时" + min
				+ "分00秒");
		startTime = StoreInfoActivity.getTime(time + hou + "时" + min + "分" + "00秒");
		System.out.println("start--------------->" + startTime);
	}
	
	/**
	 * 初始化结束时间
	 */
	private void initEndTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
				Locale.getDefault());
		String data = sdf.format(new Long(System.currentTimeMillis()));
		String time = data.substring(0, data.lastIndexOf("日")) + "日";
		// This is the same split as in initStartTime, applied to the closing time; e.g. "22:00"
		// gives hou "22" and min "00".
		String hou = merchantInfo.getCompany_info().getShop_endtime()
				.substring(
						0,
						merchantInfo.getCompany_info().getShop_endtime()
								.lastIndexOf(":"));
		String min = merchantInfo.getCompany_info()
				.getShop_endtime()
				.substring(
						merchantInfo.getCompany_info().getShop_endtime()
								.lastIndexOf(":")).replace(":", "");
		System.out.println("end-------------->" + time + hou + "时" + min
				+ "分00秒");
		endTime = StoreInfoActivity.getTime(time + hou + "时" + min + "分" + "00秒");
		System.out.println("end--------------->" + endTime);
	}
	
	private boolean isInTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
				Locale.getDefault());
		// Formatting the current time and parsing it back through the same pattern drops the
		// milliseconds, so now is in whole seconds like both bounds.
		String data = sdf.format(new Long(System.currentTimeMillis()));
		long now = Long.parseLong(StoreInfoActivity.getTime(data));
		// Both bounds are exclusive, so a tap at exactly the opening or the closing second returns
		// false.
		return Long.parseLong(startTime) < now && now < Long.parseLong(endTime);
	}
}
