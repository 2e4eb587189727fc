/*
 * Shows a list of CompanyInfo entries as rows with name, spend text, type, a distance band, a star
 * rating, four flag icons and a logo loaded by ImageLoader. updateListView swaps in a new list and
 * redraws.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.modle.CompanyInfo;
import com.example.qhfnayc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TakeOutListAdapter extends BaseAdapter {

	private Context context;
	private List<CompanyInfo> list;

	public TakeOutListAdapter(Context context, List<CompanyInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<CompanyInfo> list) {
		// A null list is replaced by an empty one, so getCount can always call size().
		this.list = list == null ? new ArrayList<CompanyInfo>() : list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.take_out_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_consumption = (TextView) convertView
					.findViewById(R.id.tv_consumption);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.rb_star = (RatingBar) convertView.findViewById(R.id.rb_star);
			holder.logo = (ImageView) convertView.findViewById(R.id.rimg_logo);
			
			holder.fu = (ImageView) convertView.findViewById(R.id.fu);
			holder.pei2 = (ImageView) convertView.findViewById(R.id.pei2);
			holder.pei4 = (ImageView) convertView.findViewById(R.id.pei4);
			holder.xin = (ImageView) convertView.findViewById(R.id.xin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_name.setText(list.get(position).getName());
		holder.tv_consumption.setText(list.get(position).getRenjunxiaofei());
		holder.tv_type.setText(list.get(position).getCompany_type());
		DecimalFormat df = new DecimalFormat("######0.00");
		// juli is shown in three bands. Values under 1 get the under-1KM label, 1 to 10 inclusive
		// get the two-decimal value (for example "3.456" becomes "3.46KM"), and values over 10 get
		// the over-10KM label. parseDouble throws on null or non-numeric text, and getView does
		// not catch it.
		String juli = df.format(Double.parseDouble(list.get(position).getJuli()));
		if (Double.parseDouble(list.get(position).getJuli()) < 1) {
			holder.tv_distance.setText("小于1KM");
		} else if (Double.parseDouble(list.get(position).getJuli()) >= 1&&Double.parseDouble(list.get(position).getJuli()) <= 10) {
			holder.tv_distance.setText(juli+"KM");
		} else if (Double.parseDouble(list.get(position).getJuli()) > 10) {
			holder.tv_distance.setText("大于10KM");
		}
		// The level string is parsed as the float star rating, so the same parse rules and
		// exceptions apply as for juli.
		holder.rb_star.setRating(Float.parseFloat(list.get(position)
				.getLevel()));
		// Each icon is set both VISIBLE and GONE across the two branches because recycled rows
		// keep their last visibility. The string flags match only "1", while is_waimai is compared
		// as the int 1.
		if("1".equals(list.get(position).getIs_new())){
			holder.xin.setVisibility(View.VISIBLE);
		}else{
			holder.xin.setVisibility(View.GONE);
		}
		
		if ("1".equals(list.get(position).getIs_fuKuan())) {
			holder.fu.setVisibility(View.VISIBLE);
		} else {
			holder.fu.setVisibility(View.GONE);
		}
		
		
		if (list.get(position).getIs_waimai()==1) {
			holder.pei4.setVisibility(View.VISIBLE);
		} else {
			holder.pei4.setVisibility(View.GONE);
		}
		if ("1".equals(list.get(position).getIs_peiChang())) {
			holder.pei2.setVisibility(View.VISIBLE);
		} else {
			holder.pei2.setVisibility(View.GONE);
		}
		
		holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The options are the same as in the room list: bg_detail for every placeholder case,
		// memory and disk caching, and RGB_565 decoding.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_detail)
				.showImageForEmptyUri(R.drawable.bg_detail)
				.showImageOnLoading(R.drawable.bg_detail)
				.showImageOnFail(R.drawable.bg_detail).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(list.get(position).getLogo(),
				holder.logo, defaultOptions);
		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflate time and stored with setTag, so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tv_name;
		TextView tv_consumption;
		TextView tv_type;
		TextView tv_distance;
		RatingBar rb_star;
		ImageView logo;
		
		ImageView fu;
		ImageView pei2;
		ImageView pei4;
		ImageView xin;
	}

}
