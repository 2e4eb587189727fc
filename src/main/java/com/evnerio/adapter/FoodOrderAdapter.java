/*
 * Shows orderable dishes in item_order_food rows and tracks how many of each the user has chosen.
 * The public map keys each count by list position. The add and cancel buttons update that map and
 * the row's count text, copy the choice into the DishesInfo, and report to the hosting
 * OrderFoodActivity. They call changlePay with one unit price and code 111 or 222, then show or
 * miss. The context must therefore be that activity for the buttons to work. Tapping a dish image
 * opens OrderDetails with the dish passed as the Serializable extra "dishesInfo".
 */
package com.evnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.OrderDetails;
import com.example.activity.OrderFoodActivity;
import com.example.modle.DishesInfo;
import com.example.qhfnayc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodOrderAdapter extends BaseAdapter {
	private Context context;
	private List<DishesInfo> list;
	/**
	 * Net number of add clicks minus cancel clicks across all rows. updateListView does not reset
	 * it.
	 */
	private int totalChosen = 0;
	/**
	 * Counts are keyed by position, so after updateListView reorders or replaces the list, each
	 * count stays with its position rather than with a dish.
	 */
	public Map<Integer, Integer> map = null;

	public FoodOrderAdapter(Context context, List<DishesInfo> list) {
		super();
		this.context = context;
		this.list = list;
		map = new HashMap<Integer, Integer>();
	}

	/**
	 * Unlike the other adapters, a null list becomes an empty one so that getCount stays valid,
	 * and a redraw always follows.
	 */
	public void updateListView(List<DishesInfo> mList) {
		if (mList == null) {
			list = new ArrayList<DishesInfo>();
		} else {
			list = mList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_order_food, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.add = (ImageView) view.findViewById(R.id.add);
			holder.foodName = (TextView) view.findViewById(R.id.foodName);
			holder.num = (TextView) view.findViewById(R.id.num);
			holder.info = (TextView) view.findViewById(R.id.info);
			holder.zanNum = (TextView) view.findViewById(R.id.zanNum);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.cancle = (ImageView) view.findViewById(R.id.cancle);
			holder.foodNum = (TextView) view.findViewById(R.id.foodNum);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.foodName.setText(list.get(position).getName());
		holder.num.setText("月销：" + list.get(position).getMonth_salecount());
		holder.zanNum.setText(list.get(position).getHaoping()+"");
		// The two-decimal form is used only to detect zero: "0", "0.0" and "0.001" all give "0.00"
		// and show the free label. Any other price is shown as its raw string, which payNum later
		// parses back.
		DecimalFormat df = new DecimalFormat("######0.00");
		String price = df.format(Double.parseDouble(list.get(position)
				.getPrice()));
		if ("0.00".equals(price)) {
			holder.price.setText("免费");
		} else {
			holder.price.setText(list.get(position).getPrice());
		}
		// Only the exact value "1" shows the info view; anything else, including null, hides it.
		if ("1".equals(list.get(position).getIs_zhaopai())) {
			holder.info.setVisibility(View.VISIBLE);
		} else {
			holder.info.setVisibility(View.GONE);
		}
		// The count text and the cancel button are visible only while the stored count is
		// positive. A stored 0 behaves like a missing entry.
		try {
			// positions without a stored count throw here and fall back to zero
			int value = map.get(position);
			if (value > 0) {
				holder.foodNum.setText(value + "");
				holder.cancle.setVisibility(View.VISIBLE);
				holder.foodNum.setVisibility(View.VISIBLE);
			} else {
				holder.foodNum.setText("0");
				holder.cancle.setVisibility(View.GONE);
				holder.foodNum.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.foodNum.setText("0");
			holder.cancle.setVisibility(View.GONE);
			holder.foodNum.setVisibility(View.GONE);
		}

		holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// bg_detail is used for the stub, an empty URI, loading and failure. Images are cached in
		// memory and on disk, and RGB_565 uses two bytes per pixel instead of four. The options
		// are rebuilt on every bind.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_detail)
				.showImageForEmptyUri(R.drawable.bg_detail)
				.showImageOnLoading(R.drawable.bg_detail)
				.showImageOnFail(R.drawable.bg_detail).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(list.get(position).getThumb(),
				holder.icon, options);
		// The listeners are set again on every bind and capture this call's position and holder,
		// so a recycled row acts on the item it currently shows.
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("dishesInfo", list.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The current count is read back from the row's text, with empty text treated as
				// 0. For example, "2" makes addClick store and show 3. The activity then receives
				// this row's unit price with code 111.
				addClick(holder, Integer.parseInt(holder.foodNum.getText().equals("") ? "0"
						: (String) holder.foodNum.getText()), position);
				((OrderFoodActivity) context).changlePay(
						payNum(holder), 111);
				((OrderFoodActivity) context).show();
				totalChosen++;
				list.get(position).setChoose(true);
				// Copies the updated count text into the dish so that the choice lives in the
				// model too.
				list.get(position).setChooseNum(holder.foodNum.getText().toString());
			}
		});
		holder.cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The count is read from the text. The cancel button is visible only when the
				// count is at least 1. cancleClick lowers it by one, and the activity receives the
				// unit price with code 222.
				cancleClick(holder, Integer.parseInt(holder.foodNum.getText()+""), position);
				((OrderFoodActivity) context).changlePay(payNum(holder), 222);
				totalChosen--;
				// When this row drops to 0, the dish is unmarked. If the net total across rows is
				// also 0, the activity's miss is called.
				if (holder.foodNum.getText().equals("0")) {
					list.get(position).setChoose(false);
					list.get(position).setChooseNum("0");
					if (totalChosen == 0) {
						((OrderFoodActivity) context).miss();
					}
				} else {
					list.get(position).setChooseNum(holder.foodNum.getText().toString());
				}
			}
		});
		return view;
	}

	public class ViewHolder {
		TextView foodName, num, info, zanNum, price, foodNum;
		ImageView add, cancle, icon;
	}

	/**
	 * Shows the count and the cancel button, then stores and displays num + 1 so that the map and
	 * the text agree.
	 */
	private void addClick(ViewHolder holder, int num, int position) {
		holder.foodNum.setVisibility(View.VISIBLE);
		holder.cancle.setVisibility(View.VISIBLE);
		map.put(position, num + 1);
		holder.foodNum.setText(String.valueOf(num + 1));
	}

	/**
	 * From 1 the count and the cancel button are hidden first. The map keeps an entry of 0 rather
	 * than removing it, which getView treats as not chosen.
	 */
	private void cancleClick(ViewHolder holder, int num, int position) {
		if (num == 1) {
			holder.foodNum.setVisibility(View.GONE);
			holder.cancle.setVisibility(View.GONE);
		}
		map.put(position, num - 1);
		holder.foodNum.setText(String.valueOf(num - 1));
	}

	/**
	 * Returns the price of one unit taken from the row's text, not a line total. For example,
	 * "12.5" gives 12.5 and the free label gives 0.0.
	 */
	private Double payNum(ViewHolder holder) {
		String text = holder.price.getText().toString();
		// free dishes show a label instead of a number
		return "免费".equals(text) ? 0.0 : Double.parseDouble(text);
	}
}
