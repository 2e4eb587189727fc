/*
 * Pins the header of the group at the top over an ExpandableListView and treats taps on it as a
 * click on that group. Each layout and scroll runs configureHeaderView, which asks the adapter's
 * HeaderAdapter to fill the header and then places it; dispatchDraw paints it over the rows, and
 * dispatchTouchEvent claims gestures that begin on it.
 */
package com.example.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 顶部固定显示当前分组的ExpandableListView；固定头由setHeaderView设置，内容由适配器的configureHeader填写
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface HeaderAdapter {
		void configureHeader(View header, int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible = false;
	private boolean mHeaderTouched = false;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// Registers itself as the scroll listener; since setOnScrollListener is not overridden, a
		// caller's own listener would replace this one and stop the header from following scrolls.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a list child, so it is measured here, or getMeasuredHeight stays 0
			// in configureHeaderView.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView();
	}

	/**
	 * 第一个可见行属于已展开的分组时显示固定头，下一个分组到达时把它推上去
	 */
	private void configureHeaderView() {
		// Reset first so each early return leaves the header hidden.
		mHeaderVisible = false;
		if (mHeaderView == null || !(getExpandableListAdapter() instanceof HeaderAdapter)) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		((HeaderAdapter) getExpandableListAdapter()).configureHeader(mHeaderView, group);
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		View next = getChildAt(1);
		// When the next row is a group header reaching into the pinned one, the header shifts up
		// by the overlap: a height of 40 and a next top of 25 give y = -15.
		if (next != null && getPackedPositionType(getExpandableListPosition(first + 1)) == PACKED_POSITION_TYPE_GROUP
				&& next.getTop() < height) {
			y = next.getTop() - height;
		}
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 点击固定头等同点击它的分组
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean inHeader = mHeaderVisible && ev.getY() < mHeaderView.getBottom();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Decided on ACTION_DOWN; until UP or CANCEL, the list gets none of this gesture's
			// events.
			mHeaderTouched = inHeader;
			break;
		case MotionEvent.ACTION_UP:
			if (mHeaderTouched) {
				mHeaderTouched = false;
				if (inHeader) {
					// Converts the top group to its flat position so performItemClick acts like a
					// tap on that group's own row.
					int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
					int flat = getFlatListPosition(getPackedPositionForGroup(group));
					performItemClick(mHeaderView, flat, getExpandableListAdapter().getGroupId(group));
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mHeaderTouched) {
				mHeaderTouched = false;
				return true;
			}
			break;
		}
		return mHeaderTouched || super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView();
	}
}
