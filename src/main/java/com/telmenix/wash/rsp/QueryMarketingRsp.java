/*
 * Marketing-query response wrapper whose data field holds a MarketingInfo payload, null until set.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.MarketingInfo;

public class QueryMarketingRsp extends BaseResponce {
	MarketingInfo data;

	public MarketingInfo getData() {
		return data;
	}

	public void setData(MarketingInfo data) {
		this.data = data;
	}
	
}
