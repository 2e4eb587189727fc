/*
 * Renders TheOrderModle orders into item_my_order_list rows: a status label chosen from a numeric
 * code, the creation time, the company name, a prefixed total and a company logo. The logo loads
 * asynchronously through one BitmapUtils instance, and bg_detail is shown if the load fails.
 * updateListView swaps in a new list by reference and redraws, and it ignores null.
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

import com.example.modle.TheOrderModle;
import com.example.qhfnayc.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<TheOrderModle> list;
	/**
	 * Created once in the constructor and shared by all rows.
	 */
	BitmapUtils bitmapUtils;

	public MyOrderAdapter(Context context, List<TheOrderModle> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * A null list is ignored, leaving the current rows in place without a redraw.
	 */
	public void updateListView(List<TheOrderModle> mList) {
		if (mList != null) {
			list = mList;
			notifyDataSetChanged();
		}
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
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_my_order_list, null);
			holder = new ViewHolder();
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Codes "1" to "6" map to consumed, not consumed, refunded, delivered, expired and refund
		// in progress. Any other code leaves the text unchanged, and on a recycled row that text
		// belongs to the order previously shown there.
		if ("1".equals(list.get(position).getOrderState())) {
			holder.tv_state.setText("已消费");
		} else if ("2".equals(list.get(position).getOrderState())) {
			holder.tv_state.setText("未消费");
		} else if ("3".equals(list.get(position).getOrderState())) {
			holder.tv_state.setText("已退款");
		} else if ("4".equals(list.get(position).getOrderState())) {
			holder.tv_state.setText("已派送");
		} else if ("5".equals(list.get(position).getOrderState())) {
			holder.tv_state.setText("已过期");
		}else if ("6".equals(list.get(position).getOrderState())) {
			holder.tv_state.setText("退款中");
		}
		holder.tv_time.setText(list.get(position).getCreateTime());
		holder.tv_name.setText(list.get(position).getCompanyName());
		// The total fee string follows the "total" prefix verbatim, without reformatting.
		holder.tv_price.setText("合计：" + list.get(position).getTotal_fee());
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// On a failed load the callback sets bg_detail on the holder's icon, which this bind
		// captured.
		bitmapUtils.display(holder.icon, list.get(position).getLogo(),
				new DefaultBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadFailed(ImageView container,
											 String uri, Drawable drawable) {
						super.onLoadFailed(container, uri, drawable);
						holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_detail));
					}
				});
		return view;
	}

	public class ViewHolder {
		TextView tv_name, tv_time, tv_state, tv_price;
		ImageView icon;
	}
}
