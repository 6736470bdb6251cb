/*
 * Posts a fixed reqCode string to the skAlipay key endpoint, taking no caller input, and returns
 * the reply string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class SkAlipayReq {
	public static String commit() {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("reqCode", "YOUR_REQ_CODE");

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/key/skAlipay.do",
				param);
	}
}
