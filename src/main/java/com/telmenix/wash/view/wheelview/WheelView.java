package com.telmenix.wash.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器. Shows the adapter's items around the current one, the current item in the middle
 * row. Tapping a visible item, or dragging the wheel up or down by whole rows, makes it the current
 * item and notifies the changing listeners.
 */
public class WheelView extends LinearLayout {

	/** 可见行数, 当前项在正中 */
	private static final int VISIBLE_ITEMS = 5;
	/** 当前项的底色 */
	private static final int CURRENT_ITEM_BG = 0x22000000;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private int touchSlop;
	private float downY;
	private boolean dragging;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets the adapter. The current index is kept (clamped to the new item count) and no change is
	 * reported.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		buildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index (clamped to the items) the current item; a change is reported to the changing
	 * listeners.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(index, 0);
		index = Math.min(index, viewAdapter.getItemsCount() - 1);
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * Rebuilds the visible rows: VISIBLE_ITEMS rows centred on the current item, empty rows past
	 * either end.
	 */
	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int first = currentItem - VISIBLE_ITEMS / 2;
		for (int i = first; i < first + VISIBLE_ITEMS; i++) {
			View item;
			if (i >= 0 && i < count) {
				item = viewAdapter.getItem(i, null, this);
			} else {
				item = viewAdapter.getEmptyItem(null, this);
			}
			if (item == null) {
				continue;
			}
			if (i >= 0 && i < count) {
				final int index = i;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
				if (i == currentItem) {
					item.setBackgroundColor(CURRENT_ITEM_BG);
				}
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖向拖动超过阈值时由滚轮接管, 不再当作点击
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// 按整行移动: 手指上移, 后面的项转到中间
				int itemHeight = getHeight() / VISIBLE_ITEMS;
				if (itemHeight > 0) {
					int steps = Math.round((downY - ev.getY()) / itemHeight);
					setCurrentItem(currentItem + steps);
				}
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downY = ev.getY();
		dragging = false;
		// 外层的 ScrollView 不要抢走拖动
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
}
