/*
 * Response wrapper whose WepayInfo data WepayTool2 reads after JSON parsing, but only when
 * isSuccFlag is true.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.WepayInfo;

public class GetPrePayIdRsp extends BaseResponce {
	WepayInfo data;

	public WepayInfo getData() {
		return data;
	}

	public void setData(WepayInfo data) {
		this.data = data;
	}
	
}
