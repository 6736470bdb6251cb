/*
 * A side-menu fragment that shows the user's phone and balance and sends menu taps to activities.
 * The order, address, rewards and balance entries first check registration and open
 * RegisterActivity when the user is not registered. Every tap first posts MSG_MENU_TOGGLE to the
 * handler the host set through setHandler. The balance arrives in two ways. QueryBalanceTask runs
 * on each onCreateView and posts to this fragment's own handler. A local broadcast on
 * "com.telmenix.wash.refresh_menu", registered in onCreate and unregistered in onDestroy, can
 * update either the balance or the phone.
 */
package com.telmenix.wash.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.activity.AddrManagerActivity;
import com.telmenix.wash.activity.Const;
import com.telmenix.wash.activity.MarketingActivity;
import com.telmenix.wash.activity.MyRewardsActivity;
import com.telmenix.wash.activity.PayActivity;
import com.telmenix.wash.activity.RecentOrderDetailActivity;
import com.telmenix.wash.activity.RegisterActivity;
import com.telmenix.wash.activity.SettingActivity;
import com.telmenix.wash.activity.TestActivity;
import com.telmenix.wash.activity.YueActivity;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Banlance;
import com.telmenix.wash.req.QueryBalanceReq;
import com.telmenix.wash.rsp.QueryBalanceRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
	RelativeLayout menuOrder, menuAddr, menuSettings, menuHongbao,
			menuActivities, menuYuE;
	ImageView menuCallImage;
	/**
	 * A field separate from BaseFragment's handler. It receives balance results, while menuToggle
	 * uses the one returned by getHandler().
	 */
	Handler handler;
	SettingsInfo settings;
	View view;
	TextView userInfoTv, yueTv;
	LocalBroadcastManager broadcastManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	RefreshInfoReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = SettingsInfo.getInstance(getActivity());
		refreshReceiver = new RefreshInfoReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(refreshReceiver, new IntentFilter(
				"com.telmenix.wash.refresh_menu"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(refreshReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated only once and reused. findMyViews, the new handler and the balance
		// query still run on every onCreateView call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_menu, container, false);
		}
		findMyViews(view);

		// Created here on the main thread, so handleMessage runs there and can update yueTv.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// balance query succeeded
				case Const.Message.MSG_GET_BANLANCE_SUCC: {
					Banlance banlance = (Banlance) msg.obj;
					// The amount is concatenated as it comes. For example, an amount of 12.5 shows
					// "12.5元".
					yueTv.setText(banlance.getAmount() + "元");
				}
					break;
				default:
					break;
				}
			}

		};
		// Runs on the thread pool executor, so it does not wait in the default serial queue behind
		// other AsyncTasks.
		new QueryBalanceTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}

	private void findMyViews(View v) {
		menuOrder = (RelativeLayout) v.findViewById(R.id.menu_order);
		menuOrder.setOnClickListener(this);
		menuAddr = (RelativeLayout) v.findViewById(R.id.menu_addr);
		menuAddr.setOnClickListener(this);
		menuSettings = (RelativeLayout) v.findViewById(R.id.menu_settings);
		menuSettings.setOnClickListener(this);
		menuHongbao = (RelativeLayout) v.findViewById(R.id.menu_reward);
		menuHongbao.setOnClickListener(this);
		menuActivities = (RelativeLayout) v.findViewById(R.id.menu_activity);
		menuActivities.setOnClickListener(this);
		menuCallImage = (ImageView) v.findViewById(R.id.iv_menu_call);
		menuCallImage.setOnClickListener(this);
		menuYuE = (RelativeLayout) v.findViewById(R.id.menu_yue);
		menuYuE.setOnClickListener(this);
		userInfoTv = (TextView) v.findViewById(R.id.tv_user_info);
		// The phone is written only when it is not empty; otherwise the label keeps its layout
		// text.
		if (!StringUtil.isEmpty(settings.getUserPhone())) {
			userInfoTv.setText(settings.getUserPhone());
		}
		yueTv = (TextView) v.findViewById(R.id.tv_menu_yue);
	}

	class RefreshInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {

			// A user-info refresh takes priority over a balance refresh.
			if (data.getBooleanExtra("refresh_user_info", false)) {
				userInfoTv.setText(settings.getUserPhone());
			} else if (data.getBooleanExtra("refresh_yue", false)) {
				// getStringExtra returns null when "banlance" is absent, and the concatenation
				// then shows "null元".
				String amount = data.getStringExtra("banlance");
				yueTv.setText(amount + "元");
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Posted before any navigation, for every click that reaches this listener.
		menuToggle();
		if (v == menuOrder) {
			// The order, address, rewards and balance entries need registration. The settings,
			// activities and call entries open without the check.
			if (!settings.isRegister()) {
				startRegisterActivity();
			} else {
				startRecentOderActivity();
			}
		} else if (v == menuAddr) {
			if (!settings.isRegister()) {
				startRegisterActivity();
			} else {
				startAddrMgrActivity();
			}
		} else if (v == menuSettings) {
			startSettingActivity();
		} else if (v == menuHongbao) {
			if (!settings.isRegister()) {
				startRegisterActivity();
			} else {
				startMyRewardsActivity();
			}
		} else if (v == menuActivities) {
			startMarketActivity();
		} else if (v == menuYuE) {
			if (!settings.isRegister()) {
				startRegisterActivity();
			} else {
				 startYueActivity();
			}
		} else if (v == menuCallImage) {
			startCallActivity("4000000000");
		}
	}

	private void menuToggle() {
		// MSG_MENU_TOGGLE goes to the host's handler. Nothing happens if no handler was set.
		Handler handler = getHandler();
		if (handler != null) {
			// ask the host to toggle the menu
			handler.obtainMessage(Const.Message.MSG_MENU_TOGGLE).sendToTarget();
		}
	}

	/**
	 * Every start method adds FLAG_ACTIVITY_CLEAR_TOP. If that activity already exists in the
	 * task, the activities above it are finished and it comes to the front instead of a new copy
	 * being stacked.
	 */
	private void startRegisterActivity() {
		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startAddrMgrActivity() {
		Intent intent = new Intent(getActivity(), AddrManagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startRecentOderActivity() {
		Intent intent = new Intent(getActivity(),
				RecentOrderDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startSettingActivity() {
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startPayActivity() {
		Intent intent = new Intent(getActivity(), PayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void startTestActivity(){
		Intent intent = new Intent(getActivity(), TestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void startYueActivity() {
		Intent intent = new Intent(getActivity(), YueActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startMyRewardsActivity() {
		Intent intent = new Intent(getActivity(), MyRewardsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startMarketActivity() {
		Intent intent = new Intent(getActivity(), MarketingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startCallActivity(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNum));
		startActivity(intent);
	}

	class QueryBalanceTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and hands the result to the main-thread handler by message.
			// When json is null or the success flag is false, no message is sent and the balance
			// label keeps its current text.
			String name = settings.getUserPhone();
			String json = QueryBalanceReq.commit(name);
			if (json != null) {
				QueryBalanceRsp rsp = JsonHelper
						.jsonToObject(json, QueryBalanceRsp.class);
				if (rsp.isSuccFlag()) {
					handler.obtainMessage(Const.Message.MSG_GET_BANLANCE_SUCC,
							rsp.getData()).sendToTarget();
				}
			}
			return null;
		}

	}

}
