/*
 * Base class for screens with a left sliding menu. A subclass passes its layout id through the
 * constructor. onCreate registers the activity with App, creates the handler, sets the layout and
 * attaches a SlidingMenu hosting MenuFragment, which receives the handler so it can request
 * MSG_MENU_TOGGLE. Resume and pause are reported to Umeng analytics, and onDestroy removes the
 * activity from App.
 */
package com.telmenix.wash.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telmenix.wash.R;
import com.telmenix.wash.fragment.BaseFragment;
import com.telmenix.wash.fragment.MenuFragment;
import com.umeng.analytics.MobclickAgent;

public class MenuActivity extends FragmentActivity {
	SlidingMenu slidingMenu;
	protected MenuActivity activity = this;
	int layoutId;
	BaseFragment menuFragment;
	Handler handler;
	App app;

	public MenuActivity() {

	}

	public MenuActivity(int layoutId) {
		this.layoutId = layoutId;
	}


	public MenuActivity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		app = (App) this.getApplication();
		// Paired with delActivity in onDestroy.
		app.addActivity(this);
		// The handler must exist before initMenu hands it to MenuFragment.
		this.initHandler();
		this.initMenu();
	}

	private void initMenu() {
		setContentView(layoutId);
		menuFragment = new MenuFragment();
		menuFragment.setHandler(handler);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowDrawable(R.drawable.shadow_right);
		slidingMenu.setBehindOffset(260);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setMenu(R.layout.menu_frame);
		// The menu slides the content view, which setContentView has already set, so the layout
		// must be in place before this call.
		slidingMenu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (activity.isFinishing()) {
					return;
				}
				switch (msg.what) {

				case Const.Message.MSG_MENU_TOGGLE:// 切换侧滑菜单
					MenuActivity.this.getMenu().toggle();
					break;

				}

			}

		};

	}

	protected SlidingMenu getMenu() {
		return slidingMenu;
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
