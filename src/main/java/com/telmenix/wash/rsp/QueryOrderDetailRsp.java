/*
 * A reply carrying one OrderDetail as data; its toString prints the data and then appends the
 * inherited flag and message text.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.OrderDetail;

public class QueryOrderDetailRsp extends BaseResponce {
	OrderDetail data;

	public OrderDetail getData() {
		return data;
	}

	public void setData(OrderDetail data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "QueryOrderDetailRsp [data=" + data + "]" + super.toString();
	}
}
