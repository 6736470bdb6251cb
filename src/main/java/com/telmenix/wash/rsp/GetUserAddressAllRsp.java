/*
 * Response wrapper that carries the returned addresses as a list of MyAddr in data.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.MyAddr;

import java.util.List;

public class GetUserAddressAllRsp extends BaseResponce {
	List<MyAddr> data;

	public List<MyAddr> getData() {
		return data;
	}

	public void setData(List<MyAddr> data) {
		this.data = data;
	}
	
	
}
