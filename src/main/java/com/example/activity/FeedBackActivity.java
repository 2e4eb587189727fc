/*
 * Collects feedback text and a contact string and submits both with the logged-in user's id,
 * closing the screen once the server accepts them. The progress dialog is built in onCreate but
 * shown only when a submission has both fields filled, and each callback dismisses it.
 */
package com.example.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.http.HttpGetInfo;
import com.example.inforter.HttpCallBack;
import com.example.modle.FeedBackModle;
import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
import com.evnerio.common.Constants;

public class FeedBackActivity extends BaseActivity {
	private ImageView left, right;
	private TextView text;
	private Button button;
	private EditText content, phone;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		dialog = new MyProgressDialog(FeedBackActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTitle();
		initView();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.ed_feedbact_test);
		phone = (EditText) findViewById(R.id.ed_contact);
		button = (Button) findViewById(R.id.bt_submit);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; text made only of spaces still passes, since
				// nothing is trimmed.
				if (!"".equals(content.getText().toString())
						&& !"".equals(phone.getText().toString())) {
					// Shown for each submission and dismissed in the success callback before the
					// activity finishes, or in the failure callback.
					dialog.show();
					HttpGetInfo httpGetInfo = new HttpGetInfo();
					httpGetInfo.GetFeedBackModle(FeedBackActivity.this,
							Constants.userInfo.getUserid(), content.getText()
									.toString(), phone.getText().toString(),
							new HttpCallBack() {

								@Override
								public void success(Object modle) {
									// On success the dialog closes, a confirmation toast is shown,
									// and the screen closes, returning to the previous one. A
									// refusal or an empty reply shows a message and keeps the screen.
									dialog.dismiss();
									FeedBackModle reply = (FeedBackModle) modle;
									// Only a return code of "10000" counts as accepted; a null
									// reply shows a network hint, and any other code shows the
									// server's error message.
									if (reply == null || !"10000".equals(reply.getReturn_code())) {
										Toast.makeText(FeedBackActivity.this, reply == null ? "请检查你的网络连接" : reply.getError_msg(),
												Toast.LENGTH_SHORT).show();
										return;
									}
									Toast.makeText(FeedBackActivity.this,
											"反馈成功", Toast.LENGTH_SHORT).show();
									FeedBackActivity.this.finish();

								}

								@Override
								public void failure() {
									dialog.dismiss();
								}
							});
				} else {
					// With either field empty only this hint is shown and no request is sent.
					Toast.makeText(FeedBackActivity.this, "请填写内容和联系方式",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("意见反馈");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back image finishes the activity directly, without submitting or keeping
				// what was typed.
				FeedBackActivity.this.finish();

			}
		});

	}
}
