/*
 * Shows the dialog_progress layout in a plain Dialog whose window background is replaced with a
 * transparent drawable, so only the layout's own drawing appears over the screen behind it.
 */
package com.example.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.example.qhfnayc.R;

/**
 * 加载中对话框；调用者在show之前调用requestWindowFeature，所以内容在onCreate里设置
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
