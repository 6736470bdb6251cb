/*
 * Shows an order amount for confirmation before payment. builder() inflates the layout, wires both
 * buttons, writes the amount text and sizes the container to 85% of the display width. It must run
 * before show(), isShowing() or cancel(). OK calls the registered listener if there is one and
 * closes the dialog in either case; cancel only closes it.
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
import android.widget.TextView;

import com.telmenix.wash.R;

public class YuePayDialog implements View.OnClickListener {
	private Context context;
	Button okBtn, cancelBtn;
	Display display;
	LinearLayout container;
	Dialog dialog;
	/**
	 * Stays null until setOkClickedListener is called; in that case OK only closes the dialog.
	 */
	YuePayOkBtnClickedListener OkClickedListener;
	TextView payNumTv;
	String payNum;

	public YuePayDialog(Context context, String payNum) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.payNum = payNum;
	}

	public YuePayDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.yue_pay_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.DialogStyle);

		// 获取自定义Dialog布局中的控件
		container = (LinearLayout) view
				.findViewById(R.id.ll_yue_pay_dialog_container);		
		okBtn = (Button) view.findViewById(R.id.btn_del_addr_ok);
		okBtn.setOnClickListener(this);

		cancelBtn = (Button) view.findViewById(R.id.btn_del_addr_cancel);
		cancelBtn.setOnClickListener(this);
		
		payNumTv =(TextView) view.findViewById(R.id.tv_dialog_pay_num);
		// payNum is used exactly as given. For example, "25.5" produces "订单金额:25.5元".
		payNumTv.setText("订单金额" + ":" + payNum + "元");
		// 定义Dialog布局和参数
		dialog.setContentView(view);
		// 85% of the display width, as an int, with the height wrapping the content.
		container.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setOkClickedListener(
			YuePayOkBtnClickedListener okClickedListener) {
		this.OkClickedListener = okClickedListener;

	}

	public interface YuePayOkBtnClickedListener {
		void onYuePayOkBtnClick();
	}

	@Override
	public void onClick(View v) {
		if (v == okBtn) {
			if (OkClickedListener != null) {				
				OkClickedListener.onYuePayOkBtnClick();				
			}
			// Runs after the listener returns, and also when no listener is set.
			cancel();
		} else if (v == cancelBtn) {
			cancel();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void cancel() {
		dialog.cancel();
	}

}
