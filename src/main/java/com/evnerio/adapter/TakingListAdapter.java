/*
 * Shows a list of Comment entries as rows with the geohash text in the userName view, the content,
 * the add time and up to three pictures. The pictures are loaded by xUtils BitmapUtils, and
 * bg_detail is shown when a load fails. Recycled rows first hide all picture slots, and then only
 * as many slots as there are pictures are shown again.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.modle.Comment;
import com.example.qhfnayc.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class TakingListAdapter extends BaseAdapter {


	private Context context;
	private List<Comment> list;

	public TakingListAdapter(Context context, List<Comment> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Stores the given list as it is and redraws. getCount then reads its size.
	 */
	public void updateListView(List<Comment> list) {
		this.list = list;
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

		// A new BitmapUtils is created on each getView call and shared by all picture loads for
		// this row.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tasking_listview_item, null);
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.tasking = (TextView) convertView.findViewById(R.id.tasking);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// The slots are added in order, so picture i always goes to img1, img2 or img3 by
			// index.
			holder.imgs.add(holder.img1);
			holder.imgs.add(holder.img2);
			holder.imgs.add(holder.img3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// reset the recycled image slots
			for (int i = 0; i < holder.imgs.size(); i++) {
				holder.imgs.get(i).setVisibility(View.GONE);
				((ImageView) holder.imgs.get(i)).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
		
		holder.userName.setText(list.get(position).getGeohash());
		holder.tasking.setText(list.get(position).getContent());
		holder.time.setText(list.get(position).getAddtime());
		if (list.get(position).getPic()!=null&&!"".equals(list.get(position).getPic())) {
			// The loop stops at whichever is smaller, the picture count or the three slots. Five
			// pictures show only the first three, and two pictures leave the third slot hidden.
			for (int i = 0; i < list.get(position).getPic().size() && i < holder.imgs.size(); i++) {
				
				final ImageView img=(ImageView) holder.imgs.get(i);
				img.setVisibility(View.VISIBLE);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each picture entry is the picture's URI.
				bitmapUtils.display(img, list.get(position).getPic().get(i), new DefaultBitmapLoadCallBack<ImageView>(){

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						// The super call runs first, and then the failed slot is given bg_detail.
						// img is final so that this callback, which may run after getView returns,
						// can reach it.
						super.onLoadFailed(container, uri, drawable);
						img.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_detail));
					}
					
				});
			}
		}
		return convertView;
	}
	/**
	 * imgs holds the same three ImageViews as img1 to img3, so they can be looped over by index.
	 */
	public class ViewHolder {
		ImageView userIcon;
		TextView userName;
		TextView tasking;
		ArrayList<View> imgs = new ArrayList<View>();
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView address;
		TextView time;
	}
}
