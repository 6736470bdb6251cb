// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), written from its caller
// util/WepayTool2: a payment request with the fields WepayTool2 sets.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
