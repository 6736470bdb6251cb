/*
 * Builds a horizontal-bar ProgressDialog with a maximum of 100 for the given Activity; the caller
 * must still show it and update its progress.
 */
package com.telmenix.wash.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class MyProgressDialog {

	public static ProgressDialog progressHorizontal(Activity context){
		ProgressDialog mProgressDialog; 
		mProgressDialog = new ProgressDialog(context);
				
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		return mProgressDialog;
	}
}
