/*
 * Turns a downward pull at the list's top into header height and drives the header through its
 * three states. onTouchEvent divides finger movement by OFFSET_RADIO, switches between normal and
 * ready around headerHeight, and on release either starts a refresh or shrinks the header to 0.
 * stopRefresh is the caller's side of that exchange. The header's visible height exists only as
 * the container's layout height.
 */
package com.telmenix.wash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmenix.wash.R;

/**
 * 下拉刷新列表. Pulling the list down from its top shows the header (xlistview_header); releasing
 * it once pulled past the header's height starts a refresh: the header stays open and
 * IXListViewListener.onRefresh is called, until stopRefresh closes it. Loading more at the bottom
 * is not switched on, so the footer (xlistview_footer) stays hidden.
 */
public class XListView extends ListView {

	/** 下拉距离与手指移动距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Header states; setHeaderState ignores a repeat of the current state, so the arrow, spinner
	 * and hint change only on a real transition.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener listViewListener;

	private View headerContainer;
	private View headerArrow;
	private ProgressBar headerProgressBar;
	private TextView headerHintTv;
	private TextView headerTimeTv;
	/** 头部内容的完整高度 */
	private int headerHeight;
	private int headerState = STATE_NORMAL;
	/**
	 * Set from the release that calls onRefresh until stopRefresh; while it is set, moves leave
	 * the state alone and every release returns the header to headerHeight.
	 */
	private boolean refreshing = false;

	/**
	 * A value of -1 means no start point yet; it is reset on every release.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 列表里的头部包着布局, 布局的高度即露出的高度
		headerContainer = inflater.inflate(R.layout.xlistview_header, null);
		View headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = (ProgressBar) headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHintTv = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTimeTv = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		// 头部内容的高度在布局里写定
		headerHeight = headerContent.getLayoutParams().height;
		// The container starts at height 0 inside a wrapper, so the header takes no space until it
		// is pulled; headerHeight is read from the content's layout height, so that height must be
		// a fixed size in the layout.
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerView.findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * Ends a refresh: the header closes.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Text shown as the last refresh time.
	 */
	public void setRefreshTime(String time) {
		headerTimeTv.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down has set lastY since the last release, this event becomes the start point, so
		// its own move counts as 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Acts only while the header row is on screen and either the header is already out or
			// the finger moves down. A 36 px downward move adds 36 / 1.8 = 20 px of header; an
			// upward move shrinks it the same way, never below 0.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉(或收回已拉出的头部)
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!refreshing) {
					setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY
							: STATE_NORMAL);
				}
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				// A release past headerHeight starts a refresh: with headerHeight 60, a header
				// pulled to 75 calls onRefresh and settles at 60, while one at 50 drops back to 0.
				if (!refreshing && getHeaderVisibleHeight() > headerHeight) {
					refreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				// 刷新中停在头部高度, 否则收起
				setHeaderVisibleHeight(refreshing ? headerHeight : 0);
			}
			break;
		}
		// The list's own handling still runs for every event, including the ones that resize the
		// header.
		return super.onTouchEvent(ev);
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Clamped at 0 but not capped above, so a pull can go past headerHeight.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == headerState) {
			return;
		}
		headerState = state;
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_NORMAL:
			headerHintTv.setText("下拉刷新");
			break;
		case STATE_READY:
			headerHintTv.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			headerHintTv.setText("正在加载...");
			break;
		}
	}

	/**
	 * Implemented by the screen holding the list.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
