/*
 * Holds a reference to a single TextView, so it can be reached again without another lookup.
 */
package com.telmenix.wash.model;

import android.widget.TextView;

public class TextHolder {
	public TextView tv;
}
