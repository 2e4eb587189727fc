/*
 * Builds the personal screen: a title bar with both side icons hidden, the current user's name and
 * mobile, and rows that each open another screen. setRow wires a row id to a target activity and
 * an optional integer "type" extra; the three UserInfoChangeActivity rows pass 0, 1 and 2 so that
 * one screen can serve all three.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qhfnayc.R;
import com.evnerio.common.Constants;

public class MineActivity extends BaseActivity {
	private ImageView left, right;
	private TextView text;
	private TextView tv_username, tv_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initTitle();
		initView();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("我的");
		left.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
	}

	private void initView() {
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		setRow(R.id.tv_my_order, MyOrderActivity.class, -1);
		setRow(R.id.tv_collection, CollectionActivity.class, -1);
		setRow(R.id.tv_change_name, UserInfoChangeActivity.class, 0);
		setRow(R.id.tv_change_mobile, UserInfoChangeActivity.class, 1);
		setRow(R.id.tv_change_password, UserInfoChangeActivity.class, 2);
		setRow(R.id.tv_feedback, FeedBackActivity.class, -1);
		setRow(R.id.tv_about, ActivityAbout.class, -1);
	}

	/**
	 * type -1 starts the screen without a type extra
	 */
	private void setRow(int id, final Class<?> cls, final int type) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineActivity.this, cls);
				if (type >= 0) {
					intent.putExtra("type", type);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// Filling the user fields on every resume, not once in onCreate, makes changes from
		// screens opened here appear on return. Constants.userInfo must already be set, since a
		// null user makes the next line throw NullPointerException.
		super.onResume();
		// UserInfoChangeActivity replaces Constants.userInfo after a change.
		tv_username.setText(Constants.userInfo.getUsername());
		tv_mobile.setText(Constants.userInfo.getMobile());
	}
}
