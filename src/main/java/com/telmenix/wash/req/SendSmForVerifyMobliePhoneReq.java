/*
 * Posts a mobile phone number under the key mpNo to the SMS verification endpoint and returns the
 * reply string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class SendSmForVerifyMobliePhoneReq {

	public static String commit(String mobilePhoneNo) {
		Map<String, Object> param = new HashMap<String, Object>();

		param.put("mpNo", mobilePhoneNo);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/sms/sendSmForVerifyMobliePhone.do",
				param);
	}
}
