/*
 * Shows a list of Diskroom entries as rows with name, a price or a free label, a suggested
 * headcount, monthly sales, whether the room can be booked, and a thumbnail loaded by ImageLoader.
 * The add and cancel buttons change a per-position count in map and the adapter-wide ischose flag,
 * rewrite the row's count view, and then report the row's price to the hosting RoomActivity
 * through changlePay, using 111 for an add and 222 for a cancel. Because the click handlers cast
 * the context, the adapter must be built with a RoomActivity. getView reads map again on every
 * bind, so recycled rows show the right count for their position.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.activity.RoomActivity;
import com.example.modle.Diskroom;
import com.example.qhfnayc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomAdapter extends BaseAdapter {

	private Context context;
	private List<Diskroom> list;
	// only one room may be chosen at a time
	private boolean ischose=false;
	// position -> chosen count
	Map<Integer, Integer> map = null;
	
	public RoomAdapter(Context context, List<Diskroom> list) {
		super();
		this.context = context;
		this.list = list;
		map = new HashMap<Integer, Integer>();
	}

	/**
	 * A null list becomes an empty one, so getCount never sees null. A new list (a refresh) drops
	 * the counts and the single-choice lock; the same list (load more) keeps them.
	 */
	public void updateListView(List<Diskroom> list) {
		if (list != this.list) {
			map.clear();
			ischose = false;
		}
		this.list = list == null ? new ArrayList<Diskroom>() : list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itme_room_item, null);
			holder = new ViewHolder();
			
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			holder.roomName=(TextView)convertView.findViewById(R.id.roomName);
			holder.num=(TextView)convertView.findViewById(R.id.num);
			holder.info=(TextView)convertView.findViewById(R.id.info);
			holder.zanNum=(TextView)convertView.findViewById(R.id.zanNum);
			holder.price=(TextView)convertView.findViewById(R.id.price);
			holder.cancle=(ImageView)convertView.findViewById(R.id.cancle);
			holder.roomNum=(TextView)convertView.findViewById(R.id.roomNum);
			holder.add=(ImageView)convertView.findViewById(R.id.add);
			holder.remark=(TextView)convertView.findViewById(R.id.remark);
			holder.priceText=(TextView)convertView.findViewById(R.id.priceText);
			holder.canReservation=(TextView)convertView.findViewById(R.id.canReservation);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.roomName.setText(list.get(position).getName());
		// DecimalFormat always gives two decimals, so "12.5" becomes "12.50" and "0" becomes
		// "0.00". A null price is set to "0.00" by hand so that it takes the free branch below.
		DecimalFormat   df   =new   DecimalFormat("######0.00");   
		String price=null;
		if(list.get(position).getPrice()==null) {
			price="0.00";
		}else{
			price=df.format(Double.parseDouble(list.get(position).getPrice()));
		}
		// A zero price hides the price label and writes the free text instead. payNum later reads
		// that exact text back as a price of 0.
		if ("0.00".equals(price)||price==null) {
		    holder.priceText.setVisibility(View.GONE);
		    holder.price.setText("免费");
		}else{
			holder.priceText.setVisibility(View.VISIBLE);
			holder.price.setText(price);
		}	
		holder.remark.setText("建议"+list.get(position).getUseNumber()+"人使用");
		// Positions that were never clicked have no map entry, so unboxing the null throws a
		// NullPointerException. The catch below then shows a hidden count of 0. Counts of 0 left
		// by a cancel take the else branch and give the same result.
		try{
			int num=map.get(position);
			if (num>0) {
				holder.roomNum.setText(num+"");
				holder.cancle.setVisibility(View.VISIBLE);
				holder.roomNum.setVisibility(View.VISIBLE);
			} else {
				holder.roomNum.setText("0");
				holder.cancle.setVisibility(View.GONE);
				holder.roomNum.setVisibility(View.GONE);
			}
		}catch(Exception e) {
			holder.roomNum.setText("0");
			holder.cancle.setVisibility(View.GONE);
			holder.roomNum.setVisibility(View.GONE);
		}
		holder.info.setText(list.get(position).getName());
		holder.num.setText("月销："+list.get(position).getMonth_salecount());
		// Only an isbook value of "0" marks the room as bookable, with an orange badge and a
		// visible add button. Any other value, null included, greys the badge and hides add, so a
		// room that can't be booked can't be chosen.
		if ("0".equals(list.get(position).getIsbook())) {
			holder.canReservation.setBackgroundColor(context.getResources().getColor(R.color.orange));
			holder.canReservation.setText("可预订");
			holder.add.setVisibility(View.VISIBLE);
		}else{
			holder.canReservation.setBackgroundColor(context.getResources().getColor(R.color.text_light_grey));
			holder.add.setVisibility(View.GONE);
			holder.canReservation.setText("不可预订");
		}
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The bg_detail drawable is used as stub, empty-URI, loading and failure image. Images are
		// cached in memory and on disk, and RGB_565 decoding uses half the bytes per pixel of
		// ARGB_8888.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.bg_detail)
		.showImageForEmptyUri(R.drawable.bg_detail)
		.showImageOnLoading(R.drawable.bg_detail)
		.showImageOnFail(R.drawable.bg_detail)
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(list.get(position).getThumb(),holder.icon,defaultOptions);
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override	
			public void onClick(View v) {
				// ischose belongs to the whole adapter, not to the row. Once any row holds a
				// choice, add on every row shows the toast until that choice is cancelled.
				if (ischose) {
		             Toast.makeText(context, "最多只能选择一个包间", Toast.LENGTH_SHORT).show();
				} else {
					 ischose=true;
					 list.get(position).setChoose(true);
					 // The current count comes from the row's own text, and empty text counts as
					 // "0". A first add therefore goes from 0 to 1.
					 String num=holder.roomNum.getText().equals("")? "0" : (String)holder.roomNum.getText();
					 addClick(holder, Integer.parseInt(num), position);
					 ((RoomActivity) context).changlePay(payNum(holder),111);
					 // The item keeps the new count as a string, read back from the view that
					 // addClick just wrote.
					 list.get(position).setChooseNum(holder.roomNum.getText().toString());
				}
			}
		});
		holder.cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel does nothing unless a choice is held, so the count cannot go below zero
				// from this handler.
				if(ischose) {
					cancleClick(holder, Integer.parseInt((String) holder.roomNum.getText()), position);
					((RoomActivity) context).changlePay(payNum(holder),222);
					list.get(position).setChoose(false);
					list.get(position).setChooseNum("0");
				}
			}
		});
	
		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		ImageView add;
		ImageView cancle;
		TextView remark;
		TextView priceText;
		TextView roomName;
		TextView num;
		TextView info;
		TextView zanNum;
		TextView price;
		TextView roomNum;
		TextView canReservation;
	}
	/**
	 * The count is stored as num + 1 under the position and shown in the row, so a later rebind
	 * through getView shows the same value.
	 */
	private void addClick(ViewHolder holder,int num,int position){
        holder.roomNum.setVisibility(View.VISIBLE);
		holder.cancle.setVisibility(View.VISIBLE);
		map.put(position, num + 1);
		holder.roomNum.setText(num + 1+"");
	}
	/**
	 * When the count drops from 1 to 0, the controls are hidden and ischose is released, so any
	 * row may be chosen again. The stored 0 keeps them hidden on rebind.
	 */
	private void cancleClick(ViewHolder holder,int num,int position){
		if (num==1) {
			holder.roomNum.setVisibility(View.GONE);
			holder.cancle.setVisibility(View.GONE);
			ischose=false;
		}
		map.put(position, num-1);
		holder.roomNum.setText(num - 1+"");
	}
	/**
	 * Returns the row's displayed price cut down to whole units. For example "12.50" parses to
	 * 12.5f and returns 12, and the free label returns 0.
	 */
	private int payNum(ViewHolder holder){
		float price;
		if ("免费".equals((String) holder.price.getText())) {
			 price=0;
		}else{
			 price=Float.parseFloat((String) holder.price.getText());
		}
	    return (int)price;
	}
}
