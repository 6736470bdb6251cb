// Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay): the answer to a PayReq
// that the WeChat stand-in hands to wxapi/WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
