/*
 * Lists settlement lines, one per StringMolde, showing the name, the count prefixed with "x" and
 * the price prefixed with a yuan sign exactly as the model returns them; no arithmetic happens
 * here. Rows are recycled through a ViewHolder stored as the view's tag, so the three text views
 * are looked up once per inflated row.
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

import java.util.List;

/**
 * 结算列表：每行的名称、数量和价格（价格已是数量乘单价）
 */
public class SettlementAdapter extends BaseAdapter {
	private Context context;
	private List<StringMolde> list;

	public SettlementAdapter(Context context, List<StringMolde> list) {
		super();
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_settlement, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.settlement_name);
			holder.count = (TextView) convertView.findViewById(R.id.settlement_count);
			holder.price = (TextView) convertView.findViewById(R.id.settlement_price);
			// Storing the holder as the tag lets later calls with this recycled view skip the
			// findViewById lookups and read it back in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringMolde molde = list.get(position);
		holder.name.setText(molde.getName());
		holder.count.setText("x" + molde.getCount());
		holder.price.setText("￥" + molde.getPrice());
		return convertView;
	}

	class ViewHolder {
		TextView name, count, price;
	}
}
