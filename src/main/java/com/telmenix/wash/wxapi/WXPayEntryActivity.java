/*
 * Receives callbacks from the WeChat SDK and relays payment outcomes inside the app. onCreate and
 * onNewIntent hand the delivering intent to the SDK, which calls back onReq or onResp on this
 * activity. For payment responses, onResp shows a toast and sends a local broadcast carrying the
 * result. The activity then closes itself shortly afterwards.
 */
package com.telmenix.wash.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.activity.Const;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	private IWXAPI api;
	
	LocalBroadcastManager broadcastMgr;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// The API object must exist before handleIntent, which dispatches the callback to this
    	// activity.
    	api = WXAPIFactory.createWXAPI(this, Const.WE_APP_ID);
        api.handleIntent(getIntent(), this);
        
        setContentView(R.layout.activity_pay_entry);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current when a running instance receives a new callback.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) { // pay response
			broadcastMgr = LocalBroadcastManager.getInstance(this);
			int code = resp.errCode;
			Intent payResult = new Intent(Const.Filter.WE_PAY_RESULT_FILTER);
			if (code == 0) { // 成功
				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
				// Receivers read "pay_result": errCode 0 gives 1, and any other errCode, e.g. -1,
				// gives 2.
				payResult.putExtra("pay_result", 1);
				broadcastMgr.sendBroadcast(payResult);
			} else {
				Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_LONG).show();
				payResult.putExtra("pay_result", 2);
				broadcastMgr.sendBroadcast(payResult);
			}
		}
		// This delayed finish runs for every response type, not only payments, so the activity
		// never stays open.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 300);
	}
}
