/*
 * Lists waiters with a name, a price text and add and cancel controls, and keeps at most one
 * waiter chosen across the whole list. Choice state lives on the Waiter objects themselves (the
 * choose flag plus a chooseNum string), so it survives row recycling. Add and cancel report the
 * waiter's whole-number price to WaiterActivity.changlePay with the codes 111 and 222, then call
 * notifyDataSetChanged so every row redraws its count and cancel button.
 */
package com.evnerio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.activity.WaiterActivity;
import com.example.modle.Waiter;
import com.example.qhfnayc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务员列表；和RoomAdapter选包间一样，整个列表最多选一个服务员，并把价格报给WaiterActivity
 */
public class WaiterAdapter extends BaseAdapter {
	private WaiterActivity context;
	private List<Waiter> list;

	public WaiterAdapter(WaiterActivity context, List<Waiter> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * null列表当作空列表
	 */
	public void updateListView(List<Waiter> list) {
		this.list = list == null ? new ArrayList<Waiter>() : list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_waiter, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.waiter_name);
			holder.price = (TextView) convertView.findViewById(R.id.waiter_price);
			holder.num = (TextView) convertView.findViewById(R.id.waiter_num);
			holder.add = (TextView) convertView.findViewById(R.id.waiter_add);
			holder.cancel = (TextView) convertView.findViewById(R.id.waiter_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Waiter waiter = list.get(position);
		holder.name.setText(waiter.getName());
		// Computed once per bind and captured by both listeners, so a click reports the price the
		// row was bound with.
		final int pay = payNum(waiter);
		// A price of "12.5" formats as "12.50"; a null price, or one that formats to "0.00" such
		// as "0", is shown as free instead of a yuan amount. Non-numeric price text throws
		// NumberFormatException here.
		String price = waiter.getPrice() == null ? "0.00"
				: new DecimalFormat("######0.00").format(Double.parseDouble(waiter.getPrice()));
		holder.price.setText("0.00".equals(price) ? "免费" : "￥" + price);
		int num = chooseNum(waiter);
		holder.num.setText(num + "");
		holder.num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		holder.cancel.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check scans the whole list, so tapping add on the waiter who is already
				// chosen also shows the limit toast rather than raising the count past 1.
				if (isChosen()) {
					Toast.makeText(context, "最多只能选择一个服务员", Toast.LENGTH_SHORT).show();
				} else {
					waiter.setChoose(true);
					waiter.setChooseNum(chooseNum(waiter) + 1 + "");
					context.changlePay(pay, 111);
					notifyDataSetChanged();
				}
			}
		});
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling a waiter who is not chosen does nothing, so the activity is only told
				// to subtract a price that add reported.
				if (waiter.isChoose()) {
					context.changlePay(pay, 222);
					waiter.setChoose(false);
					waiter.setChooseNum("0");
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	private boolean isChosen() {
		for (Waiter w : list) {
			if (w.isChoose()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or empty chooseNum counts as 0; any other non-numeric text throws
	 * NumberFormatException.
	 */
	private int chooseNum(Waiter waiter) {
		return waiter.getChooseNum() == null || "".equals(waiter.getChooseNum()) ? 0
				: Integer.parseInt(waiter.getChooseNum());
	}

	/**
	 * 价格取整数部分，如"12.50"为12
	 */
	private int payNum(Waiter waiter) {
		return waiter.getPrice() == null ? 0 : (int) Float.parseFloat(waiter.getPrice());
	}

	class ViewHolder {
		TextView name, price, num, add, cancel;
	}
}
