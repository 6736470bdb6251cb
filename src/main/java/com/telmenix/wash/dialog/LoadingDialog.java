/*
 * A dialog in DialogStyle showing the loading layout, with one message line that can be changed
 * while the dialog is open.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.telmenix.wash.R;

/**
 * 操作等待提示框：转圈加一行提示文字
 */
public class LoadingDialog extends Dialog {
	TextView msgTv;

	public LoadingDialog(Context context) {
		super(context, R.style.DialogStyle);
		setContentView(R.layout.view_tips_loading);
		msgTv = (TextView) findViewById(R.id.tips_loading_msg);
	}

	/**
	 * Runs the one-argument constructor, then sets the message.
	 */
	public LoadingDialog(Context context, String msg) {
		this(context);
		setText(msg);
	}

	public void setText(String msg) {
		msgTv.setText(msg);
	}
}
