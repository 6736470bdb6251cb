/*
 * Confirms payment for an order. It logs each input, joins the pay-type and pay-amount lists into
 * strings, and adds a fixed payStatus, the total and the coupon number. It then posts the map and
 * returns the reply string.
 */
package com.telmenix.wash.req;

import android.util.Log;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayConfirmReq {

	/*
	 * Pay types and pay amounts are sent as comma-separated lists.
	 */
	public static String commit(String userId, String orderNumber,
			List<String> payTypes, List<String> payAmounts,
			String totalPayAmount, String couponNo) {

		// Every argument is written at error log level before the request is built.
		Log.e("-------------", "userid:" + userId);
		Log.e("-------------", "orderNumber:" + orderNumber);
		Log.e("-------------", "payTypes:" + payTypes);
		Log.e("-------------", "payAmounts:" + payAmounts);
		Log.e("-------------", "orderPayAmount:" + totalPayAmount);
		Log.e("-------------", "couponNo:" + couponNo);

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("userId", userId);
		param.put("orderNumber", orderNumber);

		String payType = "";

		// Adds a comma after every element except the last, so ["1","3"] gives "1,3". A single
		// element gives no comma, an empty list leaves the empty string, and a null list throws.
		for (int i = 0; i < payTypes.size(); i++) {
			payType = payType + payTypes.get(i);
			if (i != payTypes.size() - 1) {
				payType = payType + ",";
			}
		}

		param.put("payType", payType);

		String payAmount = "";
		// Amounts are joined the same way, e.g. ["10.00","5.50"] gives "10.00,5.50". Their
		// positions line up with payType only if both lists are in the same order.
		for (int i = 0; i < payAmounts.size(); i++) {
			payAmount = payAmount + payAmounts.get(i);
			if (i != payAmounts.size() - 1) {
				payAmount = payAmount + ",";
			}
		}


		param.put("payAmount", payAmount);
		
		// payStatus is always the int 1, whatever the inputs are.
		param.put("payStatus", 1);
		param.put("orderPayAmount", totalPayAmount);

		param.put("couponNo", couponNo);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/pay/payConfirm.do",
				param);
	}
}
