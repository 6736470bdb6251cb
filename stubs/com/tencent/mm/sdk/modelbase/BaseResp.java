// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), written from its caller
// wxapi/WXPayEntryActivity: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 成功，-2 用户取消 */
	public int errCode;

	/** 回应类型：5 支付 */
	public abstract int getType();
}
