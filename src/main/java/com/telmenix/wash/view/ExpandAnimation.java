package com.telmenix.wash.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画. The caller sets the visibility it wants first (VISIBLE to expand, GONE to
 * collapse) and then starts this animation on the same view. The view slides by its bottom margin
 * between -height (hidden) and 0 (shown); a collapsing view stays visible while it slides and is
 * set GONE (margin back to 0) when the animation ends. The view's parent must use margin layout params (the order
 * screens put it in a LinearLayout).
 */
public class ExpandAnimation extends Animation {

	private View animatedView;
	private ViewGroup.MarginLayoutParams layoutParams;
	private int marginStart, marginEnd;
	private boolean collapse;
	private boolean ended = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		animatedView = view;
		layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		collapse = view.getVisibility() != View.VISIBLE;

		int height = measureHeight(view);
		if (collapse) {
			// 收起: 从当前位置滑到完全隐藏, 动画期间保持可见
			marginStart = layoutParams.bottomMargin;
			marginEnd = -height;
			view.setVisibility(View.VISIBLE);
		} else {
			// 展开: 从隐藏位置(或中途停下的位置)滑到 0
			marginStart = layoutParams.bottomMargin < 0 ? layoutParams.bottomMargin : -height;
			marginEnd = 0;
			layoutParams.bottomMargin = marginStart;
			view.requestLayout();
		}
	}

	/**
	 * Full height of the view's content at the width its parent gives it.
	 */
	private static int measureHeight(View view) {
		View parent = (View) view.getParent();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		if (parent != null && parent.getWidth() > 0) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
					- lp.leftMargin - lp.rightMargin;
			widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		}
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = marginStart
					+ (int) ((marginEnd - marginStart) * interpolatedTime);
			animatedView.requestLayout();
		} else if (!ended) {
			if (collapse) {
				// 收起完成: 隐藏后边距复原, 之后直接 setVisibility(VISIBLE) 也能正常显示
				animatedView.setVisibility(View.GONE);
				layoutParams.bottomMargin = 0;
			} else {
				layoutParams.bottomMargin = marginEnd;
			}
			animatedView.requestLayout();
			ended = true;
		}
	}
}
