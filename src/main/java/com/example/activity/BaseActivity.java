/*
 * Requests a title-less window in onCreate; subclasses call super.onCreate before setContentView,
 * which this request must precede.
 */
package com.example.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//程序运行跳过title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
