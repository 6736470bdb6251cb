// Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi), made by
// WXAPIFactory. A payment request comes back, as WeChat sends it back, to the app's
// <package>.wxapi.WXPayEntryActivity with a pay response: errCode -2 (user cancelled), or 0 once a
// test has called WXAPIFactory.setPaid(true). Other requests (sharing) are not sent: there is no
// WeChat on the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiImpl implements IWXAPI {
	static final String EXTRA_TYPE = "_wxapi_command_type";
	static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	/** 支付请求/回应的类型 */
	static final int TYPE_PAY = 5;

	Context context;

	WXApiImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req.getType() != TYPE_PAY) {
			// 分享等：设备上没有微信，请求发不出去
			return false;
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_TYPE, TYPE_PAY);
		intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.paid ? 0 : -2);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent.getIntExtra(EXTRA_TYPE, 0) != TYPE_PAY) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
		handler.onResp(resp);
		return true;
	}
}
