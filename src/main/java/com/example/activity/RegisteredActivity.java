/*
 * Collects a phone number and a password typed twice, checks them when the next button is tapped,
 * and posts the number to a remote API to begin either registration or password recovery, chosen
 * by the "type" extra read in onCreate. A progress dialog is shown before the request thread
 * starts. Both request callbacks dismiss it through the shared handler, sending message 0 for any
 * server reply and 1 for a network or parse failure. On return code "10000" the activity opens
 * RegisteredNextActivity with the number and the trimmed password, then finishes itself.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends BaseActivity{
	private ImageView left;
	private ImageView right;
	private TextView text;
	private EditText userName;
	private Button button;
	private RelativeLayout rely_tx;
	private EditText ed_psd;
	private EditText ed_psd_next;
	/**
	 * 0 selects registration and 1 selects password recovery. It defaults to 4 when the extra is
	 * absent, and then the button shows the dialog but starts no request thread.
	 */
	private int type;
	private TextView tv_agreement;
	private String tx_userName;
	/**
	 * Written by whichever request callback runs last and compared against "10000", "10201" and
	 * "10204" to pick the outcome.
	 */
	private String return_code;
	private MyProgressDialog dialog;
	private String smscode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		// The dialog is built before initView so the button listener can show it. Disabling cancel
		// on outside touch keeps a stray tap from hiding it while a request is pending.
		dialog = new MyProgressDialog(
				RegisteredActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
	    // Type and the prefilled number must be read before initTitle and initView, because both
	    // branch on type and initView copies tx_userName into the phone field.
	    type = intent.getIntExtra("type", 4);
	    tx_userName = intent.getStringExtra("userName");
		initTitle();
		initView();
	}
	private void initView() {
		rely_tx = (RelativeLayout)findViewById(R.id.rely_tx);
		button = (Button)findViewById(R.id.bt_next);
		tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(RegisteredActivity.this,WebActivity.class);
				intent.putExtra("url", "http://api.app.example/Page/xieyi.html");
				intent.putExtra("title", "示例应用协议");
				startActivity(intent);
			}
		});
		// Checks run in a fixed order: phone format, then both passwords non-empty, then equal.
		// Only the first failing check shows a toast. For example, "13812345678" with "abc" and
		// "abd" passes the first two and reports the mismatch.
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isMobile(userName.getText().toString().trim())) {
					// Both fields are trimmed before the checks, so an entry of spaces counts as
					// empty and " abc" equals "abc".
					if (!"".equals(ed_psd.getText().toString().trim())&&!"".equals(ed_psd_next.getText().toString().trim())) {
						if (ed_psd.getText().toString().trim().equals(ed_psd_next.getText().toString().trim())) {
							dialog.show();
							if (type==0) {
								Mythread th = new Mythread();
								th.start();
								
							}else if (type==1) {
								ForgetThread newthread = new ForgetThread();
								newthread.start();
							}
							
						}else {
							Toast.makeText(RegisteredActivity.this, "两次密码输入不一样", Toast.LENGTH_SHORT).show();
						}
						
					}else {
						Toast.makeText(RegisteredActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
					
					
				}else {
					Toast.makeText(RegisteredActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// The field is looked up after the listeners are attached but before any click can arrive,
		// so the button listener always sees it set.
		userName = (EditText)findViewById(R.id.ed_phoneNum);
		userName.setText(tx_userName);
		ed_psd = (EditText)findViewById(R.id.ed_psd);
		ed_psd_next = (EditText)findViewById(R.id.ed_psd_next);
		// In recovery mode the agreement row is hidden and the password hints change, while the
		// button flow stays the same.
		if (type==1) {
			//隐藏同意协议那块
			rely_tx.setVisibility(View.GONE);
			ed_psd.setHint("请输入新密码");
			ed_psd_next.setHint("请再次输入新密码");
		}
	}
	private void initTitle() {
		left = (ImageView)findViewById(R.id.img_topbar_left);
		right = (ImageView)findViewById(R.id.img_topbar_right);
		text = (TextView)findViewById(R.id.tv_topbar_center);
		if (type==0) {
			text.setText("注册");
		}else if (type==1) {
			text.setText("忘记密码");
		}
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 验证手机格式
	 */
	public static boolean isMobile(String number) {
		// matches() must cover the whole string, so exactly 11 digits are needed. For example,
		// "13812345678" passes, "12812345678" fails at the second digit, and "1381234567" fails
		// for having only 10 digits.
		String num = "[1][34578][0-9]{9}";// 第1位为数字1，第二位为3、4、5、7、8中的一个，后面是9位0～9的数字
		// matches():字符串是否在给定的正则表达式匹配
		return Pattern.compile(num).matcher(number).matches();
	}
	/**
	 * 发送短信验证
	 */
	class Mythread extends Thread{
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "reg_sendsms");
			params.addBodyParameter("mobile",userName.getText().toString());
			
			// The client is given a 10000 ms timeout, and a request that exceeds it reaches
			// onFailure.
			HttpUtils http = new HttpUtils(10000);
	        
			// send is asynchronous, so run returns at once and the outcome arrives later in the
			// callback.
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.app.example/index.php?m=Api&a=index",
					params,
					new RequestCallBack<String>() {
	 
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	
	                    	try {
	                    		
	                    		if (responseInfo!=null) {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									return_code = jsonObject.optString("return_code");
									smscode = jsonObject.optString("smscode");
									System.out.println("return_code----------->"+return_code);
									// Every branch sends message 0 so the dialog is dismissed, but
									// only "10000" moves on to the verification screen.
									if ("10000".equals(return_code)) {
										handler.sendEmptyMessage(0);
										//验证短信页面
										Intent intent = new Intent(RegisteredActivity.this,RegisteredNextActivity.class);
										intent.putExtra("mobile", userName.getText().toString());
										intent.putExtra("psd", ed_psd.getText().toString().trim());
										startActivity(intent);
										finish();
									}else if ("10201".equals(return_code)) {
										handler.sendEmptyMessage(0);
										Toast.makeText(RegisteredActivity.this, "手机号码已被注册", Toast.LENGTH_SHORT).show();
									}else if ("10204".equals(return_code)) {
										handler.sendEmptyMessage(0);
										Toast.makeText(RegisteredActivity.this, "手机号码错误", Toast.LENGTH_SHORT).show();
									}else {
										handler.sendEmptyMessage(0);
										// Unknown codes show the server's error_msg, which
										// optString turns into an empty string when the key is
										// missing.
										Toast.makeText(RegisteredActivity.this, jsonObject.optString("error_msg"), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that is not valid JSON takes the same path as a network
								// failure: the dialog is dismissed and the connection toast is
								// shown.
								handler.sendEmptyMessage(1);
							}
	                    	
	                    }
	 
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                       
	                    	// Transport errors and timeouts send 1, which adds the network toast
	                    	// to the dismissal.
	                    	handler.sendEmptyMessage(1);
	                    }
	                });
		}
	}
	/**
	 * 找回密码
	 */
	class ForgetThread extends Thread{
		@Override
		public void run() {
			super.run();
			RequestParams params = new RequestParams();
			// Uses the same endpoint and mobile parameter as registration, and only the action
			// value differs.
			params.addBodyParameter("action", "forgetpwd_setup1");
			params.addBodyParameter("mobile",userName.getText().toString());
			System.out.println("phone----->"+userName.getText().toString());
			HttpUtils http = new HttpUtils(10000);
	        
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.app.example/index.php?m=Api&a=index",
					params,
					new RequestCallBack<String>() {
	 
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	
	                    	try {
	                    		
	                    		if (responseInfo!=null) {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									return_code = jsonObject.optString("return_code");
									if ("10000".equals(return_code)) {
										handler.sendEmptyMessage(0);
										//验证短信页面
										Intent intent = new Intent(RegisteredActivity.this,RegisteredNextActivity.class);
										intent.putExtra("mobile", userName.getText().toString());
										intent.putExtra("psd", ed_psd.getText().toString().trim());
										// This extra of 222 is the only difference from the
										// registration success path, and it lets the next screen
										// tell the two flows apart.
										intent.putExtra("type", 222);
										startActivity(intent);
										finish();
									}else if ("10201".equals(return_code)) {
										handler.sendEmptyMessage(0);
										Toast.makeText(RegisteredActivity.this, "手机号码已被注册", Toast.LENGTH_SHORT).show();
									}else if ("10204".equals(return_code)) {
										handler.sendEmptyMessage(0);
										Toast.makeText(RegisteredActivity.this, "手机号码错误", Toast.LENGTH_SHORT).show();
									}else {
										handler.sendEmptyMessage(0);
										Toast.makeText(RegisteredActivity.this, jsonObject.optString("error_msg"), Toast.LENGTH_SHORT).show();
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
	 * The handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there. Any message dismisses the dialog, and what equal to 1 also shows
	 * the network toast.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what==1) {
				Toast.makeText(RegisteredActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
