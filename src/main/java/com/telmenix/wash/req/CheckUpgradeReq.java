/*
 * Sends the caller's app version to the upgrade endpoint and returns the server's reply string.
 */
package com.telmenix.wash.req;

import com.telmenix.wash.net.HttpRequester;

import java.util.HashMap;
import java.util.Map;

public class CheckUpgradeReq {
	public static String commit(int appVersion) {
		Map<String, Object> param = new HashMap<String, Object>();

		// appType goes in as the string "22", while appVersion goes in as an int.
		param.put("appType", "22");
		param.put("appVersion", appVersion);

		HttpRequester hr = new HttpRequester();
		return hr.postRequest(
				"http://api.laundry.example/userappserver-web/upgrade/checkUpgrade.do",
				param);
	}
}
