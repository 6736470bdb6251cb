/*
 * Shows a dialog for editing one address, filled in from an EditAddrInfo, with a text field, a
 * default-address checkbox, a locate icon and OK and cancel buttons. builder() must run before
 * show(), isShowing() or cancel(), because it creates the Dialog and finds the views those methods
 * use. Tapping the icon starts a MyLocation with this object as its listener and shows a waiting
 * dialog. onReceiveLocation then fills the field or its hint, closes the waiting dialog and stops
 * locating. OK passes the trimmed text, the checkbox state and the unchanged address id to the
 * registered listener, then closes the dialog.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.telmenix.wash.R;
import com.telmenix.wash.location.MyLocation;
import com.telmenix.wash.model.EditAddrInfo;
import com.telmenix.wash.util.StringUtil;

public class UpdateAddressDialog implements View.OnClickListener,
		BDLocationListener {
	private Context context;
	Button okBtn, cancelBtn;
	Display display;
	LinearLayout container;
	Dialog dialog;
	EditText locationEt;
	/**
	 * Starts from addrInfo, follows the checkbox through its change listener, and is the value
	 * sent on OK.
	 */
	boolean isDefault = false;
	String addr;
	/**
	 * Passed back unchanged on OK so the listener knows which address was edited.
	 */
	String addrId;

	EditAddrOkBtnClickedListener okClickedListener;
	CheckBox defaultAddrBox;
	ImageView locationIv;
	/**
	 * A new instance is made on each icon tap; onReceiveLocation stops whichever instance was
	 * assigned last.
	 */
	MyLocation myLocation;
	LoadingDialog operationWaitingDialog;

	public UpdateAddressDialog(Context context, EditAddrInfo addrInfo) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.isDefault = addrInfo.isDefault();
		this.addr = addrInfo.getAddr();
		this.addrId = addrInfo.getId();
		// Created once and reused for every locate request; its text is set here, so each show
		// displays the same message.
		operationWaitingDialog = new LoadingDialog(context);
		operationWaitingDialog.setText("正在定位...");
	}

	public UpdateAddressDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.update_addr_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.DialogStyle);

		// 获取自定义Dialog布局中的控件
		container = (LinearLayout) view
				.findViewById(R.id.ll_edit_addr_dialog_container);

		locationIv = (ImageView) view.findViewById(R.id.iv_icon_location);
		locationIv.setOnClickListener(this);

		locationEt = (EditText) view.findViewById(R.id.et_dialog_location);
		locationEt.setText(addr);

		okBtn = (Button) view.findViewById(R.id.btn_edit_addr_ok);
		okBtn.setOnClickListener(this);

		cancelBtn = (Button) view.findViewById(R.id.btn_edit_addr_cancel);
		cancelBtn.setOnClickListener(this);

		defaultAddrBox = (CheckBox) view.findViewById(R.id.cb_default_addr);
		defaultAddrBox.setChecked(isDefault);
		defaultAddrBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheck) {
						isDefault = isCheck;
					}
				});
		// 定义Dialog布局和参数
		dialog.setContentView(view);
		// Width is 85% of the display width, cast down to int. For example, a 1080 px display
		// gives 918 px. Height wraps the content.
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

	@Override
	public void onClick(View v) {
		// Compares identity against the views stored in builder(), so builder() must have run
		// before any click arrives.
		if (v == locationIv) {
			myLocation = new MyLocation(context, UpdateAddressDialog.this);
			myLocation.start();
			operationWaitingDialog.show();
		} else if (v == okBtn) {

			// With empty text a toast is shown and the dialog stays open. With no listener
			// registered, OK does nothing and the dialog also stays open.
			if (StringUtil.isEmpty(locationEt.getText().toString())) {
				Toast.makeText(context, "您还没有填写地址", Toast.LENGTH_LONG).show();
			} else if (okClickedListener != null) {

				okClickedListener.onEditOkBtnClick(locationEt.getText().toString().trim(), isDefault,addrId);
				// cancel() clears the field before closing, so the typed text is not kept in the
				// view.
				cancel();
			}
		} else if (v == cancelBtn) {
			cancel();
		}
	}

	/*
	 * 接收定位结果，填入地址
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		int locationType = location.getLocType();
		// Only network and GPS fixes count as success. Any other type shows the failure hint
		// and a toast.
		if (locationType != BDLocation.TypeNetWorkLocation && locationType != BDLocation.TypeGpsLocation) {
			String addr = context.getResources()
					.getString(R.string.get_addr_fail_edit);
			locationEt.setHint(addr);
			Toast.makeText(context, "定位失败", Toast.LENGTH_LONG).show();
		} else {
			// On a network or GPS fix, an empty address string changes only the hint, and any text
			// already in the field stays.
			String addr = location.getAddrStr();

			if (StringUtil.isEmpty(addr)) {
				addr = context.getResources()
						.getString(R.string.get_addr_fail_edit);
				locationEt.setHint(addr);
			} else {
				locationEt.setText(addr);
			}
		}
		// Runs for success and failure alike, so the first result closes the waiting dialog and
		// stops locating.
		operationWaitingDialog.cancel();
		myLocation.stop();
	}

	public void setOkClickedListener(EditAddrOkBtnClickedListener okClickedListener) {
		this.okClickedListener = okClickedListener;

	}

	/**
	 * Implemented by the caller to receive the edited address, the default flag and the id given
	 * in the constructor.
	 */
	public interface EditAddrOkBtnClickedListener {
		void onEditOkBtnClick(String address, boolean isDefault,String addrId);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void cancel() {
		locationEt.setText("");
		dialog.cancel();
	}

}
