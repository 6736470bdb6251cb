/*
 * Shows a dialog where the user types an address, or fills it from a one-shot location fix, marks
 * it as default or not, and hands the trimmed text and flag to a registered listener. The
 * constructor reads the default display and prepares a loading dialog. builder() must run before
 * show(), isShowing() or cancel(), because it creates the Dialog and looks up the views those
 * methods touch. Tapping the location icon starts MyLocation with this object as its callback.
 * onReceiveLocation then writes the result into the text field, closes the loading dialog and
 * stops the locator.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.telmenix.wash.R;
import com.telmenix.wash.location.MyLocation;
import com.telmenix.wash.util.StringUtil;

public class AddAddressDialog implements OnClickListener,BDLocationListener {

	private Context context;
	Dialog dialog;
	Button okBtn,cancelBtn;
	LinearLayout container;
	Display display;
	CheckBox defaultAddrBox;
	/**
	 * Mirrors the checkbox through its change listener; cancel() does not reset it, so a reused
	 * instance keeps the last choice.
	 */
	boolean isDefault = false;
	LoadingDialog operationWaitingDialog ;
	AddAddrOkBtnClickedListener addOkClickedListener;
	ImageView locationIv;
	EditText locationEt;
	/**
	 * Replaced on every tap of the location icon; onReceiveLocation stops whichever instance was
	 * created last.
	 */
	MyLocation myLocation;
	

	public AddAddressDialog(Context context) {
		super();
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		operationWaitingDialog = new LoadingDialog(context);
		operationWaitingDialog.setText("正在定位...");
	}
	
	
	public AddAddressDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.add_addr_dialog, null);
		// 定义Dialog布局和参数
		dialog = new Dialog(context,R.style.DialogStyle);
		container = (LinearLayout) view.findViewById(R.id.ll_add_addr_dialog_container);
		locationIv = (ImageView) view.findViewById(R.id.iv_icon_location);
		locationIv.setOnClickListener(this);
		locationEt = (EditText) view.findViewById(R.id.et_dialog_location);
		okBtn = (Button) view.findViewById(R.id.btn_add_addr_ok);				
		okBtn.setOnClickListener(this);
		cancelBtn = (Button)view.findViewById(R.id.btn_add_addr_cancel);
		cancelBtn.setOnClickListener(this);		
		defaultAddrBox = (CheckBox) view.findViewById(R.id.cb_default_addr);
		defaultAddrBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isDefault = isChecked;
			}
		});		 
		dialog.setContentView(view);
		// The dialog is 85% of the screen width, e.g. 1080 px gives 918 px, and its height wraps
		// the content.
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
		if(v==locationIv){
			// A new locator is started on each tap, with this dialog as the BDLocationListener
			// that receives the fix.
			myLocation = new MyLocation(context, this);
			myLocation.start();
			operationWaitingDialog.show();
		}else if(v == okBtn){
			// The emptiness check runs on the untrimmed text, while the listener below receives
			// the trimmed text.
			if(StringUtil.isEmpty(locationEt.getText().toString())){
				Toast.makeText(context, "您还没有填写地址", Toast.LENGTH_LONG).show();
			}else{
				// With no listener registered, OK neither reports nor closes, so the dialog stays
				// open.
				if(addOkClickedListener!=null){
					addOkClickedListener.onAddOkBtnClick(locationEt.getText().toString().trim(),isDefault);
					cancel();
				}
			}
		}else if(v==cancelBtn){
			cancel();
		}
	}


	@Override
	public void onReceiveLocation(BDLocation location) {
		int locType = location.getLocType();
		String addrStr = null;
		// Only network and GPS fix types count as success; any other type leaves the field's text
		// as it was, sets a failure hint and shows a toast.
		if(locType==BDLocation.TypeNetWorkLocation||locType==BDLocation.TypeGpsLocation){
			addrStr = location.getAddrStr();
			// A successful fix with no address string is handled like a failure for the hint, but
			// no toast is shown.
			if(StringUtil.isEmpty(addrStr)){
				addrStr = context.getResources().getString(R.string.get_addr_fail_edit);
				locationEt.setHint(addrStr);
			}else{
				locationEt.setText(addrStr);
			}
		}else{
			addrStr = context.getResources().getString(R.string.get_addr_fail_edit);
			locationEt.setHint(addrStr);
			Toast.makeText(context, "定位失败", Toast.LENGTH_LONG).show();
		}
		
		// Runs for every outcome, so the waiting dialog closes and the locator stops even when the
		// fix failed.
		operationWaitingDialog.cancel();
		myLocation.stop();
		
		
	}
	
	//设置（点击对话框的确定按钮的监听器）
	public void setAddOkClickedListener(AddAddrOkBtnClickedListener okClickedListener){
		this.addOkClickedListener = okClickedListener;
	}
	
	public interface AddAddrOkBtnClickedListener{
		public void onAddOkBtnClick(String addr,boolean isDefault);
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}


	public void cancel() {
		// Clears the typed address so a later show() starts empty; the default flag and any
		// failure hint are kept.
		locationEt.setText("");
		dialog.cancel();	
	}
}
