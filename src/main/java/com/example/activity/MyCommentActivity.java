/*
 * Lets the user post a short text together with the current location: the send button rejects
 * blank input with a toast, otherwise shows a progress dialog and POSTs the trimmed text, the user
 * id and the coordinates from Constants through xUtils HttpUtils. The reply is parsed with Gson
 * into BaseModle; on success the screen broadcasts "tc_new" so registered receivers learn of the
 * new post, then finishes. Both callbacks dismiss the dialog first.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.modle.BaseModle;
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

public class MyCommentActivity extends BaseActivity {
	private ImageView left, right;
	private TextView text;
	private EditText content;
	private Button button;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		dialog = new MyProgressDialog(MyCommentActivity.this);
		// Touches outside the dialog do not close it while the request runs.
		dialog.setCanceledOnTouchOutside(false);
		// A window feature must be requested before the dialog is first shown, which is why this
		// runs here in onCreate.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTitle();
		initView();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("我要吐槽");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		content = (EditText) findViewById(R.id.ed_comment);
		button = (Button) findViewById(R.id.bt_send);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means input of only spaces counts as empty and is never sent.
				if ("".equals(content.getText().toString().trim())) {
					Toast.makeText(MyCommentActivity.this, "请输入吐槽内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				send(content.getText().toString().trim());
			}
		});
	}

	private void send(String comment) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "pubspitslot");
		params.addBodyParameter("user_id", Constants.userInfo.getUserid());
		params.addBodyParameter("content", comment);
		// The coordinates are sent as strings built from doubles, so before any location fix they
		// go out as "0.0".
		params.addBodyParameter("map_lng", Constants.longitude + "");
		params.addBodyParameter("map_lat", Constants.latitude + "");
		// The constructor argument is the connection timeout in milliseconds, here 10 seconds.
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						BaseModle modle = new Gson().fromJson(responseInfo.result, BaseModle.class);
						// Only a return_code of "10000" leads to the success path; a null parse
						// result, as from an empty body, or any other code shows the failure toast
						// and keeps the screen open for another try.
						if (modle != null && "10000".equals(modle.getReturn_code())) {
							Toast.makeText(MyCommentActivity.this, "发表成功",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("tc_new");
							sendBroadcast(intent);
							finish();
						} else {
							Toast.makeText(MyCommentActivity.this, "发表失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MyCommentActivity.this, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
