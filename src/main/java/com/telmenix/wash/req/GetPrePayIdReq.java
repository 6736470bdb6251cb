/*
 * Posts uname and outTradeNo to the prepay id endpoint, and returns the response text, or null
 * when the request fails.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class GetPrePayIdReq {
	public static String commit(String uname, String outTradeNo) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("uname", uname);
		param.put("outTradeNo", outTradeNo);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/pay/getPrePayId.do",
				param);
	}
}
