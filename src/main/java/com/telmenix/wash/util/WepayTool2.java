/*
 * Starts a WeChat Pay payment for one order. pay fetches prepay data from the server in a
 * background AsyncTask, keyed by the stored user phone and the trade number. The task reports
 * success or failure to a Handler created in the constructor. On success the Handler registers the
 * app, fills the PayReq from the returned WepayInfo and sends it through the WeChat API; on
 * failure it shows a toast. The same Handler also shows or hides a LoadingDialog when asked.
 */
package com.telmenix.wash.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telmenix.wash.activity.Const;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.WepayInfo;
import com.telmenix.wash.req.GetPrePayIdReq;
import com.telmenix.wash.rsp.GetPrePayIdRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WepayTool2 {
	Map<String, String> resultunifiedorder;
	Activity activity;

	IWXAPI msgApi;
	PayReq req;

	String uname;
	LoadingDialog operationWaitingDialog;
	Handler handler;
	String outTradeNo;

	/**
	 * Whole seconds since the epoch; for example, 12345678 ms gives 12345.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	public WepayTool2(Activity activity, String outTradeNo) {
		this.activity = activity;
		this.outTradeNo = outTradeNo;
		// The phone is read once here, so later changes in settings do not affect this instance.
		this.uname = SettingsInfo.getInstance(activity).getUserPhone();

		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(activity, null);
		operationWaitingDialog = new LoadingDialog(activity);
		// Bound to the Looper of the constructing thread, so messages from the AsyncTask are
		// handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CALL_PAY_SUCC: // call pay succ.
					// registerApp runs before sendReq on each success, and genPayReq overwrites
					// the shared req in place.
					msgApi.registerApp(Const.WE_APP_ID);
					WepayInfo info = (WepayInfo) msg.obj;
					genPayReq(info);
					msgApi.sendReq(req);
					if (operationWaitingDialog != null) {
						operationWaitingDialog.cancel();
					}
					break;
				case MSG_CALL_PAY_FAIL:
					Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
					if (operationWaitingDialog != null) {
						operationWaitingDialog.cancel();
					}
					break;

				case Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG: // show waiting dialog with prompt
					String prompt = (String) msg.obj;
					if (operationWaitingDialog != null) {
						operationWaitingDialog.cancel();
					}
					// Any existing dialog is cancelled first, so this tool shows at most one
					// waiting dialog.
					operationWaitingDialog = new LoadingDialog(activity, prompt);
					operationWaitingDialog.show();
					break;
				case Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG: // hide waiting dialog
					if (operationWaitingDialog != null) {
						operationWaitingDialog.cancel();
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Every field except appId and timeStamp comes from the server's WepayInfo; timeStamp is taken
	 * on the device when the request is built.
	 */
	private void genPayReq(WepayInfo info) {
		Log.e("------------", "info:" + info);
		req.appId = Const.WE_APP_ID;
		req.partnerId = info.getPartnerId();
		req.prepayId = info.getPrepayId();
		req.packageValue = "prepay_id=" + info.getPrepayId();
		req.nonceStr = info.getNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());
		req.sign = info.getSign();
	}

	public void pay() {
		GetPrepayIdTask task = new GetPrepayIdTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class GetPrepayIdTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String jsonRes = GetPrePayIdReq.commit(uname, outTradeNo);

			// A null reply counts as failure and ends the task early.
			if (jsonRes == null) {
				handler.obtainMessage(MSG_CALL_PAY_FAIL).sendToTarget();
				return null;
			}
			GetPrePayIdRsp resp = JsonHelper.jsonToObject(jsonRes,
					GetPrePayIdRsp.class);

			// Only the success case passes the WepayInfo on; both failure paths send a message
			// with no payload.
			if (resp.isSuccFlag()) {
				handler.obtainMessage(MSG_CALL_PAY_SUCC, resp.getData())
						.sendToTarget();
			} else {
				handler.obtainMessage(MSG_CALL_PAY_FAIL).sendToTarget();
			}

			return null;
		}

	}

	/*
	 * handler what code
	 */
	private static final int MSG_CALL_PAY_SUCC = 1;
	/**
	 * Handler codes for the prepay result.
	 */
	private static final int MSG_CALL_PAY_FAIL = 2;

}
