/*
 * Response wrapper carrying one PagingOrderList as its data.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.PagingOrderList;

public class PagingQueryOrderRsp extends BaseResponce {
	PagingOrderList data;

	public PagingOrderList getData() {
		return data;
	}

	public void setData(PagingOrderList data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Adds the succFlag and msg fields, read directly from BaseResponce, to the text alongside
		// data.
		return "PagingQueryOrderRsp [data=" + data + ", succFlag=" + succFlag
				+ ", msg=" + msg + "]";
	}


}
