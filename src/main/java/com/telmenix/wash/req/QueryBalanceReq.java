/*
 * Posts the given uname to the balance query endpoint and returns the reply string unchanged from
 * postRequest.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class QueryBalanceReq {
	public static String commit(String uname) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("uname", uname);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/balance/queryBalance.do",
				param);
	}
}
