/*
 * Edits one account field chosen by the int extra "type": 0 for the user name, 1 for the bound
 * mobile number and 2 for the password. initTitle and initView read type to set the title, hints
 * and input types, and to decide which of the three fields and two divider lines are shown. The
 * button checks the visible fields and starts one request thread. Each thread posts form
 * parameters, an action name and the user id from Constants.userInfo to the same API address, then
 * messages handler, which dismisses the dialog and on 0 also finishes. A name or password change
 * replaces Constants.userInfo with the response's user info, and a phone change moves on to
 * RegisteredNextActivity.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.example.view.widget.MyProgressDialog;
import com.evnerio.common.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoChangeActivity extends BaseActivity {
	
	private TextView right;
	private TextView text;
	private ImageView left;
	
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private TextView line1;
	private TextView line2;
	private Button button;
	private MyProgressDialog dialog;
	
	/**
	 * With the default 222, or any value other than 0, 1 and 2, no title is set, the fields keep
	 * their layout state and the button starts nothing.
	 */
	private int type;
	/**
	 * Filled only for type 0; the request reads the text field, not this value.
	 */
	private String userName;
	private String phone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must be read before initTitle and initView, which both branch on it.
		type = getIntent().getIntExtra("type", 222);
		
		
		initTitle();
		initView();
	}

	private void initView() {
		editText1 = (EditText) findViewById(R.id.ed_onew);
		editText2 = (EditText) findViewById(R.id.ed_two);
		editText3 = (EditText) findViewById(R.id.ed_three);
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		// Type 0 shows only the first field, filled with the current user name, and hides both
		// dividers.
		if(type == 0){
			editText1.setHint("用户名");
			userName = Constants.userInfo.getUsername();
			editText1.setText(userName);
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
			editText2.setVisibility(View.GONE);
			editText3.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}else if(type == 1){
			editText1.setHint("旧手机号");
			editText1.setText(Constants.userInfo.getMobile());
			editText2.setHint("新手机号");
			editText3.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			
			editText1.setInputType(InputType.TYPE_CLASS_PHONE);
			editText2.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if(type == 2){
			editText1.setHint("旧密码");
			editText2.setHint("新密码");
			editText3.setHint("再次输入新密码");
			
			editText1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		button = (Button) findViewById(R.id.bt_loginBt);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(type == 0){
					// Only a non-blank trimmed name starts a request; the dialog shown here is
					// closed by handler.
					if(!"".equals(editText1.getText().toString().trim()) && editText1 != null){
						dialog.show();
						UserNameThread thread = new UserNameThread();
						thread.start();
					}else{
						Toast.makeText(UserInfoChangeActivity.this, "请填写用户名", Toast.LENGTH_SHORT).show();
					}
				}else if(type == 1){
					if(!"".equals(editText1.getText().toString().trim()) 
							&& !"".equals(editText2.getText().toString().trim())){
						// Both numbers must pass isMobile after trimming, and this is checked only
						// once both are non-blank.
						if(isMobile(editText1.getText().toString().trim()) 
								&& isMobile(editText2.getText().toString().trim())){
							dialog.show();
							ChangePhoneThread thread = new ChangePhoneThread();
							thread.start();
						}else{
							Toast.makeText(UserInfoChangeActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(UserInfoChangeActivity.this, "信息填写不全", Toast.LENGTH_SHORT).show();
					}
				}else if(type == 2){
					if(!"".equals(editText1.getText().toString().trim()) 
							&& !"".equals(editText2.getText().toString().trim())
							&& !"".equals(editText3.getText().toString().trim())){
						// The two new-password entries are compared after trimming; the old
						// password is not checked here and goes to the server.
						if(editText2.getText().toString().trim().equals(editText3.getText().toString().trim())){
							dialog.show();
							PsdThread thread = new PsdThread();
							thread.start();
						}else{
							Toast.makeText(UserInfoChangeActivity.this, "新密码输入不一致", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(UserInfoChangeActivity.this, "信息填写不全", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}



	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (TextView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		
		right.setVisibility(View.GONE);
		if(type == 0){
			text.setText("修改用户名");
		}else if(type == 1){
			text.setText("修改绑定手机号");
		}else if(type == 2){
			text.setText("修改密码");
		}
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	/**
	 * Every message dismisses the dialog; only what 0 closes the activity, so on 1 the user stays
	 * to correct the input.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if(msg.what ==0){
				
				finish();
			}
			
		}
	};
	
	//修改手机号
	class ChangePhoneThread extends Thread{
		@Override
		public void run() {
			super.run();
			// The values are read from the text fields when the thread runs, trimmed, with the new
			// number as newMobile and the old one as oldMobile.
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "modmobile_setup1");
			params.addBodyParameter("userId", Constants.userInfo.getUserid());
			params.addBodyParameter("newMobile",editText2.getText().toString().trim());
			params.addBodyParameter("oldMobile",editText1.getText().toString().trim());
			
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.service.example/index.php?m=Api&a=index",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(responseInfo != null){
								try {
									BaseModle modle = new BaseModle();
									Gson g = new Gson();
									modle = g.fromJson(responseInfo.result,
											BaseModle.class);
									System.out.println(responseInfo.result);
									// On "10000" this screen is finished and
									// RegisteredNextActivity is started with type 333 and the new
									// number; any other code sends 1 and shows the server's error
									// message.
									if ("10000".equals(modle
											.getReturn_code())) {
										handler.sendEmptyMessage(0);
										Intent intent = new Intent(UserInfoChangeActivity.this, RegisteredNextActivity.class);
										intent.putExtra("type", 333);
										intent.putExtra("mobile", editText2.getText().toString().trim());
										startActivity(intent);
										finish();
									}else{
										handler.sendEmptyMessage(1);
										Toast.makeText(UserInfoChangeActivity.this, modle.getError_msg(), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// A body Gson cannot map, or one that yields null, ends here:
									// only message 1 is sent, so the dialog closes with no toast.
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
/**
 * 修改密码请求
 */
	class PsdThread extends Thread{
		@Override
		public void run() {
			super.run();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "modify_password");
			params.addBodyParameter("userId", Constants.userInfo.getUserid());
			// Both passwords are trimmed and passed through MD5.encrypt, so the server receives
			// the result of that call rather than the typed text.
			params.addBodyParameter("newPassword",MD5.encrypt(editText2.getText().toString().trim()));
			params.addBodyParameter("oldPassword",MD5.encrypt(editText1.getText().toString().trim()));
			
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.service.example/index.php?m=Api&a=index",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(responseInfo != null){
								try {
									ZCModle modle = new ZCModle();
									Gson g = new Gson();
									modle = g.fromJson(responseInfo.result,
											ZCModle.class);
									System.out.println(responseInfo.result);
									if ("10000".equals(modle
											.getReturn_code())) {
										handler.sendEmptyMessage(0);
										// The stored user info is replaced with the one in the
										// response, and initView reads it the next time this
										// screen opens.
										Constants.userInfo = modle.getUserinfo();
										Toast.makeText(UserInfoChangeActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
									}else{
										handler.sendEmptyMessage(1);
										Toast.makeText(UserInfoChangeActivity.this, modle.getError_msg(), Toast.LENGTH_SHORT).show();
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
/**
 * 修改用户名请求
 */
	class UserNameThread extends Thread{
		@Override
		public void run() {
			super.run();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "modify_username");
			params.addBodyParameter("userId", Constants.userInfo.getUserid());
			// The trimmed text of the first field is sent; the userName field filled in initView
			// is not used.
			params.addBodyParameter("userName",editText1.getText().toString().trim());
			
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.service.example/index.php?m=Api&a=index",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(responseInfo != null){
								try {
									ZCModle modle = new ZCModle();
									Gson g = new Gson();
									modle = g.fromJson(responseInfo.result,
											ZCModle.class);
									System.out.println(responseInfo.result);
									if ("10000".equals(modle
											.getReturn_code())) {
										handler.sendEmptyMessage(0);
										// As in PsdThread, a matching return code replaces
										// Constants.userInfo before the toast.
										Constants.userInfo = modle.getUserinfo();
										Toast.makeText(UserInfoChangeActivity.this, "用户名修改成功", Toast.LENGTH_SHORT).show();
									}else{
										handler.sendEmptyMessage(1);
										Toast.makeText(UserInfoChangeActivity.this, modle.getError_msg(), Toast.LENGTH_SHORT).show();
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
	
	/**
	 * 判断是否符合手机格式
	 */
	public static boolean isMobile(String str) {   
	    Pattern p = null;  
	    Matcher m = null;  
	    boolean b = false;   
	    // Accepts exactly eleven digits that start with 1 and have 3, 4, 5, 7 or 8 second: an
	    // 11-digit string with 6 second fails, and so does any 10-digit string. The pattern is
	    // compiled again on each call.
	    p = Pattern.compile("^[1][34578][0-9]{9}$"); // 验证手机号  
	    m = p.matcher(str);  
	    b = m.matches();   
	    return b;  
	}
	
}
