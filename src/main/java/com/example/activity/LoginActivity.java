/*
 * Shows a phone-and-password login screen, pre-filled from intent extras or stored credentials,
 * and posts the credentials to the login API from a worker thread. onCreate registers a receiver
 * that finishes the screen on the "LoginFinish" broadcast, starts the shared location client, then
 * builds the title bar and the form. The login button checks the number with isMobile, shows the
 * progress dialog and starts Mythread. The request callback sends message 0 or 1 to handler so the
 * dialog is dismissed. On success it stores the user info and credentials and opens TabTest. The
 * receiver is unregistered in onDestroy.
 */
package com.example.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.example.MyApplication;
import com.example.modle.LoginModle;
import com.example.qhfnayc.R;
import com.example.utils.MD5;
import com.example.utils.SharedPreferencesUtil;
import com.example.view.widget.MyProgressDialog;
import com.evnerio.common.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {
	private EditText ed_userName, ed_psd;
	private Button button;
	private ImageView left; 
	private TextView right, text;
	private TextView tv_forgetPsd, tv_SMSLogin;
	private MyProgressDialog dialog;
	// 自动登录数据
	private String userName, psd;
	private SharedPreferencesUtil share;
	private LoginModle loginModle;
	private LocationClient mLocationClient;
	private BroadcastReceiver receiver;
	/**
	 * Extra handed to RegisteredActivity: 0 when opened from the title bar's right button, 1 when
	 * opened from the forgot-password link.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// The LocationClient belongs to the application object, so starting and stopping it here
		// acts on that one shared instance.
		mLocationClient = ((MyApplication)getApplication()).mLocationClient;
		
		// 读取传入的登录信息
		Intent intent = getIntent();
		// Either extra may be null; initView uses them only when both are present and otherwise
		// falls back to stored credentials.
		userName = intent.getStringExtra("userName");
		psd = intent.getStringExtra("psd");
		
		// 注册广播
		IntentFilter filter = new IntentFilter();  
		//添加过滤的Action值
		filter.addAction("LoginFinish");
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("LoginFinish".equals(intent.getAction())) {
					finish();
				}
			}
		};
        // Stays registered until onDestroy, so any other screen can close this one by broadcasting
        // the LoginFinish action.
        registerReceiver(receiver, filter);		

		share = new SharedPreferencesUtil(this);
		dialog = new MyProgressDialog(LoginActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 定位
		mLocationClient.start();
		mLocationClient.requestLocation();
		initLocation();

		initTitle();
		initView();
	}

	@Override
	protected void onStop() {
		// The client is started again only in onCreate, so returning to this screen after onStop
		// does not restart location.
		mLocationClient.stop();
		super.onStop();
	}
	
	// 百度定位初始化
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor="gcj02";
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置坐标类型
		int span = 0;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}
	
	
	private void initView() {
		button = (Button) findViewById(R.id.bt_loginBt);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//验证手机号
				if (isMobile(ed_userName.getText().toString().trim())) {
					dialog.show();
					Mythread thread = new Mythread();
					thread.start();
				}else {
					Toast.makeText(LoginActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_forgetPsd = (TextView) findViewById(R.id.tv_forgetPsd);
		tv_SMSLogin = (TextView) findViewById(R.id.tv_SMSLogin);
		tv_forgetPsd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both links require a non-empty number that passes isMobile before passing the
				// trimmed number on as the userName extra.
				if ("".equals(ed_userName.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				}else if (!isMobile(ed_userName.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, "输入的电话号码格式不正确", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
					type = 1;
					intent.putExtra("type", type);
					intent.putExtra("userName", ed_userName.getText().toString().trim());
					startActivity(intent);
				}
			}
		});
		tv_SMSLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("".equals(ed_userName.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				}else if (!isMobile(ed_userName.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, "输入的电话号码格式不正确", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(LoginActivity.this, SMSLoginActivity.class);
					intent.putExtra("userName", ed_userName.getText().toString().trim());
					startActivity(intent);
				}
			}
		});

		ed_userName = (EditText) findViewById(R.id.ed_userName);
		ed_psd = (EditText) findViewById(R.id.ed_psd);
	
		// Extras take priority only when both are non-null; otherwise both fields come from
		// SharedPreferencesUtil, which Mythread's success path overwrites.
		if (userName != null && psd != null) {
			ed_userName.setText(userName);
			ed_psd.setText(psd);
		}else {
			ed_userName.setText(share.getUserName());
			ed_psd.setText(share.getPsd());	
		}
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (TextView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);

		left.setImageDrawable(getResources().getDrawable(R.drawable.back));

		// 点击事件
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
				// Type 0 opens RegisteredActivity without a userName extra, unlike the type 1 path
				// from the forgot-password link.
				type = 0;
				intent.putExtra("type", type);
				startActivity(intent);				
			}
		});
	}
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. For example, a press at t=5000 stores
			// exitTime. A second press at t=6500 is 1500 ms later, so it finishes and calls
			// System.exit(0). A second press at t=7500 would instead show the toast again and
			// reset exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 正常退出方式
				finish();
				System.exit(0);
			}
			// Consuming the key keeps the default back handling from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
     * 验证手机格式
     */
    public static boolean isMobile(String number) {
        // Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8. For
        // example, 13812345678 matches, but 16812345678 (second digit 6) and 1381234567 (10
        // digits) do not.
        return Pattern.compile("^[1][34578][0-9]{9}$").matcher(number).matches();
    }
	
	class Mythread extends Thread{
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "login");
			params.addBodyParameter("mobile", ed_userName.getText().toString());
			// Both values are read from the fields when the thread runs; the password is sent as
			// MD5.encrypt of the text as typed.
			params.addBodyParameter("userpass",MD5.encrypt(ed_psd.getText().toString()));
			// 10000 is the connection timeout in milliseconds handed to HttpUtils.
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.appserver.example/index.php?m=Api&a=index",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println("responseInfo------>!!!!!!!");
							// Message 1 makes handler dismiss the dialog and show the
							// network-connection toast.
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								System.out.println("responseInfo------>"+responseInfo.result);
								Gson gson = new Gson();
								loginModle = gson.fromJson(responseInfo.result, LoginModle.class);
								// Every branch sends message 0 so the dialog is dismissed. Only
								// return code 10000 is treated as success: it puts the returned
								// user info in Constants.userInfo, saves the credentials as typed,
								// and replaces this screen with TabTest. The two other known codes
								// have their own messages, and any other code shows the server's
								// error_msg.
								if ("10000".equals(loginModle.getReturn_code())) {
									handler.sendEmptyMessage(0);
									Constants.userInfo=loginModle.getUserInfo();
									share.putUserName(ed_userName.getText().toString());
									share.putPsd(ed_psd.getText().toString());
									Intent intent = new Intent(LoginActivity.this,
											TabTest.class);
									startActivity(intent);
									finish();
								}else if ("10101".equals(loginModle.getReturn_code())) {
									handler.sendEmptyMessage(0);
									Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
								}else if ("10102".equals(loginModle.getReturn_code())) {
									handler.sendEmptyMessage(0);
									Toast.makeText(LoginActivity.this, "账号已被禁用", Toast.LENGTH_SHORT).show();
								}else {
									handler.sendEmptyMessage(0);
									Toast.makeText(LoginActivity.this, loginModle.getError_msg(), Toast.LENGTH_SHORT).show();
								}
								
							}
						}
					});
		}
	}
	
	/**
	 * Bound to the thread that created the activity. Every message dismisses the dialog, and only
	 * what == 1 adds the network-failure toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}
}
