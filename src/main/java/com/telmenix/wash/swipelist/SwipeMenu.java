package com.telmenix.wash.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe menu of one list row: its items in the order they were added, and the adapter's view
 * type of the row it was made for.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/**
	 * The adapter's item view type of the row, so a creator can build different menus per type.
	 */
	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}
}
