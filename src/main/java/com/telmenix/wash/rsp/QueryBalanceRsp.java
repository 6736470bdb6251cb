/*
 * Balance-query response wrapper whose data payload is a Banlance object, null until set.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.Banlance;

public class QueryBalanceRsp extends BaseResponce {
	Banlance data;

	public Banlance getData() {
		return data;
	}

	public void setData(Banlance data) {
		this.data = data;
	}
	
}
