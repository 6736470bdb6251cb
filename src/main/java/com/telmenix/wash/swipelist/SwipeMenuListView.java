/*
 * Swipes single rows sideways inside a list. ACTION_DOWN records the start point and the swipeable
 * row under it and closes any other open row. A move past the slop that is more horizontal than
 * vertical hands the gesture to onTouchEvent, which scrolls that row until release; the row then
 * snaps open or shut, and mOpenView records which row is open. MenuAdapter wraps every row so each
 * is a SwipeMenuLayout.
 */
package com.telmenix.wash.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows have a swipe menu. Each adapter row is wrapped in a SwipeMenuLayout with the
 * menu the creator builds for its view type; swiping a row to the left opens its menu, and a click
 * on a menu item is reported to the OnMenuItemClickListener with the row position, the menu and
 * the item index, after which the row closes (unless the listener returns true).
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	/**
	 * Where the current gesture went down, in this view's coordinates; every swipe distance is
	 * measured from here, not from the previous event.
	 */
	private float mDownX, mDownY;
	/** 按下的那一行 */
	private SwipeMenuLayout mTouchView;
	/** 当前打开的那一行 */
	private SwipeMenuLayout mOpenView;
	/**
	 * Set from the moment a horizontal swipe is recognised until ACTION_UP or ACTION_CANCEL; while
	 * it is set, mTouchView is non-null and moves go to that row instead of the list.
	 */
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * Builds the menu of a row of the given view type through the creator.
	 */
	protected SwipeMenu createMenu(int viewType) {
		// Builds a fresh menu on each call; the creator sees only the view type, so all rows of
		// one type get the same items, and without a creator the menu stays empty and its rows
		// cannot be swiped.
		SwipeMenu menu = new SwipeMenu();
		menu.setViewType(viewType);
		if (mMenuCreator != null) {
			mMenuCreator.create(menu);
		}
		return menu;
	}

	/**
	 * A menu item of a row was clicked.
	 */
	void onMenuItemClick(SwipeMenuLayout row, int index) {
		// The listener's return value decides: true keeps the row open, false or no listener
		// closes it; mOpenView is cleared only when it refers to this row.
		boolean keepOpen = false;
		if (mOnMenuItemClickListener != null) {
			keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.getPosition(),
					row.getMenu(), index);
		}
		if (!keepOpen) {
			row.closeMenu();
			if (mOpenView == row) {
				mOpenView = null;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchView = null;
			// Over no row, pointToPosition gives -1, and the subtraction yields an index outside
			// the children; getChildAt then returns null, which fails the instanceof check, so
			// mTouchView stays null.
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).hasMenu()) {
				mTouchView = (SwipeMenuLayout) child;
			}
			// 按到别的行时, 先关上已打开的菜单
			if (mOpenView != null && mOpenView != mTouchView) {
				mOpenView.closeMenu();
				mOpenView = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the child row; later moves
			// arrive in onTouchEvent with mSwiping already set.
			if (isHorizontalSwipe(ev)) {
				startSwipe();
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Covers gestures the list is already handling itself, where interception did not
			// start the swipe; the list has begun its own tap or scroll processing, hence the
			// cancel sent to it.
			if (!mSwiping && isHorizontalSwipe(ev)) {
				startSwipe();
				// 列表自己不再当作点击或滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// dx is taken from the down point: down at x=300 and now at x=180 gives -120, so
				// the row scrolls 120 px past its starting offset, clamped to its menu width.
				mTouchView.swipe(ev.getX() - mDownX);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row snaps by its half-width rule, and mOpenView follows the result so a later
			// down on another row can close it; returning true keeps the release from counting as
			// a list click.
			if (mSwiping) {
				mSwiping = false;
				mTouchView.finishSwipe();
				mOpenView = mTouchView.isOpen() ? mTouchView : null;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// With a slop of, say, 16 px, a move of dx=20, dy=30 is not a swipe, while dx=20, dy=5 is;
		// the result is always false when no swipeable row was under the down point.
		return mTouchView != null && dx > mTouchSlop && dx > dy;
	}

	private void startSwipe() {
		mSwiping = true;
		mTouchView.startSwipe();
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Wraps the caller's adapter: same items, positions and view types, each row view inside a
	 * SwipeMenuLayout with the menu of its view type.
	 */
	class MenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = null;
			View content;
			// A recycled wrapper is closed first because it now shows another position. Its
			// content view is offered to the wrapped adapter; if the adapter returns a different
			// view, a new wrapper is built, because a wrapper's content is fixed when it is
			// constructed.
			if (convertView instanceof SwipeMenuLayout) {
				row = (SwipeMenuLayout) convertView;
				row.closeMenu();
				if (mOpenView == row) {
					mOpenView = null;
				}
				content = mAdapter.getView(position, row.getContentView(), parent);
				if (content != row.getContentView()) {
					row = null;
				}
			} else {
				content = mAdapter.getView(position, null, parent);
			}
			if (row == null) {
				row = new SwipeMenuLayout(content, createMenu(mAdapter.getItemViewType(position)),
						SwipeMenuListView.this);
			}
			row.setPosition(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Receives the row position, the row's menu and the clicked item's index; returning true keeps
	 * the row open.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
