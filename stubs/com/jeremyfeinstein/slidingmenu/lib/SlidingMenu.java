// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written
// from its caller activity/MenuActivity: holds a menu layout behind the activity's content and
// slides the content aside on toggle(). No drag gestures: the menu opens and closes by toggle().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 菜单在左侧，内容向右滑开 */
	public static final int LEFT = 0;
	/** 只滑动内容区（标题栏不动） */
	public static final int SLIDING_CONTENT = 1;

	/** 菜单容器，在内容下面 */
	FrameLayout behindView;
	/** 活动原来的内容，在菜单上面 */
	View contentView;
	Drawable shadowDrawable;
	/** 菜单打开时内容留在屏幕上的宽度(px) */
	int behindOffset;
	int touchModeAbove;
	int mode = LEFT;
	boolean menuShowing;

	public SlidingMenu(Activity activity) {
		super(activity);
		behindView = new FrameLayout(activity);
		behindView.setVisibility(View.INVISIBLE);
		addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 只记下模式：这里不处理拖动，菜单由 toggle() 开关
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		// 菜单宽度 = 屏宽 - behindOffset
		LayoutParams lp = (LayoutParams) behindView.getLayoutParams();
		lp.rightMargin = offset;
		behindView.setLayoutParams(lp);
	}

	// 只有 LEFT
	public void setMode(int mode) {
		// The mode is only stored: placeContent always slides the content to the right, while the
		// library can also put the menu on the right side.
		this.mode = mode;
	}

	public void setMenu(int layoutRes) {
		behindView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behindView, true);
	}

	/**
	 * SLIDING_CONTENT: 把活动的内容(android.R.id.content 的子 View)移到菜单上面，自己放回原处
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentView = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 打开或关闭菜单：打开时内容右移，只留 behindOffset px 在屏幕上
	 */
	public void toggle() {
		// The content jumps to its new place at once, while the library's toggle() animates the
		// slide.
		menuShowing = !menuShowing;
		behindView.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		placeContent();
		invalidate();
	}

	private void placeContent() {
		if (menuShowing) {
			contentView.setTranslationX(Math.max(0, getWidth() - behindOffset));
		} else {
			contentView.setTranslationX(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 宽度变了（第一次布局、转屏）时重新放内容
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 阴影画在内容左边缘
		if (menuShowing && shadowDrawable != null) {
			int right = (int) (contentView.getLeft() + contentView.getTranslationX());
			shadowDrawable.setBounds(right - shadowDrawable.getIntrinsicWidth(), 0, right, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
