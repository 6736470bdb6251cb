/*
 * Fetches one order's detail by user id and order number in a single POST and returns the back
 * end's reply text exactly as HttpRequester gives it.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class QueryOrderDetailReq {
	public static String commit(String userId, String orderNumber) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);
		param.put("orderNumber", orderNumber);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/order/queryOrderDetail.do",
				param);
	}
}
