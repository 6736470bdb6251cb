/*
 * Response wrapper carrying an AliPayConfig, the type AlipayTool2 reads for its partner, seller
 * and key.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.AliPayConfig;

public class SkAlipayRsp extends BaseResponce {
	AliPayConfig data;

	public AliPayConfig getData() {
		return data;
	}

	public void setData(AliPayConfig data) {
		this.data = data;
	}
	
}
