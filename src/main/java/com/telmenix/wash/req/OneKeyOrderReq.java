/*
 * Places a one-key order by posting the user's id, mpNo, address, expected time and remark, and
 * returns the reply string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class OneKeyOrderReq {

	public static String commit(String userId, String mpNo, String address,
			String receiving_time, String userRemark) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);
		param.put("mpNo", mpNo);
		param.put("address", address);
		// The receiving_time argument is sent under the key expectTime.
		param.put("expectTime", receiving_time);
		param.put("userRemark", userRemark);
		// userName is filled with mpNo, and channel is the int 22, the same channel value
		// RegisterUserReq sends.
		param.put("userName", mpNo);
		param.put("channel", 22);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/order/oneKeyOrder.do",
				param);
	}
}
