/*
 * A reply type whose data field holds the Order the back end returns.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.Order;

public class OneKeyOrderRsp extends BaseResponce {
	Order data;

	public Order getData() {
		return data;
	}

	public void setData(Order data) {
		this.data = data;
	}
}
