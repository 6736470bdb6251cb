/*
 * Posts a new address for a user to the addUserAddress endpoint and returns the reply string that
 * postRequest gives back.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class AddUserAddressReq {

	public static String commit(String userId, String consignee_mp_no,
			String addr, boolean is_default) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);
		param.put("consigneeMpNo", consignee_mp_no);
		param.put("address", addr);
		// The default flag goes into the map as a Boolean object, not text, and consigneeName is
		// always sent as an empty string.
		param.put("defaultFlag", is_default);
		param.put("consigneeName", "");

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/userAddress/addUserAddress.do",
				param);
	}
}
