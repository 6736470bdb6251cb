/*
 * Sends the uname and lockRef values in one POST to the coupon-unlock endpoint and returns the
 * reply string as HttpRequester.postRequest produces it.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class UnLockCouponReq {
	public static String commit(String uname, String lockRef) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("uname", uname);
		param.put("lockRef", lockRef);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/coupon/unLockCoupon.do",
				param);
	}
}
