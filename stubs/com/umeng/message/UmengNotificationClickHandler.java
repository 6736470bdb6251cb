// Stand-in for the Umeng push SDK's UmengNotificationClickHandler (com.umeng.message), written
// from its caller activity/App, which overrides dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** 点击自定义动作的通知时调用；默认什么也不做 */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
