/*
 * Shows each string of the list as one row of a popup menu, reusing a recycled row when the list
 * passes one in and only replacing its pop_text text. Item id and position are the same number,
 * and getItem returns the string itself, so a click handler can read the chosen text from either.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qhfnayc.R;

import java.util.List;

/**
 * 筛选弹出菜单的行
 */
public class PopAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PopAdapter(Context context, List<String> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, parent, false);
		}
		((TextView) convertView.findViewById(R.id.pop_text)).setText(list.get(position));
		return convertView;
	}
}
