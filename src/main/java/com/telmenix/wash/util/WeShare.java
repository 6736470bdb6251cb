/*
 * Shares a coupon web page through the WX API. The constructor creates the API and registers it
 * with the app id, so share can be called right after. share builds a page message whose URL
 * carries uname and marketingId as query parameters and whose title is the app name. When sendReq
 * reports failure, a toast is posted to the UI thread.
 */
package com.telmenix.wash.util;

import android.app.Activity;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.activity.Const;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享红包活动：MarketingActivity 页面里的 JS 传来 "uname:marketingId"（活动页地址里的两个参数），
 * 分享的是带这两个参数的领红包页 Const.Request.goToGetCoupon
 */
public class WeShare {
	Activity activity;
	IWXAPI api;

	public WeShare(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, Const.WE_APP_ID, false);
		api.registerApp(Const.WE_APP_ID);
	}

	public void share(String uname, String marketingId) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Const.Request.goToGetCoupon + "?uname=" + uname + "&marketingId=" + marketingId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = activity.getString(R.string.app_name);
		msg.description = "红包活动";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// A false result from sendReq means the request was not handed over, and only in that case
		// does the user see a message.
		if (!api.sendReq(req)) {
			// JS 调用不在主线程，提示放到主线程
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
