// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), written from its callers
// wxapi/WXPayEntryActivity and util/WepayTool2: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** 请求类型：5 支付，2 发送消息(分享) */
	public abstract int getType();
}
