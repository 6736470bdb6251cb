/*
 * Registers a user by posting mpNo and checkCode as given, with channel fixed at the int 22.
 * Returns the server's reply string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class RegisterUserReq {

	public static String commit(String mpNo, String checkCode) {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("mpNo", mpNo);
		param.put("checkCode", checkCode);
		param.put("channel", 22);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/register/registerUser.do",
				param);
	}
}
