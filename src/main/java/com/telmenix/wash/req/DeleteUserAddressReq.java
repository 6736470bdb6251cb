/*
 * Posts the address id (sent as "id") and the user id to the delete-address endpoint, and returns
 * the response text, or null on failure.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class DeleteUserAddressReq {
	public static String commit(String addr_id, String userId) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("id", addr_id);
		param.put("userId", userId);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/userAddress/deleteUserAddress.do",
				param);
	}
}
