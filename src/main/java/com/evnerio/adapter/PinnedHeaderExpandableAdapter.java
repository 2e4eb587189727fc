/*
 * Feeds an expandable list whose groups are the strings in groupData and whose children are the
 * matching inner list in childrenData, so the two lists must stay index-aligned:
 * childrenData.get(i) holds the children of groupData.get(i). Group and child rows reuse the
 * recycled view when one is passed in, otherwise inflate a fresh layout, and then only set the
 * text. The list view also calls configureHeader to fill its pinned header with the name of the
 * group at the top, using the same group_name id as the group row.
 */
package com.evnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.qhfnayc.R;
import com.example.view.widget.PinnedHeaderExpandableListView;

import java.util.List;

/**
 * 城市选择列表：分组为省，子项为城市；同时填写固定头的省名
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderExpandableListView.HeaderAdapter {
	/**
	 * The outer index is the group position, so every group needs an inner list here, even an
	 * empty one; getChildrenCount reads its size and a missing entry throws
	 * IndexOutOfBoundsException.
	 */
	private List<List<String>> childrenData;
	private List<String> groupData;
	private Context context;
	private PinnedHeaderExpandableListView listView;

	public PinnedHeaderExpandableAdapter(List<List<String>> childrenData, List<String> groupData,
			Context context, PinnedHeaderExpandableListView listView) {
		this.childrenData = childrenData;
		this.groupData = groupData;
		this.context = context;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against listView with attachToRoot false resolves the layout parameters
			// but leaves adding the row to the list itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_head, listView, false);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(groupData.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_child, listView, false);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(childrenData.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void configureHeader(View header, int groupPosition) {
		((TextView) header.findViewById(R.id.group_name)).setText(groupData.get(groupPosition));
	}
}
