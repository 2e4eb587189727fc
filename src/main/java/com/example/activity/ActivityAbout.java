/*
 * Shows the about screen: a title bar whose left image closes the activity and whose right image
 * is hidden, and a text line made of a fixed label plus the installed package's version name.
 * onCreate sets the layout, then fills the title bar, then the version text.
 */
package com.example.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qhfnayc.R;

public class ActivityAbout extends BaseActivity {

	private ImageView left, right;
	private TextView text, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle();
		initView();
	}

	private void initView() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("爱易餐"+"  当前版本版本V"+getVersion());
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.img_topbar_left);
		right = (ImageView) findViewById(R.id.img_topbar_right);
		text = (TextView) findViewById(R.id.tv_topbar_center);
		text.setText("关于我们");
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		right.setVisibility(View.GONE);
	}

    /**
     * Asks PackageManager for this app's own package info with no flags and returns its
     * versionName; any exception is printed and the empty string is kept, so the label then ends
     * in "V" with nothing after it.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
