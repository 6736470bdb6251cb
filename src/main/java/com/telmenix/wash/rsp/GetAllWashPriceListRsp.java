/*
 * Response wrapper holding a list of ClothesClass entries as its data.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.ClothesClass;

import java.util.List;

public class GetAllWashPriceListRsp extends BaseResponce {
	List<ClothesClass> data;

	public List<ClothesClass> getData() {
		return data;
	}

	public void setData(List<ClothesClass> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Only data appears in the text; the inherited status fields are omitted.
		return "GetAllWashPriceListRsp [data=" + data + "]";
	}
	
}
