/*
 * Builds an upgrade prompt with OK and Cancel buttons. The constructor only reads the default
 * display. builder inflates the layout, wires both buttons to this object's onClick and sizes the
 * content to a share of the screen width. OK passes the current apkUrl to the listener, if one is
 * set, and either button then cancels the dialog.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telmenix.wash.R;

/**
 * 建议升级对话框，确定后把apk下载地址交给监听器。builder() must run before show().
 */
public class ApkUpgradeDialog implements View.OnClickListener {
	private Context context;
	/**
	 * Null until builder runs; show and onClick both use it.
	 */
	Dialog dialog;
	Button okBtn, cancelBtn;
	LinearLayout container;
	/**
	 * Read in the constructor and used by builder to size the container.
	 */
	Display display;
	OnUpgradeOkClickedListener okClickedListener;
	String apkUrl;

	public ApkUpgradeDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ApkUpgradeDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.apk_upgrade_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.DialogStyle);
		container = (LinearLayout) view
				.findViewById(R.id.ll_upgrade_apk_dialog_container);
		okBtn = (Button) view.findViewById(R.id.btn_upgrade_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) view.findViewById(R.id.btn_upgrade_cancel);
		cancelBtn.setOnClickListener(this);

		// After the content is set, the container is resized; for example, a 1080-pixel-wide
		// display gives (int)(1080*0.85) = 918 pixels wide, with height wrapped.
		dialog.setContentView(view);
		// 屏幕宽度的85%
		container.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public void show() {
		// A second show while the dialog is visible does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The url is read when OK is clicked, so it may be set after show().
	 */
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setOkClickedListener(OnUpgradeOkClickedListener okClickedListener) {
		this.okClickedListener = okClickedListener;
	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by identity. The listener runs before the dialog is
		// cancelled, and with no listener set, OK only closes the dialog.
		if (v == okBtn) {
			if (okClickedListener != null) {
				// apkUrl is null here if setApkUrl was never called.
				okClickedListener.okClicked(apkUrl);
			}
			dialog.cancel();
		} else if (v == cancelBtn) {
			dialog.cancel();
		}
	}

	public interface OnUpgradeOkClickedListener {
		void okClicked(String apkUrl);
	}
}
