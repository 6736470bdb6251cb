/*
 * Holds references to four TextViews, so code can reach them again without another lookup.
 */
package com.telmenix.wash.model;

import android.widget.TextView;

public class Text4Holder {

	public TextView t1, t2, t3, t4;
}
