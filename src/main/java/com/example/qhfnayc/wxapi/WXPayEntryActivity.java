/*
 * Shows the result of a WeChat payment. onCreate and onNewIntent hand the launching intent to the
 * IWXAPI, which dispatches to onReq or onResp here. A pay-type response's errCode is posted to the
 * handler, which sets the result text and, on success, also broadcasts a finishActivity action.
 * initTitle runs after setContentView because it looks up the top bar views in that layout.
 */
package com.example.qhfnayc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.BaseActivity;
import com.example.qhfnayc.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    
	private TextView textView;
	private ImageView left;
	private ImageView right;
	private TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	// Must come after the api is created; it parses the intent and calls back this activity's
    	// onReq or onResp.
    	api.handleIntent(getIntent(), this);
        
		textView = (TextView) this.findViewById(R.id.text);
		initTitle();
	}
	
    private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("支付结果");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest intent, since a reused activity receives
		// it here rather than in onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: pay response
		if(resp.getType()==5){
			// The errCode becomes the message's what value, so the handler branches on 0, -1 and
			// -2; any other code leaves the text unchanged.
			handler.sendEmptyMessage(resp.errCode);
		}
	}
	
	/**
	 * Built in a field initializer with the no-argument constructor, so it is bound to the thread
	 * that creates the activity and handleMessage can update views there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				textView.setText("支付成功");
				Intent intent = new Intent();
	            // Only a success result sends this broadcast; failure and cancel just change the
	            // text.
	            intent.setAction("finishActivity");
	            sendBroadcast(intent);
			}else if(msg.what == -1) {
				textView.setText("支付失败");
			}else if(msg.what == -2) {
				textView.setText("取消支付");
			}
		}
	};
}
