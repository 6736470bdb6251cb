/*
 * Builds a dialog that holds one progress bar. The constructor reads the default display, and
 * builder inflates the layout and sizes its container to a share of the screen width. Callers then
 * show the dialog, set the bar through getProgressBar and cancel the dialog when they are done.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telmenix.wash.R;

/**
 * 下载进度对话框，进度条0~100由调用者设置。builder() must run before the other calls.
 */
public class DownloadProgressDialog {
	private Context context;
	Dialog dialog;
	LinearLayout container;
	ProgressBar progressBar;
	Display display;

	public DownloadProgressDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public DownloadProgressDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.downlaod_progress_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.DialogStyle);
		container = (LinearLayout) view
				.findViewById(R.id.ll_download_dialog_container);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_download_progress);

		// For example, a 720-pixel-wide display gives a container (int)(720*0.85) = 612 pixels
		// wide.
		dialog.setContentView(view);
		// 屏幕宽度的85%
		container.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * The bar is handed out directly, so callers set its progress themselves.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void cancel() {
		dialog.cancel();
	}
}
