/*
 * Asks the server to start an SMS-code login for a phone number and, when it succeeds, opens the
 * next registration step. The number arrives in the "userName" extra and fills the edit box.
 * Pressing the button shows a progress dialog and starts MyThread, which posts the number with
 * action smslogin_setup1. The response callback parses a BaseModle and reports back through
 * handler, whose only job is to dismiss the dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.modle.BaseModle;
import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SMSLoginActivity extends BaseActivity{
	
	private ImageView left, right;
	
	private TextView text;
	
	private EditText phone;
	
	private Button button;
	
	private String text_phone; 
	
	private MyProgressDialog dialog;
	
	private BaseModle modle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_login);
		// Can be null when the caller leaves out the extra, in which case the phone field is
		// simply left empty.
		text_phone = getIntent().getStringExtra("userName");
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTitle();
		initView();
	}
	
	private void initView(){
		phone = (EditText) findViewById(R.id.ed_phoneNum);
		phone.setText(text_phone);
		button = (Button) findViewById(R.id.bt_next);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
				MyThread thread = new MyThread();
				thread.start();
			}
		});
		
	}
	
    private void initTitle() {
        left = (ImageView) findViewById(R.id.img_topbar_left);
        right = (ImageView) findViewById(R.id.img_topbar_right);
        text = (TextView) findViewById(R.id.tv_topbar_center);
        text.setText("短信验证码登录");
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
    }
    
	Handler handler = new Handler() {
		// Every message, whatever its what value, only closes the dialog, so network failures (1)
		// show no toast here.
		public void handleMessage(Message msg) {
			dialog.dismiss();
		}
	};
	
	class MyThread extends Thread{
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			super.run();
			RequestParams params = new RequestParams(); 
			params.addBodyParameter("action", "smslogin_setup1"); 
			// Sends the text as typed, while the value passed on to the next screen is trimmed.
			params.addBodyParameter("mobile", phone.getText().toString());
			System.out.println("phone----->"+phone.getText().toString());
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/index.php?m=Api&a=index",
			    params,
			    new RequestCallBack<String>() { 

					@Override 
			        public void onSuccess(ResponseInfo<String> responseInfo) { 
						// A null responseInfo sends no message, so the progress dialog stays
						// visible.
						if(responseInfo!=null){
	                        System.out.println("responseInfo------>"+responseInfo.result);
	                        Gson gson = new Gson();
	                        modle = gson.fromJson(responseInfo.result,
	                                BaseModle.class);
	                        // Return code "10000" means success. The next screen gets the trimmed
	                        // mobile number and type 111, and this screen finishes so Back does
	                        // not return to it. Any other code shows the server's error_msg.
	                        if("10000".equals(modle.getReturn_code())){
	                        	handler.sendEmptyMessage(0);
	                        	Intent intent = new Intent(SMSLoginActivity.this, RegisteredNextActivity.class);
	        					intent.putExtra("mobile", phone.getText().toString().trim());
	        					intent.putExtra("type", 111);
	        					startActivity(intent);
	        					finish();
	        					
	                        }else{
	                        	handler.sendEmptyMessage(0);
	                        	Toast.makeText(SMSLoginActivity.this, modle.getError_msg(),
	        						      Toast.LENGTH_SHORT).show();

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
}
