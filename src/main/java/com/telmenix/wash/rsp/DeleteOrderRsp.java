/*
 * Delete-order response wrapper whose data is a list of OneOrderDelRsp entries, null until setData
 * is called.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.OneOrderDelRsp;

import java.util.List;

public class DeleteOrderRsp extends BaseResponce {
	List<OneOrderDelRsp> data;

	public List<OneOrderDelRsp> getData() {
		return data;
	}

	public void setData(List<OneOrderDelRsp> data) {
		this.data = data;
	}


	
}
