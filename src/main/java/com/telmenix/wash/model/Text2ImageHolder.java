/*
 * Holds references to one ImageView and two TextViews, so they can be reached again without
 * another lookup.
 */
package com.telmenix.wash.model;

import android.widget.ImageView;
import android.widget.TextView;

public class Text2ImageHolder {

	public ImageView image;
	public TextView t1, t2;
}
