/*
 * Posts a coupon lock request and returns the server's reply. The request is built from uname,
 * lockRef, type, couponNo and amount, each passed through unchanged as a string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class LockCouponReq {
	public static String commit(String uname, String lockRef, String type,
			String couponNo, String amount) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("uname", uname);
		param.put("lockRef", lockRef);
		param.put("type", type);
		param.put("couponNo", couponNo);
		param.put("amount", amount);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/coupon/lockCoupon.do",
				param);
	}
}
