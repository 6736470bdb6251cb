/*
 * Posts the user id to the back end's address-list endpoint and returns the raw reply string from
 * HttpRequester.postRequest, without parsing it.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class GetUserAddressAllReq {
	public static String commit(String userId) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/userAddress/getUserAddressAll.do",
				param);
	}
}
