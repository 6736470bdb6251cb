package com.telmenix.wash.swipelist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list row as SwipeMenuListView shows it: the adapter's row view at full width, and right of it
 * the menu, one TextView per menu item in item order. The row opens by scrolling the menu into
 * view; a click on a menu item goes to the list, which reports it and closes the row.
 */
public class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;
	private int mMenuWidth;
	/** 本次滑动开始时的偏移 */
	private int mStartOffset;

	public SwipeMenuLayout(View contentView, SwipeMenu menu,
			final SwipeMenuListView listView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenu = menu;
		Context context = getContext();

		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView itemView = new TextView(context);
			itemView.setGravity(Gravity.CENTER);
			itemView.setText(item.getTitle());
			itemView.setTextColor(item.getTitleColor());
			if (item.getTitleSize() > 0) {
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			itemView.setBackground(item.getBackground());
			final int index = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}

		addView(mContentView);
		addView(mMenuView);
	}

	public View getContentView() {
		return mContentView;
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	/**
	 * The adapter position of the row shown.
	 */
	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * True when the menu has items to swipe to.
	 */
	public boolean hasMenu() {
		return mMenuWidth > 0;
	}

	public boolean isOpen() {
		return getScrollX() > 0;
	}

	public void openMenu() {
		scrollTo(mMenuWidth, 0);
	}

	public void closeMenu() {
		scrollTo(0, 0);
	}

	/**
	 * A horizontal swipe starts on this row.
	 */
	void startSwipe() {
		mStartOffset = getScrollX();
	}

	/**
	 * Follows the finger: dx is its move since the swipe started, negative to the left.
	 */
	void swipe(float dx) {
		int offset = (int) (mStartOffset - dx);
		offset = Math.max(0, Math.min(offset, mMenuWidth));
		scrollTo(offset, 0);
	}

	/**
	 * The finger is up: opens the menu if more than half of it shows, else closes it.
	 */
	void finishSwipe() {
		if (getScrollX() > mMenuWidth / 2) {
			openMenu();
		} else {
			closeMenu();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		// 菜单在内容右侧, 打开时整行左移
		mMenuView.layout(width, 0, width + mMenuWidth, height);
	}
}
