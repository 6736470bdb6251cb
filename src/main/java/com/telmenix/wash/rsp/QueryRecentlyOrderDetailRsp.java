/*
 * Same shape as QueryOrderDetailRsp: a base reply whose data is one OrderDetail.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.OrderDetail;

public class QueryRecentlyOrderDetailRsp extends BaseResponce {
	OrderDetail data;

	public OrderDetail getData() {
		return data;
	}

	public void setData(OrderDetail data) {
		this.data = data;
	}
}
