/*
 * Drives the second step of a phone-verification flow. It reads a mobile number, a password and an
 * integer type from the launching Intent, runs a 60-second resend countdown, and submits the SMS
 * code the user types. The type selects a pair of request threads: one for the resend button and
 * one for the confirm button. Each pair posts to the same API URL with its own action value. Every
 * request runs on a new Thread, parses the JSON reply into shared fields and reports through the
 * Handler, which hides the progress dialog; success paths open the next screen or close this one.
 */
package com.example.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.modle.BaseModle;
import com.example.modle.ZCModle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredNextActivity extends BaseActivity{
	
	private EditText ed_code;
	private Button bt_again;
	/**
	 * Phone number from the "mobile" extra. It is sent in every request and shown in the "sent to"
	 * text.
	 */
	private String mobile;
	/**
	 * Password from the "psd" extra. It is hashed with MD5.encrypt before the registration and
	 * reset requests, and passed unhashed as the "psd" extra to LoginActivity.
	 */
	private String psd;
	/**
	 * Flow selector from the "type" extra, defaulting to 0. The values 111, 222 and 333 each pick
	 * their own title, button label and threads; any other value, including a missing extra, takes
	 * the registration path.
	 */
	private int type;

	/**
	 * One countdown shared by onCreate and the resend button; onDestroy cancels it.
	 */
	private TimeCount time;
	private TextView phone;
	private MyProgressDialog dialog;
	private SharedPreferencesUtil share;
	/**
	 * Built during field initialisation, so it is bound to the main thread that constructs the
	 * activity. Request callbacks send it what 0 when done or what 1 on a network or parse
	 * failure. Every message dismisses the dialog; only 1 adds the check-network toast.
	 */
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			if(msg.what==1)
			{
				Toast.makeText(RegisteredNextActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
			}
		};
	};
	private Button button;
	/**
	 * Extras must be read before initTitle and initView, because both branch on type and initView
	 * shows mobile. The countdown starts at once, so resend stays disabled for the first minute
	 * after the screen opens.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_next);
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		share = new SharedPreferencesUtil(RegisteredNextActivity.this);

		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		psd = intent.getStringExtra("psd");
		type=intent.getIntExtra("type", 0);
		initTitle();
		initView();
		// Runs 60000 ms in total with a 1000 ms interval, so onTick fires about once a second for
		// one minute.
		time = new TimeCount(60000, 1000);
		time.start();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		button =(Button) findViewById(R.id.bt_sure);
		// Button label by type: 111 gets "登录", 222 and 333 get "完成", and every other value gets
		// "完成注册".
		if(type==111)
			{
				button.setText("登录");
			}
		else if(type==222)
		{
			button.setText("完成");
		}
		else if(type==333)
		{
			button.setText("完成");
		}
		else
		{
			button.setText("完成注册");
		}
		bt_again = (Button) findViewById(R.id.bt_again);
		ed_code = (EditText) findViewById(R.id.ed_code);
		phone=(TextView) findViewById(R.id.textview);
		phone.setText("验证码已发送至手机"+mobile);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a code made only of spaces counts as empty. It
				// shows the enter-code toast and sends no request.
				if( "".equals(ed_code.getText().toString().trim())||ed_code==null)
				{
					Toast.makeText(RegisteredNextActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				
				}else
				{
					// The dialog is shown only on this confirm path. The chosen thread's callback
					// later sends a Handler message, and that message dismisses it.
					dialog.show();
					
				if(type==111)
				{
					SMSLoginThread thread =new SMSLoginThread();
					thread.start();
					
				}else if(type==222)
				{
					ForgetLoginThread thread =new ForgetLoginThread();
					thread.start();
					
				}else if(type==333)
				{
					BindPhoneThread thread=new BindPhoneThread();
					thread.start();
				}
				else
				{
					Mythread thread =new Mythread();
					thread.start();
				}
					
				}

			}
		});
		bt_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					   // Picks the resend request with the same type mapping the confirm button
					   // uses: 111 and 222 each have their own send action, 333 starts the
					   // change-phone request, and anything else requests a registration code.
					   if(type==111)
	                   {
	                      SMSgetCode thread =new SMSgetCode();
				             thread.start();
						  
	   	                   }else if(type==222)
						{
							ForgetThread thread = new ForgetThread();
							thread.start();
						}else if(type==333)
							{
								ChangePhoneThread thread =new ChangePhoneThread();
								thread.start();
							}
						else
						 {
							GetZCthread thread =new GetZCthread();
						     thread.start();
						  }
					// Restarts the 60-second countdown as soon as the thread starts, without
					// waiting for the reply. The button is disabled again even if that request
					// later fails.
					time.start();
			}
		});
	}

	private ImageView left, right;
	private TextView text;
	/**
	 * Last return_code parsed by GetZCthread or ForgetThread. Only their callbacks write it.
	 */
	private String return_code;

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);

		
		// Title text uses the same type mapping as the button label.
		if(type == 111)
		{
			text.setText("短信验证码登录");
		}else if(type == 222)
		{
			text.setText("忘记密码");
		}else if(type == 333)
		{
			text.setText("手机号码绑定");
		}
		else
		{
			text.setText("注册");
		}
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	/**
	 * 计时类
	 */
	class TimeCount extends CountDownTimer {
       public TimeCount(long millisInFuture, long countDownInterval) {
                        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
           }

      @Override
          public void onFinish() {// 计时完毕时触发
              // Runs once the minute is up: it re-enables the button and restores the orange
              // colour that onTick replaced.
              bt_again.setText("重新发送");
              bt_again.setBackgroundColor(Color.parseColor("#F57B23"));
              bt_again.setClickable(true);
           }

      @Override
          public void onTick(long millisUntilFinished) {// 计时过程显示
              // Each tick disables and greys the button again. This keeps it locked even when
              // start() is called while a countdown is already running.
              bt_again.setClickable(false);
				bt_again.setBackgroundColor(Color.parseColor("#cccccc"));
          // Integer division truncates the remaining time. With 45300 ms left the label reads
          // "45S后重发".
          bt_again.setText(millisUntilFinished / 1000 + "S后重发");
          }
    }
	/**
	 * 重新获取验证码的线程
	 */
	class GetZCthread extends Thread
	{
		 @Override
		 public void run() {
			 // Requests a registration code with action "reg_sendsms" and only the mobile number.
			 // The 10000 passed to HttpUtils is its timeout in milliseconds.
			 RequestParams params =new RequestParams();
		 	 params.addBodyParameter("action", "reg_sendsms");
		     params.addBodyParameter("mobile", mobile);
		     HttpUtils http =new HttpUtils(10000);
		     http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if(responseInfo!=null)
						{
							JSONObject jsonObject = new JSONObject(responseInfo.result);	
							return_code = jsonObject.optString("return_code");
							System.out.println("return_code----------->"+return_code);
							// Only codes 10000, 10201 and 10204 send a message, and the last two
							// also show a toast. Any other code shows nothing. A body that is not
							// valid JSON ends in message 1.
							if("10000".equals(return_code))
							{
								handler.sendEmptyMessage(0);
							}else if("10201".equals(return_code))
							{
								handler.sendEmptyMessage(0);
								Toast.makeText(RegisteredNextActivity.this, "手机号码已被注册",Toast.LENGTH_SHORT).show();
							}else if("10204".equals(return_code))
							{
								handler.sendEmptyMessage(0);
								Toast.makeText(RegisteredNextActivity.this, "手机号码错误",Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1);
				}
		    });
	}
	}    
	/**
	 * 注册线程
	 */
	class Mythread extends Thread
	{
		@Override
		public void run() {
			// Submits registration with action "reg_checksms": the mobile, the MD5 of psd, and the
			// trimmed code read from ed_code at the time the thread runs.
			RequestParams params =new RequestParams();
			params.addBodyParameter("action", "reg_checksms");
			params.addBodyParameter("mobile", mobile);
			//加密
			params.addBodyParameter("password", MD5.encrypt(psd));
			params.addBodyParameter("smscode",ed_code.getText().toString().trim());
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						System.out.println(responseInfo.result);
						Gson gson =new Gson();
						// Parses into the shared zcModle field. Any exception thrown while parsing
						// or reading the result is caught below and turned into message 1.
						zcModle = gson.fromJson(responseInfo.result, ZCModle.class);
						// On 10000 it opens LoginActivity with the mobile as "userName" and the
						// unhashed psd. It then broadcasts the "LoginFinish" action for any
						// receiver registered for it, and finishes. Codes 10205, 10206 and 10207
						// each show a fixed toast; anything else shows the server's error_msg.
						if("10000".equals(zcModle.getReturn_code()))
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							Intent intent =new Intent(RegisteredNextActivity.this,LoginActivity.class);
							intent.putExtra("userName", mobile);
							intent.putExtra("psd", psd);
							startActivity(intent);
							Intent loginFinishIntent =new Intent();
							loginFinishIntent.setAction("LoginFinish");
							sendBroadcast(loginFinishIntent);
							finish();
						}else if("10205".equals(zcModle.getReturn_code()))
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, "手机号已被注册", Toast.LENGTH_SHORT).show();
						}else if("10206".equals(zcModle.getReturn_code()))
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						}else if("10207".equals(zcModle.getReturn_code()))
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
						}else
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, zcModle.getError_msg(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1);
				}
			});
		}
	}
	/**
	 * Written by the Mythread, SMSLoginThread and ForgetLoginThread callbacks; modle below is
	 * written only by SMSgetCode.
	 */
	private ZCModle zcModle;
	private BaseModle modle;
	class SMSgetCode extends Thread
	{
		@Override
		public void run() {
			super.run();
			RequestParams params =new RequestParams();
			// Requests an SMS login code with action "smslogin_setup1" and the mobile number.
			params.addBodyParameter("action", "smslogin_setup1");
			params.addBodyParameter("mobile", mobile);
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

			
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo!=null)
					{
						try {
							System.out.println("responseInfo------>"+responseInfo.result);
							Gson gson =new Gson();
							modle = gson.fromJson(responseInfo.result, BaseModle.class);
							// Both branches send message 0, so the return code does not change the
							// outcome. The server's error_msg is toasted in every case, including
							// success.
							if("10000".equals(modle.getReturn_code()))
							{
								handler.sendEmptyMessage(0);
							}else
							{
								handler.sendEmptyMessage(0);
							}
							Toast.makeText(RegisteredNextActivity.this, modle.getError_msg(), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							handler.sendEmptyMessage(1);
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("responseInfo------>!!!!!!!");
					handler.sendEmptyMessage(1);
				}
		    });
		}
		
	}
	/**
	 *  手机快捷登录
	 */
	class SMSLoginThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			RequestParams params =new RequestParams();
			// Submits the SMS login with action "smslogin_setup2", the mobile and the trimmed
			// code.
			params.addBodyParameter("action", "smslogin_setup2");
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("smscode", ed_code.getText().toString().trim());
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						System.out.println(responseInfo.result);
						Gson gson =new Gson();
						zcModle = gson.fromJson(responseInfo.result, ZCModle.class);
						if("10000".equals(zcModle.getReturn_code()))
						{
							handler.sendEmptyMessage(0);
							Intent intent =new Intent(RegisteredNextActivity.this,TabTest.class);
							// Stores the returned user info in the global Constants.userInfo
							// before TabTest starts. The following screen then finds it already
							// set.
							Constants.userInfo=zcModle.getUserinfo();
							startActivity(intent);
							Intent loginFinishIntent =new Intent();
							loginFinishIntent.setAction("LoginFinish");
							sendBroadcast(loginFinishIntent);
							finish();
						}else
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, zcModle.getError_msg(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1);
				}
		    });
		}
	}
	/*
	 * 忘记密码点击重新发送验证码
	 */
	class ForgetThread extends Thread {
		@Override
		public void run() {
		    super.run();
			RequestParams params =new RequestParams();
			// Resends the password-reset code with action "forgetpwd_setup1". A return code other
			// than 10000 shows the error_msg taken straight from the JSON.
			params.addBodyParameter("action", "forgetpwd_setup1");
			params.addBodyParameter("mobile", mobile);
			System.out.println("phone----->"+mobile);
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if(responseInfo!=null)
						{
							JSONObject jsonObject = new JSONObject(responseInfo.result);	
							return_code = jsonObject.optString("return_code");
							if("10000".equals(return_code))
							{
								handler.sendEmptyMessage(0);
							}else
							{
								handler.sendEmptyMessage(0);
								Toast.makeText(RegisteredNextActivity.this, jsonObject.optString("error_msg"),Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1);
				}
		    });
			
			
		}
	}
	
	/*
	 * 忘记密码
	 */
	class ForgetLoginThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			RequestParams params =new RequestParams();
			// Completes the reset with action "forgetpwd_setup2": mobile, trimmed code and the MD5
			// of psd as newPassword. Success leads to LoginActivity with psd, now the new
			// password, prefilled.
			params.addBodyParameter("action", "forgetpwd_setup2");
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("smscode", ed_code.getText().toString().trim());
			params.addBodyParameter("newPassword", MD5.encrypt(psd));
			System.out.println("phone----->"+mobile);
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo!=null)
					{
					try {
						Gson gson =new Gson();
						zcModle = gson.fromJson(responseInfo.result, ZCModle.class);
						if("10000".equals(zcModle.getReturn_code()))
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							Intent intent =new Intent(RegisteredNextActivity.this,LoginActivity.class);
							intent.putExtra("userName", mobile);
							intent.putExtra("psd", psd);
							startActivity(intent);
							Intent loginFinishIntent =new Intent();
							loginFinishIntent.setAction("LoginFinish");
							sendBroadcast(loginFinishIntent);
							finish();
						}else
						{
							handler.sendEmptyMessage(0);
							Toast.makeText(RegisteredNextActivity.this, zcModle.getError_msg(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
					
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1);
				}
			});

		}
	}
	class ChangePhoneThread extends Thread
	{
		public void run() {
			super.run();
			RequestParams params =new RequestParams();
			params.addBodyParameter("action", "modmobile_setup1");
			// Needs Constants.userInfo to be set before a type 333 screen resends. It sends the
			// user id, mobile as the new number, and the number stored in userInfo as the old one.
			params.addBodyParameter("userId",Constants.userInfo.getUserid());
			params.addBodyParameter("newMobile", mobile);
			params.addBodyParameter("oldMobile", Constants.userInfo.getMobile());
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo!=null)
					{
						try {
							BaseModle modle = new BaseModle();
							Gson gson =new Gson();
							modle = gson.fromJson(responseInfo.result, BaseModle.class);
							System.out.println(responseInfo.result);
							// Success only dismisses the dialog. A failure also toasts the
							// server's error_msg.
							if("10000".equals(modle.getReturn_code()))
							{
								handler.sendEmptyMessage(0);
							}else 
							{
								handler.sendEmptyMessage(0);
								Toast.makeText(RegisteredNextActivity.this, modle.getError_msg(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(1);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(1);
				}
		    });
		}
	}
	class BindPhoneThread extends Thread
	{
		public void run() {
			super.run();
			RequestParams params =new RequestParams();
			// Confirms the new number with action "modmobile_setup2": mobile, the user id from
			// Constants.userInfo, and the trimmed code.
			params.addBodyParameter("action", "modmobile_setup2");
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("userId", Constants.userInfo.getUserid());
			params.addBodyParameter("smscode", ed_code.getText().toString().trim());
			HttpUtils http =new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-app.example/index.php?m=Api&a=index", params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo!=null)
					{
						try {
							ZCModle modle = new ZCModle();
							Gson gson =new Gson();
							modle = gson.fromJson(responseInfo.result, ZCModle.class);
							System.out.println(responseInfo.result);
							if("10000".equals(modle.getReturn_code()))
							{
								handler.sendEmptyMessage(0);
								// On success it replaces the global user info with the returned
								// copy and saves mobile as the stored user name via
								// share.putUserName. It then just finishes, starting no screen and
								// sending no broadcast.
								Constants.userInfo = modle.getUserinfo();
								Toast.makeText(RegisteredNextActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
								share.putUserName(mobile);
								finish();
							}else 
							{
								handler.sendEmptyMessage(0);
								Toast.makeText(RegisteredNextActivity.this, modle.getError_msg(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(1);
						}
					}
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
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer touch bt_again once the activity is
		// destroyed.
		time.cancel();
	}
}
