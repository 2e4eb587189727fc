/*
 * Lists order line items (StringMolde) in order_detail_list_item rows with the name, the count and
 * a line total computed as count times unit price. The line total is shown with a currency sign
 * and two decimals, or the free label when it rounds to zero.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.modle.StringMolde;
import com.example.qhfnayc.R;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<StringMolde> list;
	/**
	 * A single formatter shared by every row bind: at least one integer digit and exactly two
	 * decimals.
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	
	

	public OrderDetailAdapter(Context context, List<StringMolde> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Both null and empty lists are ignored, so this method can never clear the rows.
	 */
	public void updateListView(List<StringMolde> mList) {
		if (mList != null && mList.size() != 0) {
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
			view = LayoutInflater.from(context).inflate(R.layout.order_detail_list_item, null);
			holder = new ViewHolder();
			holder.tx_name = (TextView) view.findViewById(R.id.tx_name);
			holder.tx_foodNus = (TextView) view.findViewById(R.id.tx_foodNus);
			holder.tx_food_nums = (TextView) view.findViewById(R.id.tx_food_nums);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tx_name.setText(list.get(position).getName());
		// The raw price set here is always replaced below by the formatted line total.
		holder.tx_foodNus.setText(list.get(position).getPrice());
		holder.tx_food_nums.setText(list.get(position).getCount());
		// Both count and price must parse as doubles. For example, count "3" and price "2.5" give
		// 7.5, formatted "7.50" and shown as "￥7.50". A total that rounds to "0.00" shows the free
		// label instead.
		String price = df.format(Double.parseDouble(list.get(position).getCount())*Double.parseDouble(list.get(position).getPrice()));
		if ("0.00".equals(price)) {
			holder.tx_foodNus.setText("免费");
		} else {
			holder.tx_foodNus.setText("￥" + price);
		}
		return view;
	}

	public class ViewHolder {
		TextView tx_name, tx_foodNus, tx_food_nums;
	}
}
