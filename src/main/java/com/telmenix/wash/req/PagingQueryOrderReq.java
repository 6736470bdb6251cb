/*
 * Asks the back end for one page of a user's orders: userId, pageSize and pageNo go as parameters
 * in a single POST, and the raw reply string is returned.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class PagingQueryOrderReq {
	public static String commit(String userId, int pageSize, int pageNo) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);
		param.put("pageSize", pageSize);
		param.put("pageNo", pageNo);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/order/pagingQueryOrder.do",
				param);
	}
}
