/*
 * Holds references to two TextViews, so code can reach them again without another lookup.
 */
package com.telmenix.wash.model;

import android.widget.TextView;

public class Text2Holder {

	public TextView t1, t2;
}
