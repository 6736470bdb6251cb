// Stand-in for the Umeng push SDK's UmengMessageHandler (com.umeng.message), written from its
// caller activity/App, which overrides dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** 收到自定义消息时调用；默认什么也不做 */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
