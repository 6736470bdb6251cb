/*
 * Registers a user with a phone number and an SMS code. onClick checks the number and runs
 * GetCodeTask; once a code is typed, it runs RegisterTask. Both tasks call the server off the UI
 * thread and report back only as messages through getHandler(). Each message's what code picks a
 * case in handlerMessage, which shows toasts or the waiting dialog or applies the result. A
 * successful code request locks the phone field and starts a once-a-second Timer countdown that
 * drives the get-code button label; onStop cancels the countdown and onRestart resumes it from the
 * remaining timeCount. A successful registration saves the user id and phone in SettingsInfo,
 * sends three local broadcasts and finishes the activity.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.UserInfo;
import com.telmenix.wash.req.RegisterUserReq;
import com.telmenix.wash.req.SendSmForVerifyMobliePhoneReq;
import com.telmenix.wash.rsp.RegisterUserRsp;
import com.telmenix.wash.rsp.SendSmForVerifyMobliePhoneRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.PhoneCheck;
import com.telmenix.wash.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	TextView titleTv;
	TextView getCodeBtn;
	/**
	 * Set by startRef. It is non-null once any countdown has begun, which onRestart relies on.
	 */
	private Timer timer;
	EditText phoneNumEt;
	EditText codeEt;
	Button registerConfirmBtn;
	SettingsInfo settings;
	String phoneNum;
	String codeContent;
	
	LocalBroadcastManager broadcastManager;
	
	LoadingDialog operationWaitingDialog;
	
	/**
	 * Seconds left before a new code may be requested. It is reset to 100 on each successful code
	 * request and decremented on the timer thread after every tick, so it reads -1 once the 0 tick
	 * has been posted.
	 */
	private int timeCount = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// findMyViews sets broadcastManager, which the registration-success case uses, so all
		// three setup calls must finish before a task can post a result.
		initDatas();
		findMyViews();
		initMyViews();
	}

	private void initDatas() {
		settings = SettingsInfo.getInstance(getInstance());
		operationWaitingDialog = new LoadingDialog(this);
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		
		case Const.Message.MSG_REQUEST_FAIL: // request failed
		case Const.Message.MSG_GET_DATA_FAIL: // server exception
			// Both failure kinds show the text the task placed in msg.obj; appending "" turns a
			// null obj into the text null instead of throwing.
			Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
			break;
		case Const.Message.MSG_REQUEST_CODE_SUCC: // verification code requested
			codeContent = (String) msg.obj;
			// Reset before startRef because the first tick fires at once and sends the current
			// value.
			timeCount = 100;
			// With the phone field disabled, the register click rereads the same number the code
			// was sent to.
			phoneNumEt.setEnabled(false);
			getCodeBtn.setEnabled(false);
			Toast.makeText(getApplicationContext(), "获取成功,即将收到验证码短信", Toast.LENGTH_LONG).show();
			startRef();
			break;
		case Const.Message.MSG_USER_REGISTER_SUCC: // register succeeded
			UserInfo userInfo = (UserInfo) msg.obj;
			// SettingsInfo now holds the new user's phone, which YueActivity later uses as its
			// balance query key.
			settings.setUserId(userInfo.getUserId());
			settings.setUserPhone(userInfo.getPhoneNum());
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_succ), Toast.LENGTH_LONG).show();
			// refresh menu
			Intent refreshMenuUserIntent = new Intent("com.telmenix.wash.refresh_menu");
			refreshMenuUserIntent.putExtra("refresh_user_info", true);
			broadcastManager.sendBroadcast(refreshMenuUserIntent);
			
			// refresh order
			broadcastManager.sendBroadcast(new Intent(Const.Filter.ORDER_REFRESH_FILTER));
			// refresh hong bao
			broadcastManager.sendBroadcast(new Intent(Const.Filter.FETCH_HONG_BAO));
			
			finish();
			
			break;
		case Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG: // operation waiting
			String waitingPrompt = (String) msg.obj;
			if (operationWaitingDialog != null) {
				// Any dialog already showing is cancelled so a second request does not stack
				// dialogs; a new LoadingDialog is built because the prompt is a constructor
				// argument.
				operationWaitingDialog.cancel();
			}
			operationWaitingDialog = new LoadingDialog(this, waitingPrompt);
			operationWaitingDialog.show();
			break;
		case Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG: // operation finished
			if (operationWaitingDialog != null) {
				operationWaitingDialog.cancel();
			}
			break;
		case Const.Message.MSG_SECEND_COUNT: // countdown tick
			int second = msg.arg1;
			// arg1 is the value of timeCount before that tick's decrement. Starting from 100, the
			// ticks show 100, 99 … 1, and the 101st tick (arg1 0) cancels the timer and makes the
			// button clickable again.
			if (second == 0) {
				if (timer != null) {
					timer.cancel();
					getCodeBtn.setText("重新获取验证码");
					getCodeBtn.setEnabled(true);
				}
			} else {
				getCodeBtn.setText(second + "秒后重新获取");
			}
			break;
			
		}
	}

	private void findMyViews() {
		titleTv = (TextView)findViewById(R.id.tv_common_title);
		getCodeBtn = (TextView) findViewById(R.id.btn_get_code);
		phoneNumEt = (EditText) findViewById(R.id.et_phonenum_edit);
		codeEt = (EditText) findViewById(R.id.et_code_edit);
		registerConfirmBtn = (Button) findViewById(R.id.btn_register_confirm);
		registerConfirmBtn.setOnClickListener(this);
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.phone_check));
		// Both fields use the phone keypad, so the code field also opens a numeric input.
		phoneNumEt.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEt.setInputType(InputType.TYPE_CLASS_PHONE);
		getCodeBtn.setOnClickListener(this);
		codeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Confirm is enabled only while the code field holds text, as judged by
				// StringUtil.isEmpty.
				String content = s.toString();
				if (StringUtil.isEmpty(content)) {
					registerConfirmBtn.setEnabled(false);
				} else {
					registerConfirmBtn.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view is matched by identity.
		if (v == getCodeBtn) {
			phoneNum = phoneNumEt.getText().toString().trim();
			// No request is sent unless the trimmed number is non-empty and passes PhoneCheck;
			// each failure shows its own toast.
			if (StringUtil.isEmpty(phoneNum)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_no_phonenum),
						Toast.LENGTH_LONG).show();
			} else {
				boolean isLegal = PhoneCheck.check(phoneNum);
				if (!isLegal) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_phonenum),
							Toast.LENGTH_LONG).show();
				} else {
					new GetCodeTask(phoneNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} else if (v == registerConfirmBtn) {
			String code = codeEt.getText().toString().trim();
			phoneNum = phoneNumEt.getText().toString().trim();
			// Only the code field gates this button; the phone number is sent as currently typed.
			new RegisterTask(phoneNum, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void startRef() {
		// A new Timer is made without cancelling any old one. The get-code button stays disabled
		// until the 0 tick cancels the timer, and onStop cancels it before onRestart calls this
		// again.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's own thread, so it only posts a message; the button
				// label is changed in the MSG_SECEND_COUNT case.
				Message msg = getHandler().obtainMessage();
				msg.what = Const.Message.MSG_SECEND_COUNT;
				msg.arg1 = timeCount--;
				msg.sendToTarget();
			}

		}, 0, 1000); // 立即执行, 每隔1000ms执行一次task

	}
	
	/**
	 * Requests an SMS code for one number. onPreExecute shows the waiting dialog, doInBackground
	 * posts exactly one outcome message, and onPostExecute hides the dialog.
	 */
	class GetCodeTask extends AsyncTask<Void, Void, Void> {
		
		String phoneNum;
		
		public GetCodeTask(String phoneNum) {
			this.phoneNum = phoneNum;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG, "正在获取验证码").sendToTarget();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String jsonRsp = SendSmForVerifyMobliePhoneReq.commit(phoneNum);
			// A null reply counts as a network failure. Otherwise the parsed success flag chooses
			// between passing rsp.getData() on as the code content and passing on the server's
			// message.
			if (jsonRsp == null) {
				getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, "网络异常，获取验证码失败").sendToTarget();
			} else {
				SendSmForVerifyMobliePhoneRsp rsp = JsonHelper.jsonToObject(jsonRsp, SendSmForVerifyMobliePhoneRsp.class);
				Log.e("------------------", "rsp:" + rsp);
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_REQUEST_CODE_SUCC, rsp.getData()).sendToTarget();
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
		}
	}
	
	/**
	 * Follows the same steps as GetCodeTask. On success it builds a UserInfo from the typed phone
	 * and the user id in the response, and handlerMessage stores it.
	 */
	class RegisterTask extends AsyncTask<Void, Void, Void> {
		
		String phoneNum;
		String checkCode;
		
		public RegisterTask(String phoneNum, String checkCode) {
			this.phoneNum = phoneNum;
			this.checkCode = checkCode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG, "正在注册...").sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String jsonRsp = RegisterUserReq.commit(phoneNum, checkCode);
			if (jsonRsp == null) {
				// A null reply is sent as MSG_REQUEST_FAIL with a string resource; handlerMessage
				// toasts it the same way as MSG_GET_DATA_FAIL.
				getHandler().obtainMessage(Const.Message.MSG_REQUEST_FAIL, 
										getResources().getString(R.string.msg_request_fail)).sendToTarget();
			} else {
				RegisterUserRsp rsp = JsonHelper.jsonToObject(jsonRsp, RegisterUserRsp.class);
				if (rsp.isSuccFlag()) {
					UserInfo userInfo = new UserInfo();
					userInfo.setPhoneNum(phoneNum);
					userInfo.setUserId(rsp.getData().getUserId());
					getHandler().obtainMessage(Const.Message.MSG_USER_REGISTER_SUCC, userInfo).sendToTarget();
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// the countdown that onStop cancelled goes on
		if (timer != null && timeCount >= 0) {
			// Resumes only if a countdown was started and its 0 tick was not yet posted. Example:
			// if the activity stops at timeCount 40, the restarted timer's first tick shows 40.
			startRef();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			// Stops ticks while the activity is not visible; timeCount keeps its value for
			// onRestart.
			timer.cancel();
		}
		if (operationWaitingDialog != null) {
			operationWaitingDialog.cancel();
		}
	}

}
