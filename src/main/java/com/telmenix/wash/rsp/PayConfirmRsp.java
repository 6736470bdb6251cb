/*
 * Pay-confirm response wrapper whose data payload is a PayConfigInfo, null until set.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.PayConfigInfo;

public class PayConfirmRsp extends BaseResponce {
	PayConfigInfo data;

	public PayConfigInfo getData() {
		return data;
	}

	public void setData(PayConfigInfo data) {
		this.data = data;
	}
	
}
