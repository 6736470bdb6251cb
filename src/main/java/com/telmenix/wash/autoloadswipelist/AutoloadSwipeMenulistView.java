/*
 * Adds paging to the swipe menu list: a footer with a spinner and a status text is added at
 * construction, and the list listens to its own scroll events. When the last row comes into view,
 * a flag blocks further triggers and onLoad is posted; the caller later reports the outcome
 * through setLoadingMore or finishLoading. Swipe menus come from an optional creator and reach
 * click listeners typed as this package's SwipeMenu.
 */
package com.telmenix.wash.autoloadswipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.swipelist.SwipeMenuListView;

/**
 * Swipe menu list (swipelist.SwipeMenuListView) that loads more at its end: when the footer
 * (load_more) comes into view, OnLoadListener.onLoad is called once, and again only after
 * setLoadingMore(false); finishLoading stops it for good.
 */
public class AutoloadSwipeMenulistView extends SwipeMenuListView implements
		AbsListView.OnScrollListener {

	private SwipeMenuCreator mMenuCreator;
	private OnLoadListener mOnLoadListener;

	private View mFooterView;
	private ProgressBar mLoadingIcon;
	private TextView mLoadStateTv;
	private boolean mLoading = false;
	private boolean mFinished = false;

	public AutoloadSwipeMenulistView(Context context) {
		super(context);
		init(context);
	}

	public AutoloadSwipeMenulistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooterView = LayoutInflater.from(context).inflate(R.layout.load_more, null);
		mLoadingIcon = (ProgressBar) mFooterView.findViewById(R.id.loading_icon);
		mLoadStateTv = (TextView) mFooterView.findViewById(R.id.loadstate_tv);
		// The footer is added as not selectable and with no data, so a tap on it is not an item
		// click.
		addFooterView(mFooterView, null, false);
		// The list is its own scroll listener; another scroll listener set later replaces this
		// one, and then no loads start.
		setOnScrollListener(this);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		// Wraps the caller's listener so that it receives the subclass SwipeMenu type.
		super.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position,
					com.telmenix.wash.swipelist.SwipeMenu menu, int index) {
				// 菜单都由下面的 createMenu 生成
				return listener.onMenuItemClick(position, (SwipeMenu) menu, index);
			}
		});
	}

	@Override
	protected com.telmenix.wash.swipelist.SwipeMenu createMenu(int viewType) {
		// The subclass instance made here is what makes the cast in the click wrapper hold; with
		// no creator set, the menu stays empty.
		SwipeMenu menu = new SwipeMenu();
		menu.setViewType(viewType);
		if (mMenuCreator != null) {
			mMenuCreator.create(menu);
		}
		return menu;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/**
	 * True while a page is being loaded; false lets the next arrival at the end load again.
	 */
	public void setLoadingMore(boolean loading) {
		mLoading = loading;
		// Once finishLoading has run, the footer keeps its final text and only the flag changes.
		if (!mFinished) {
			mLoadingIcon.setVisibility(loading ? View.VISIBLE : View.GONE);
			mLoadStateTv.setText(loading ? "正在加载..." : "加载更多");
		}
	}

	/**
	 * Everything is loaded: no more onLoad calls.
	 */
	public void finishLoading() {
		mFinished = true;
		mLoadingIcon.setVisibility(View.GONE);
		mLoadStateTv.setText("已全部加载");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 底部可见且有数据时加载下一页
		if (mOnLoadListener != null && !mLoading && !mFinished && getAdapter() != null
				&& totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount counts the footer. With 1 footer and 10 rows the total is 11, and a
			// first visible row of 5 with 6 rows visible gives 5+6 >= 11, so a load starts. The
			// flag is set before posting, because onScroll keeps firing while scrolling and would
			// queue more loads.
			mLoading = true;
			// 不在布局过程中回调
			post(new Runnable() {
				@Override
				public void run() {
					// Runs later from the view's message queue on the UI thread, not during the
					// current scroll pass. The listener must then call setLoadingMore(false) or
					// finishLoading, or no further load starts.
					mOnLoadListener.onLoad(AutoloadSwipeMenulistView.this);
				}
			});
		}
	}

	public interface OnLoadListener {
		void onLoad(AutoloadSwipeMenulistView listView);
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
