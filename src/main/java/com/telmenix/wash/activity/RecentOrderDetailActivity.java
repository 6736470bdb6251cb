/*
 * Shows the user's most recent order, with status, receiver phone and address, pay button state
 * and an itemized price table, and leads on to payment, all orders or a new order.
 * RecentlyOrderDetailTask fetches the order on create, on onNewIntent, on every local broadcast
 * matching ORDER_REFRESH_FILTER, and when the pay screen returns asking for a refresh. Each run
 * queues a waiting message, one outcome message from the background thread and a hide message from
 * onPostExecute, all handled in handlerMessage. The handler stores the fetched OrderDetail in
 * orderDetail, which the pay button's click handler reads later. The broadcast receiver is
 * registered in initData and unregistered in onDestroy.
 */
package com.telmenix.wash.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Order;
import com.telmenix.wash.model.OrderDetail;
import com.telmenix.wash.model.WashItemSubtVo;
import com.telmenix.wash.req.QueryRecentlyOrderDetailReq;
import com.telmenix.wash.rsp.QueryRecentlyOrderDetailRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentOrderDetailActivity extends BaseActivity implements View.OnClickListener{
	
	TextView titleTv;
	TextView allOrdersTv;
	
	LinearLayout orderUserInfoLay;
	LinearLayout orderInfoLay;
	LinearLayout orderInfoParent;
	Button payTwoBtn;
	RelativeLayout noOderLay;
	
	TextView detailTv;
	
	ScrollView containerSv;
	
	ImageView loadingImage;
	RelativeLayout networkExLay;
	RelativeLayout waitingLay;
	
	TextView orderNoTv;
	TextView orderTimeTv;
	TextView orderReceiverAddr;
	TextView orderReceiverPhoneTv;
	TextView statusTv;
	
	SettingsInfo settings;
	
	App app;
	
	/**
	 * The four column header strings, added in initData and read by index 0 to 3 in
	 * generateFourColLabel.
	 */
	List<String> lables;
	
	LocalBroadcastManager broadcastMgr;
	RefreshReceiver refreshReceiver = new RefreshReceiver();
	
	Order order;
	OrderDetail orderDetail;
	List<WashItemSubtVo> washItems;
	
	/**
	 * Recomputed on each pay click: true when any item's price string is exactly "9.9" or "9.90".
	 */
	boolean canUseYiYuan = false;

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();
			break;
		case Const.Message.MSG_SHOW_DO_ORDER_VIEW:
			noOderLay.setVisibility(View.VISIBLE);
			break;
		case Const.Message.MSG_INIT_ORDER_DETAIL_VIEW:
			// A null payload leaves the previous orderDetail and the views it drew unchanged.
			if (msg.obj != null) {
				orderDetail = (OrderDetail)msg.obj;
				initOrderView(orderDetail);
			}
			
			break;
		// This arrives after MSG_SHOW_DO_ORDER_VIEW or MSG_INIT_ORDER_DETAIL_VIEW, because those
		// are queued from doInBackground before onPostExecute posts it. It hides only the waiting
		// layout.
		case Const.Message.MSG_HIDE_WAITING_PROMPT:
			hideWaiting();
			break;
		case Const.Message.MSG_REQUEST_FAIL:
			showNetExcep();
			break;
		// Only a toast; the content area stays as showWaiting left it, and the later hide message
		// removes the spinner.
		case Const.Message.MSG_GET_DATA_FAIL:
			Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recent_order);
		// initData must run first: it registers the refresh receiver, loads settings for the
		// task's user id and fills the header labels that initOrderView needs.
		initData();
		findMyViews();
		initMyViews();
		new RecentlyOrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initData() {
		settings= SettingsInfo.getInstance(this);
		
		app = (App)this.getApplication();
		
		broadcastMgr = LocalBroadcastManager.getInstance(this);
		broadcastMgr.registerReceiver(refreshReceiver,
						new IntentFilter(Const.Filter.ORDER_REFRESH_FILTER));
		
		lables = new ArrayList<String>();
		lables.add("名称");
		lables.add("单价");
		lables.add("数量");
		lables.add("小计");
	}
	
	private void findMyViews() {
		this.titleTv = (TextView)findViewById(R.id.tv_common_title);
		this.allOrdersTv = (TextView)findViewById(R.id.tv_icon_right);
		this.orderUserInfoLay = (LinearLayout)findViewById(R.id.ll_order_user_info);
		this.orderInfoLay = (LinearLayout)findViewById(R.id.ll_order_info_);
		this.orderInfoParent = (LinearLayout)findViewById(R.id.ll_order_info_parent);
		this.payTwoBtn = (Button)findViewById(R.id.btn_pay_two);
		this.noOderLay = (RelativeLayout)findViewById(R.id.rl_no_order);
		this.detailTv = (TextView)findViewById(R.id.tv_has_detail);
		this.loadingImage = (ImageView)findViewById(R.id.iv_loading);
		this.networkExLay = (RelativeLayout)findViewById(R.id.rl_network_ex);
		this.waitingLay = (RelativeLayout)findViewById(R.id.waiting_lay);
		this.containerSv = (ScrollView)findViewById(R.id.sv_content_container);
		this.orderReceiverPhoneTv = (TextView)findViewById(R.id.tv_order_receiver_phone);
		this.orderReceiverAddr = (TextView)findViewById(R.id.tv_order_receiver_addr);
		this.orderNoTv = (TextView)findViewById(R.id.tv_order_no);
		this.orderTimeTv = (TextView)findViewById(R.id.tv_order_time);
		this.statusTv = (TextView)findViewById(R.id.tv_order_detail_status);
	}
	
	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_recent_order));
		allOrdersTv.setOnClickListener(this);
		payTwoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == allOrdersTv) {
			startAllOrdersActivity();
		} else if (v == payTwoBtn) {
			// Payment is allowed only when the order has at least one wash item and its step is at
			// or past ORDER_STEP_WASH_CHOTHES; otherwise the same toast is shown for both cases.
			int orderStep = orderDetail.getOrderSimpleVo().getOrderStep();
			if (orderDetail.getWashItemSubtVoList() == null || orderDetail.getWashItemSubtVoList().isEmpty()) {
				Toast.makeText(getApplicationContext(), "当前状态不能付款", Toast.LENGTH_LONG).show();
			} else {
				if (orderStep < Const.OrderStep.ORDER_STEP_WASH_CHOTHES) {
					Toast.makeText(getApplicationContext(), "当前状态不能付款", Toast.LENGTH_LONG).show();
				} else {
					int washItemSize = 0;
					canUseYiYuan = false;
					Log.e("-----------------", "order detail:" + orderDetail);
					for (WashItemSubtVo w : orderDetail.getWashItemSubtVoList()) {
						// washItemSize totals the item counts parsed from subtNum strings, e.g.
						// items with "2" and "3" give 5; the price check is an exact string match,
						// so "9.900" does not count.
						washItemSize += Integer.parseInt(w.getSubtNum());
						if (w.getPrice().equals("9.9") || w.getPrice().equals("9.90")) {
							canUseYiYuan = true;
						}
					}
					startPayActivity(orderDetail.getOrderSimpleVo().getOrderNumber(), orderDetail.getTotalPrice(), 
							washItemSize, canUseYiYuan);
				}
			}
		}
	}
	
	private void startAllOrdersActivity() {
		Intent intent = new Intent(RecentOrderDetailActivity.this, AllOdersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * cols must hold at least four entries; only the first four are shown.
	 */
	private void generateFourColLabel(LinearLayout parent, List<String> cols) {
		View v = this.getLayoutInflater().inflate(R.layout.order_label_row, null);
		TextView t1 = (TextView)v.findViewById(R.id.col1);
		TextView t2 = (TextView)v.findViewById(R.id.col2);
		TextView t3 = (TextView)v.findViewById(R.id.col3);
		TextView t4 = (TextView)v.findViewById(R.id.col4);
		
		t1.setText(cols.get(0));
		t2.setText(cols.get(1));
		t3.setText(cols.get(2));
		t4.setText(cols.get(3));
		
		parent.addView(v);
	}
	
	/**
	 * One row per item, showing name, unit price, count and subtotal exactly as the server strings
	 * give them, all in black.
	 */
	private void generateFourColRow(LinearLayout parent, List<WashItemSubtVo> items) {
		for (WashItemSubtVo item : items) {
			View v = this.getLayoutInflater().inflate(R.layout.order_item_row, null);
			TextView t1 = (TextView)v.findViewById(R.id.col1);
			TextView t2 = (TextView)v.findViewById(R.id.col2);
			TextView t3 = (TextView)v.findViewById(R.id.col3);
			TextView t4 = (TextView)v.findViewById(R.id.col4);
			
			t1.setTextColor(getResources().getColor(R.color.black));
			t1.setText(item.getWashItemName());
			t2.setTextColor(getResources().getColor(R.color.black));
			t2.setText(item.getPrice());
			t3.setTextColor(getResources().getColor(R.color.black));
			t3.setText(item.getSubtNum());
			t4.setTextColor(getResources().getColor(R.color.black));
			t4.setText(item.getSubtPrice());
			
			parent.addView(v);
		}
	}
	
	private void generateTotal(LinearLayout parent, String total) {
		View v = this.getLayoutInflater().inflate(R.layout.order_total_price, null);
		TextView totalTv = (TextView)v.findViewById(R.id.tv_order_pay_count);
		totalTv.setText(total);
		parent.addView(v);
	}
	
	/**
	 * The order number, total, item count and discount flag are passed as extras under these keys.
	 */
	private void startPayActivity(String orderNum, String totalPay, int size, boolean canUseYiYuan) {
		Intent intent = new Intent(this, PayActivity2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("totalPay", totalPay);
		intent.putExtra("washItemSize", size);
		intent.putExtra("canUseYiYuan", canUseYiYuan);
		// REQUEST_PAY is what onActivityResult checks for.
		startActivityForResult(intent, Const.RequestCode.REQUEST_PAY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refetch happens only when the pay screen returns RESULT_OK with a true "refresh"
		// extra; other results leave the screen as it was.
		if (requestCode == Const.RequestCode.REQUEST_PAY && resultCode == RESULT_OK) {
			if (data.getBooleanExtra("refresh", false)) {
				new RecentlyOrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * Resets the screen to the loading state by hiding the error, content and no-order areas.
	 */
	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		networkExLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
		containerSv.setVisibility(View.INVISIBLE);
		noOderLay.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides only the spinner layout, so what remains visible is whatever the outcome message
	 * already set.
	 */
	private void hideWaiting() {
		waitingLay.setVisibility(View.INVISIBLE);
	}

	private void showNetExcep() {
		waitingLay.setVisibility(View.INVISIBLE);
		containerSv.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.VISIBLE);
		noOderLay.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A new intent delivered to the running instance reloads the order rather than reusing the
	 * shown data.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new RecentlyOrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * payStatus 0 shows an enabled pay button, while 1 and 2 disable it with different text and do
	 * not change its visibility; any other value leaves the button untouched. Empty phone,
	 * address, number or time leaves the previous text in place.
	 */
	private void initOrderView(OrderDetail order) {
		containerSv.setVisibility(View.VISIBLE);
		Order o = order.getOrderSimpleVo();
		statusTv.setText("(" + o.getOrderStepDesc() + ")");
		if (o.getPayStatus() == 0) {
			payTwoBtn.setVisibility(View.VISIBLE);
			payTwoBtn.setText("去付款");
			payTwoBtn.setEnabled(true);
			payTwoBtn.setTextColor(getResources().getColor(R.color.text_white));
		} else if (o.getPayStatus() == 1) {
			payTwoBtn.setText("已付款");
			payTwoBtn.setEnabled(false);
			payTwoBtn.setTextColor(getResources().getColor(R.color.bg_skyblue));
		} else if (o.getPayStatus() == 2) {
			payTwoBtn.setText("付款中");
			payTwoBtn.setEnabled(false);
			payTwoBtn.setTextColor(getResources().getColor(R.color.bg_skyblue));
		}
		if (!StringUtil.isEmpty(o.getMpNo())) {
			orderReceiverPhoneTv.setText(o.getMpNo());
		}
		if (!StringUtil.isEmpty(o.getAddress())) {
			orderReceiverAddr.setText(o.getAddress());
		}
		if (!StringUtil.isEmpty(o.getOrderNumber())) {
			orderNoTv.setText(o.getOrderNumber());
		}
		if (!StringUtil.isEmpty(o.getOrderTime())) {
			orderTimeTv.setText(o.getOrderTime());
		}
		if (order.getWashItemSubtVoList() == null || order.getWashItemSubtVoList().isEmpty()) {
			detailTv.setVisibility(View.VISIBLE);
			orderInfoLay.setVisibility(View.GONE);
		} else {
			detailTv.setVisibility(View.INVISIBLE);
			orderInfoLay.setVisibility(View.VISIBLE);
			List<WashItemSubtVo> items = order.getWashItemSubtVoList();
			// Clearing first keeps repeated refreshes from stacking tables; the table is built as
			// header, then item rows, then the total prefixed with ￥.
			orderInfoParent.removeAllViews();
			generateFourColLabel(orderInfoParent, lables);
			generateFourColRow(orderInfoParent, items);
			generateTotal(orderInfoParent, "￥" + order.getTotalPrice());
		}
	}
	
	public void addOrder(View v) {
		startDoOrderActivity();
	}

	private void startDoOrderActivity() {
		Intent intent = new Intent(RecentOrderDetailActivity.this, DoOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Pairs with the registration in initData, so broadcasts stop starting tasks once the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastMgr.unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * Each run posts the waiting prompt on the UI thread, then one outcome message from the
	 * background, then the hide message once doInBackground has finished.
	 */
	class RecentlyOrderDetailTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The request is keyed by the user id stored in settings.
			String jsonRes = QueryRecentlyOrderDetailReq.commit(settings.getUserId());
			Log.e("-------------", "json res:"+jsonRes);
			if (jsonRes == null) {
				getHandler().obtainMessage(Const.Message.MSG_REQUEST_FAIL,
						getResources().getString(R.string.msg_request_fail)).sendToTarget();
			} else {
				QueryRecentlyOrderDetailRsp rsp = 
						JsonHelper.jsonToObject(jsonRes, QueryRecentlyOrderDetailRsp.class);
				// A successful response with null data means there is no recent order, so the
				// no-order layout is shown instead of the detail.
				if (rsp.isSuccFlag()) {
					if (rsp.getData() == null) {//没有最近订单
						getHandler().obtainMessage(Const.Message.MSG_SHOW_DO_ORDER_VIEW).sendToTarget();
					} else {
						getHandler().obtainMessage(Const.Message.MSG_INIT_ORDER_DETAIL_VIEW, rsp.getData()).sendToTarget();
					}
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL,
							rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT).sendToTarget();
		}
	}
	
	/**
	 * Every matching broadcast starts a new task on the thread pool, so runs can overlap and each
	 * posts its own messages.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new RecentlyOrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
}
