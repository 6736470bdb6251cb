/*
 * A plain settings holder for one swipe-menu button; SwipeMenuLayout reads its title, colour,
 * size, background and width when it builds a row's menu. The context is kept only so
 * setTitle(int) can look up a string resource.
 */
package com.telmenix.wash.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: width in px, background, title with its size (sp) and colour.
 */
public class SwipeMenuItem {

	private Context mContext;
	private String title;
	private Drawable background;
	private int titleColor;
	private int titleSize;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	/**
	 * A size of 0 or less leaves the TextView's default text size, because SwipeMenuLayout applies
	 * only sizes above 0.
	 */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	/**
	 * Width in pixels, and it adds to the row's menu width; if every item has width 0, the row
	 * cannot be swiped.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
