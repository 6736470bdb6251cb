/*
 * Fetches the full wash price list from the getAllWashPriceListForPrice endpoint. It posts an
 * empty parameter map and returns the reply string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class GetAllWashPriceListForPriceReq {

	public static String commit() {
		Map<String, Object> param = new HashMap<String, Object>();

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/washPrice/getAllWashPriceListForPrice.do",
				param);
	}
}
