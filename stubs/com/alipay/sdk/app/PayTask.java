// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), written from its callers
// util/AlipayTool and util/AlipayTool2. A payment service that answers unpaid: pay() returns
// resultStatus 6001 (user cancelled) unless a test has called setPaid(true), then 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** 支付结果：false 未支付（默认） */
	static boolean paid;

	public PayTask(Activity activity) {
	}

	/**
	 * 支付订单，返回 resultStatus={..};memo={..};result={..}
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/**
	 * 仅供测试：让之后的 pay() 回答已支付(true)或未支付(false)。只在测试自己的代码里调用，
	 * 用完后设回 false。
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
