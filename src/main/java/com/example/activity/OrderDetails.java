/*
 * Shows a single dish passed in the launching intent under the extra "dishesInfo": its title,
 * image, price, monthly sales and description. onCreate reads the extra before calling initTitle
 * and initView, because both of them read dishesInfo.
 */
package com.example.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.modle.DishesInfo;
import com.example.qhfnayc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetails extends BaseActivity{
	private ImageView left,right,order_img;
	private TextView text,name,price,total,tv_xq,month_num;
	private DishesInfo dishesInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		dishesInfo=(DishesInfo)getIntent().getSerializableExtra("dishesInfo");
		initTitle();
		initView();
	}
	private void initView() {
		name=(TextView)findViewById(R.id.name);
		price=(TextView)findViewById(R.id.price);
		month_num=(TextView)findViewById(R.id.month_num);
		total=(TextView)findViewById(R.id.total);
		tv_xq=(TextView)findViewById(R.id.tv_xq);
		order_img=(ImageView)findViewById(R.id.order_img);
		order_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The same placeholder image is used for stub, empty URI, loading and failure states. The
		// image is cached in memory and on disk and decoded as RGB_565, which takes two bytes per
		// pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ad_detail)
		.showImageForEmptyUri(R.drawable.ad_detail)
		.showImageOnLoading(R.drawable.ad_detail)
		.showImageOnFail(R.drawable.ad_detail)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(dishesInfo.getThumb(), order_img,options);
		
		name.setText(dishesInfo.getName());
		price.setText("￥"+dishesInfo.getPrice());
		month_num.setText("月销售"+dishesInfo.getMonth_salecount()+"份");
		// The total shows the same value as the single price.
		total.setText("￥"+dishesInfo.getPrice());
		tv_xq.setText(dishesInfo.getDescription());
	}
	private void initTitle() {
		left=(ImageView)findViewById(R.id.img_topbar_left);
		right=(ImageView)findViewById(R.id.img_topbar_right);
		text=(TextView)findViewById(R.id.tv_topbar_center);
		text.setText(dishesInfo.getName());
		// The back arrow finishes this activity, and the right icon is hidden.
		left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderDetails.this.finish();
			}
		});
	}
}
