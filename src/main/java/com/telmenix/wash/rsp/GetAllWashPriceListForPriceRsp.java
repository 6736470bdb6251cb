/*
 * Response wrapper holding a list of PriceClothesClass entries as its data.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.PriceClothesClass;

import java.util.List;

public class GetAllWashPriceListForPriceRsp extends BaseResponce {
	List<PriceClothesClass> data;

	public List<PriceClothesClass> getData() {
		return data;
	}

	public void setData(List<PriceClothesClass> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints only data; the inherited status fields are left out of the text.
		return "GetAllWashPriceListRsp [data=" + data + "]";
	}
	
}
