/*
 * Confirms deleting an order whose number is supplied through setOrderNumber. builder() inflates
 * del_order_dialog, wires OK and cancel, and sizes the container to 85% of the screen width.
 * show(), isShowing() and cancel() rely on it having run first. OK forwards the current order
 * number to OrderDelOkBtnClickedListener and then closes. With no listener set, OK does nothing,
 * while cancel always closes.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telmenix.wash.R;

public class OrderDelDialog implements OnClickListener {

	private Context context;
	Dialog dialog;
	Button okBtn,cancelBtn;
	LinearLayout container;
	Display display;
	String orderNumber;
	boolean isDefault = false;
	OrderDelOkBtnClickedListener orderDelOkClickedListener;

	public OrderDelDialog(Context context) {
		super();
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	

	public String getOrderNumber() {
		return orderNumber;
	}



	/**
	 * The number is read only when OK is clicked, so it can be set after builder() or changed
	 * between shows of the same instance.
	 */
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	//设置（点击对话框的确定按钮的监听器）
	public void setOrderDelOkClickedListener(OrderDelOkBtnClickedListener orderDelOkClickedListener){
		this.orderDelOkClickedListener = orderDelOkClickedListener;
	}
	
	public interface OrderDelOkBtnClickedListener{
		public void onOrderDelOkBtnClick(String orderNumber);
	}
	
	
	public OrderDelDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.del_order_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context,R.style.DialogStyle);
		container = (LinearLayout) view
				.findViewById(R.id.ll_add_addr_dialog_container);
		okBtn = (Button) view.findViewById(R.id.btn_add_addr_ok);				
		okBtn.setOnClickListener(this);
		cancelBtn = (Button)view.findViewById(R.id.btn_add_addr_cancel);
		cancelBtn.setOnClickListener(this);
		
		dialog.setContentView(view);
		int width = (int) (display.getWidth()*0.85);
		container.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

		return this;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}


	@Override
	public void onClick(View v) {
		if(v == okBtn){
			if(orderDelOkClickedListener!=null){
				// Passes null if setOrderNumber was never called.
				orderDelOkClickedListener.onOrderDelOkBtnClick(orderNumber);
				// Closing happens only after a listener has been notified; with none set the
				// dialog stays open.
				cancel();
			}
		}else if(v==cancelBtn){
			cancel();
		}
		
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	public void cancel(){
		dialog.cancel();
	}
	

}
