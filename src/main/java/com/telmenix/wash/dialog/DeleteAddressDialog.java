/*
 * Asks the user to confirm deleting one address, given to the constructor, and reports it back
 * through DelAddrOkBtnClickedListener. builder() inflates the layout, wires both buttons and sizes
 * the container to 85% of the screen width. It must be called before show(), isShowing() or
 * cancel(), which all use the Dialog it creates. OK notifies the listener if one is set and then
 * closes; cancel only closes.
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

public class DeleteAddressDialog implements OnClickListener {

	private Context context;
	Dialog dialog;
	Button okBtn,cancelBtn;
	LinearLayout container;
	Display display;
	DelAddrOkBtnClickedListener delOkClickedListener;
	/**
	 * Fixed at construction and passed unchanged to the listener when OK is pressed.
	 */
	String addr;

	public DeleteAddressDialog(Context context,String addr) {
		super();
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		this.addr = addr;
	}
	
	public DeleteAddressDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.del_addr_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context,R.style.DialogStyle);
		container = (LinearLayout) view
				.findViewById(R.id.ll_add_addr_dialog_container);
		okBtn = (Button) view.findViewById(R.id.btn_del_addr_ok);				
		okBtn.setOnClickListener(this);
		cancelBtn = (Button)view.findViewById(R.id.btn_del_addr_cancel);
		cancelBtn.setOnClickListener(this);
		
		dialog.setContentView(view);
		// For example, a 720 px wide screen gives a 612 px wide dialog; height wraps the content.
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
			// OK closes the dialog even when no listener is registered, so the address is then
			// dropped silently.
			if(delOkClickedListener!=null){
				delOkClickedListener.onDelOkBtnClick(addr);
			}
			cancel();
		}else if(v==cancelBtn){
			cancel();
		}
		
	}
	
	//设置（点击对话框的确定按钮的监听器）
	public void setDelOkClickedListener(DelAddrOkBtnClickedListener delOkClickedListener){
		this.delOkClickedListener = delOkClickedListener;
	}
	
	public interface DelAddrOkBtnClickedListener{
		public void onDelOkBtnClick(String addr);
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	public void cancel(){
		dialog.cancel();
	}
	

}
