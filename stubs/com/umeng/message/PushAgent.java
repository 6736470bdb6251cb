// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message), written from its caller
// activity/App. A plain push service with no server: it keeps the handlers it is given; no
// message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	UmengNotificationClickHandler notificationClickHandler;
	UmengMessageHandler messageHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}
}
