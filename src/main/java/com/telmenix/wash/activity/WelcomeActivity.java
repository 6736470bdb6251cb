/*
 * Splash screen: onCreate posts one delayed message through BaseActivity's handler, and its
 * arrival opens MainActivity.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.telmenix.wash.R;

/**
 * 启动页：显示闪屏，稍后进入主界面
 */
public class WelcomeActivity extends BaseActivity {

	private static final int MSG_START_MAIN = 1;
	// 闪屏停留时间（毫秒）
	private static final long SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// If the splash is already finishing when the message arrives, BaseActivity drops it and
		// MainActivity is not opened.
		getHandler().sendEmptyMessageDelayed(MSG_START_MAIN, SPLASH_DELAY);
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_MAIN:
			startActivity(new Intent(this, MainActivity.class));
			// Finishing here means back from MainActivity does not return to the splash.
			finish();
			break;
		}
	}
}
