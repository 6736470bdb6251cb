// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), written from its callers
// util/WepayTool2, activity/MarketingActivity, wxapi/WXPayEntryActivity and util/WeShare.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	public boolean registerApp(String appId);

	/** 发请求给微信；没发出时返回 false */
	public boolean sendReq(BaseReq req);

	/** 处理微信回到应用的 intent：是微信的回应时交给 handler 并返回 true */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
