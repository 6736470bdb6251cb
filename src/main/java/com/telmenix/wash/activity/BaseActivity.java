package com.telmenix.wash.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the screens with a title bar. Background tasks post through getHandler(); every message
 * reaches handlerMessage on the main thread, unless the screen is already finishing.
 */
public abstract class BaseActivity extends FragmentActivity {
	App app;
	private Handler handler;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		app = (App) this.getApplication();
		app.addActivity(this);
		this.initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (BaseActivity.this.isFinishing()) {
					return;
				}
				handlerMessage(msg);
			}
		};
	}

	/**
	 * 处理后台任务发来的消息（主线程）
	 */
	protected abstract void handlerMessage(Message msg);

	public Handler getHandler() {
		return handler;
	}

	public BaseActivity getInstance() {
		return this;
	}

	// 标题栏返回按钮
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.delActivity(this);
	}

}
