package com.telmenix.wash.autoloadswipelist;

import android.content.Context;

/**
 * A swipe menu button for AutoloadSwipeMenulistView; it is swipelist's SwipeMenuItem.
 */
public class SwipeMenuItem extends com.telmenix.wash.swipelist.SwipeMenuItem {

	public SwipeMenuItem(Context context) {
		super(context);
	}
}
