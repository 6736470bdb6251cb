// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written from its callers
// util/WepayTool2, activity/MarketingActivity, wxapi/WXPayEntryActivity and util/WeShare. The API it
// makes stands in for WeChat on a device: a payment is answered unpaid (user cancelled) unless a
// test has called setPaid(true); sharing is not possible (no WeChat on the device).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** 支付结果：false 未支付（默认） */
	static boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context);
	}

	/**
	 * 仅供测试：让之后的支付请求回答已支付(true)或未支付(false)。只在测试自己的代码里调用，
	 * 用完后设回 false。
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
