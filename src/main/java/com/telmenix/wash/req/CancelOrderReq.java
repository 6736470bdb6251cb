/*
 * Asks the server to cancel an order by posting userId, mpNo, orderNumber and reasonDesc as given,
 * and returns the reply string from postRequest.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class CancelOrderReq {
	public static String commit(String userId, String mpNo, String orderNumber,
			String reasonDesc) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);
		param.put("mpNo", mpNo);
		param.put("orderNumber", orderNumber);
		param.put("reasonDesc", reasonDesc);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/order/cancelOrder.do",
				param);
	}
}
