/*
 * Dialog listing provinces as groups and their cities as children in a pinned-header expandable
 * list built from Constants.provinceModles. onCreate sets the layout, then wires the group click
 * listener, then builds the data and adapter. groupData and childrenData share indexes, with one
 * child list per province. Picking a city calls cityChange on the context, which must be a
 * TakeOutActivity, and writes the province and city into Constants. Group clicks keep at most one
 * group expanded, tracked by expandFlag.
 */
package com.example.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.activity.TakeOutActivity;
import com.example.qhfnayc.R;
import com.evnerio.adapter.PinnedHeaderExpandableAdapter;
import com.evnerio.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class CityChooseDialog extends Dialog{
	private PinnedHeaderExpandableListView explistview;
	private List<List<String>> childrenData = new ArrayList<List<String>>();
	private List<String> groupData = new ArrayList<String>();
	private PinnedHeaderExpandableAdapter adapter;
	/**
	 * Holds the index of the one expanded group, or -1 when none is open.
	 */
	private int expandFlag = -1;//控制列表的展开
	private Context context;
	
	public CityChooseDialog(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list_dialog);
		// initView must come first because initData uses explistview for the header, adapter and
		// child listener.
		initView();
		initData();
	}
	
	private void initView() {
		explistview = (PinnedHeaderExpandableListView)findViewById(R.id.explistview);
		explistview.setOnGroupClickListener(new GroupClickListener());
	}
	
	private void initData() {
		int i;
		for(i=0; i < Constants.provinceModles.size(); ++i) 
			groupData.add(Constants.provinceModles.get(i).getName());
		
		// This second pass follows the same order as the first, so childrenData.get(i) holds the
		// city names for groupData.get(i); a province with an empty child list gives an empty
		// group.
		for(i=0; i < Constants.provinceModles.size(); ++i){
			List<String> cityNames = new ArrayList<String>();
			for(int j=0;j<Constants.provinceModles.get(i).getChild().size();j++){
				cityNames.add(Constants.provinceModles.get(i).getChild().get(j).getName());
			}				
			childrenData.add(cityNames);
		}	
		// Inflated with the list as parent for layout params but not attached, then handed to the
		// list as its header view.
		explistview.setHeaderView(getLayoutInflater().inflate(R.layout.group_head, explistview, false));
		adapter = new PinnedHeaderExpandableAdapter(childrenData,groupData,context,explistview);
		explistview.setAdapter(adapter);
		explistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition,
					int childPosition, long arg4) {
				((TakeOutActivity)context).cityChange(childrenData.get(groupPosition).get(childPosition));
				// The same indexes read childrenData and groupData, so a click on child 3 of group
				// 1 stores the name of province 1 and that province's fourth city.
				Constants.province = groupData.get(groupPosition);
				Constants.city = childrenData.get(groupPosition).get(childPosition);
				System.out.println("province---->"+ groupData.get(groupPosition)+"   city--------->"+childrenData.get(groupPosition).get(childPosition));
				// Returning false reports the child click as not handled.
				return false;
			}
		});
	}
	
	class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
									int groupPosition, long id) {
			// Example: with group 2 open (expandFlag 2), clicking group 5 collapses 2, expands 5,
			// selects it and sets expandFlag to 5; clicking 5 again collapses it and resets
			// expandFlag to -1.
			if (expandFlag == -1) {
				// 展开被选的group
				explistview.expandGroup(groupPosition);
				// 设置被选中的group置于顶端
				explistview.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			} else if (expandFlag == groupPosition) {
				explistview.collapseGroup(expandFlag);
				expandFlag = -1;
			} else {
				explistview.collapseGroup(expandFlag);
				// 展开被选的group
				explistview.expandGroup(groupPosition);
				// 设置被选中的group置于顶端
				explistview.setSelectedGroup(groupPosition);
				expandFlag = groupPosition;
			}
			// Returning true stops the list's own expand and collapse toggle, so only this
			// listener changes group state.
			return true;
		}
	}
	
}
