/*
 * Shows the details of one laundry order and lets the user pay for it. On creation it queries the
 * order named by the "orderNumber" intent extra. On a new intent it queries the user's most recent
 * order instead. A local refresh broadcast, or a return from payment with a refresh flag, queries
 * again by the current orderNumber. The background tasks post messages to handlerMessage, which
 * switches between the waiting, network-failure, no-order and content layers and rebuilds the item
 * table. The pay button sums item counts and checks prices before opening the payment screen.
 */
package com.telmenix.wash.activity;

import android.annotation.SuppressLint;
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
import com.telmenix.wash.req.QueryOrderDetailReq;
import com.telmenix.wash.req.QueryRecentlyOrderDetailReq;
import com.telmenix.wash.rsp.QueryOrderDetailRsp;
import com.telmenix.wash.rsp.QueryRecentlyOrderDetailRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class MyOrderDetailActivity3 extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Supplies the user id that both queries send.
	 */
	SettingsInfo settings;
	App app;

	TextView orderReceiverPhoneTv;// 收件人-手机号
	TextView orderReceiverAddr;// 收件人-地址
	TextView orderNoTv;// 订单号
	TextView orderTimeTv;// 下单时间
	RelativeLayout noOderLay;// 如果没订单就显示这个
	TextView detailTv;// 显示订单详情
	TextView statusTv;// 订单状态

	TextView titleTv;// 抬头
	ScrollView containerSv;
	ImageView loadingImage;
	RelativeLayout networkExLay;
	RelativeLayout waitingLay;
	OrderDetail orderDetail;
	Button payTwoBtn;// 去付款按钮
	/**
	 * Starts as the intent extra, then is replaced by the number of each order that loads.
	 */
	String orderNumber;
	
	TextView allOrdersTv;

	// ------- 订单详细信息区域
	LinearLayout orderUserInfoLay;
	LinearLayout orderInfoLay;
	LinearLayout orderInfoParent;
	Order order;
	List<WashItemSubtVo> washItems;
	/**
	 * The four header texts of the item table. generateFourColLabel reads indexes 0 to 3, so at
	 * least four entries are needed.
	 */
	List<String> lables;
	LocalBroadcastManager broadcastMgr;
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	RefreshReceiver refreshReceiver = new RefreshReceiver();

	/**
	 * Recomputed from the item prices on every pay click.
	 */
	boolean canUseYiYuan = false;// 是否可用1元新手价的标识

	@Override
	protected void handlerMessage(Message msg) {
		// The tasks post these messages from onPreExecute, doInBackground and onPostExecute, and
		// every view change for a query happens here.
		switch (msg.what) {
		case Const.Message.MSG_SHOW_WAITING_PROMPT:// 显示等待界面
			showWaiting();
			break;
		case Const.Message.MSG_SHOW_DO_ORDER_VIEW:// 没订单
			// Only this layer is shown here. showWaiting already hid the content before the query,
			// and MSG_HIDE_WAITING_PROMPT later hides the waiting layer.
			noOderLay.setVisibility(View.VISIBLE);

			break;
		case Const.Message.MSG_INIT_ORDER_DETAIL_VIEW:// 有订单
			// A null payload is ignored, so the screen keeps whatever it showed before.
			if (msg.obj != null) {
				orderDetail = (OrderDetail) msg.obj;
				orderNumber = orderDetail.getOrderSimpleVo().getOrderNumber();
				initOrderView(orderDetail);
			}
			break;
		case Const.Message.MSG_HIDE_WAITING_PROMPT:// 禁用等待界面
			hideWaiting();
			break;
		case Const.Message.MSG_REQUEST_FAIL:// 网络连接失败
			showNetExcep();
			break;
		case Const.Message.MSG_GET_DATA_FAIL:// 服务器返回失败
			// Appending "" turns the server message into text, giving "null" when the response
			// carried none.
			Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_order);
		// initData must run before the query because it reads orderNumber from the intent.
		// findMyViews must run before initMyViews, which uses the views it finds.
		initData();
		findMyViews();
		initMyViews();
		// If the extra is missing, orderNumber is null and is sent to the server as is.
		new QueryOrderDetailTask(orderNumber).execute();
	}

	private void initData() {
		settings = SettingsInfo.getInstance(this);
		app = (App) getApplication();
		broadcastMgr = LocalBroadcastManager.getInstance(this);
		broadcastMgr.registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.ORDER_REFRESH_FILTER));
		// Assigned after the receiver is registered, so a broadcast arriving in between would
		// query with a null number.
		orderNumber = getIntent().getStringExtra("orderNumber");
		lables = new ArrayList<String>();
		lables.add("名称");
		lables.add("单价");
		lables.add("数量");
		lables.add("小计");
	}

	/** 获得控件 */
	private void findMyViews() {
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		allOrdersTv=(TextView)findViewById(R.id.tv_icon_right);
		orderUserInfoLay = (LinearLayout) findViewById(R.id.ll_order_user_info);
		orderInfoLay = (LinearLayout) findViewById(R.id.ll_order_info_);
		orderInfoParent = (LinearLayout) findViewById(R.id.ll_order_info_parent);
		payTwoBtn = (Button) findViewById(R.id.btn_pay_two);
		noOderLay = (RelativeLayout) findViewById(R.id.rl_no_order);
		detailTv = (TextView) findViewById(R.id.tv_has_detail);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		networkExLay = (RelativeLayout) findViewById(R.id.rl_network_ex);
		waitingLay = (RelativeLayout) findViewById(R.id.waiting_lay);
		containerSv = (ScrollView) findViewById(R.id.sv_content_container);
		orderReceiverPhoneTv = (TextView) findViewById(R.id.tv_order_receiver_phone);
		orderReceiverAddr = (TextView) findViewById(R.id.tv_order_receiver_addr);
		orderNoTv = (TextView) findViewById(R.id.tv_order_no);
		orderTimeTv = (TextView) findViewById(R.id.tv_order_time);
		statusTv = (TextView) findViewById(R.id.tv_order_detail_status);
	}

	/** 初始化控件 */
	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_recent_order));
		allOrdersTv.setOnClickListener(this);
		payTwoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==allOrdersTv){
			startAllOrdersActivity();
		}else if(v==payTwoBtn){
			// The step is read before the item list is checked.
			int orderStep = orderDetail.getOrderSimpleVo().getOrderStep();
			// Payment is refused unless the order has at least one item and its step is 50 or
			// higher. orderDetail is only assigned by MSG_INIT_ORDER_DETAIL_VIEW, so it holds the
			// last order that was loaded.
			if (orderDetail.getWashItemSubtVoList() == null || orderDetail.getWashItemSubtVoList().isEmpty()
					|| orderStep < Const.OrderStep.ORDER_STEP_WASH_CHOTHES) {
				Toast.makeText(getApplicationContext(), "当前状态不能付款", Toast.LENGTH_LONG).show();
				return;
			}
			// Total piece count across all items. For example, subtNum values "2" and "3" give 5.
			// A non-numeric subtNum makes parseInt throw.
			int washItemSize = 0;
			// Reset first, so the flag from a previous click does not carry over.
			canUseYiYuan = false;
			Log.e("-----------------", "order detail:" + orderDetail);
			for (WashItemSubtVo item : orderDetail.getWashItemSubtVoList()) {
				washItemSize += Integer.parseInt(item.getSubtNum());
				// Prices are compared as exact strings, so only "9.9" or "9.90" set the flag and
				// "9.900" does not.
				if (item.getPrice().equals("9.9") || item.getPrice().equals("9.90")) {
					canUseYiYuan = true;
				}
			}
			startPayActivity(orderDetail.getOrderSimpleVo().getOrderNumber(), orderDetail.getTotalPrice(), washItemSize,
					canUseYiYuan);
		}
	}
	
	 private void startAllOrdersActivity() {
			Intent intent = new Intent(this, AllOdersActivity.class);
			// CLEAR_TOP reuses an existing instance of the list screen and removes the activities
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	/** 生成第一行文字描述种类 */
	private void generateFourColLabel(LinearLayout parent, List<String> lables) {
		View v = getLayoutInflater().inflate(R.layout.order_label_row, null);
		TextView t1 = (TextView) v.findViewById(R.id.col1);
		TextView t2 = (TextView) v.findViewById(R.id.col2);
		TextView t3 = (TextView) v.findViewById(R.id.col3);
		TextView t4 = (TextView) v.findViewById(R.id.col4);
		// Labels are placed by index into the four columns, in the same order as the row columns.
		t1.setText(lables.get(0));
		t2.setText(lables.get(1));
		t3.setText(lables.get(2));
		t4.setText(lables.get(3));
		parent.addView(v);
	}

	/** 产生内容行 */
	private void generateFourColRow(LinearLayout parent, List<WashItemSubtVo> items) {
		// One inflated row per item, in list order. Name, price, count and subtotal are shown
		// exactly as the strings the item returns.
		for (final WashItemSubtVo item : items) {
			View v = getLayoutInflater().inflate(R.layout.order_item_row, null);
			TextView t1 = (TextView) v.findViewById(R.id.col1);
			TextView t2 = (TextView) v.findViewById(R.id.col2);
			TextView t3 = (TextView) v.findViewById(R.id.col3);
			TextView t4 = (TextView) v.findViewById(R.id.col4);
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
		// The caller passes the total already formatted, for example "￥25.00".
		View v = getLayoutInflater().inflate(R.layout.order_total_price, null);
		TextView totalTv = (TextView) v.findViewById(R.id.tv_order_pay_count);
		totalTv.setText(total);
		parent.addView(v);
	}

	private void startPayActivity(String orderNum, String totalPay, int size, boolean canUseYiYuan) {
		Intent intent = new Intent(this, PayActivity2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extras are orderNum, totalPay, washItemSize and canUseYiYuan.
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("totalPay", totalPay);
		intent.putExtra("washItemSize", size);
		intent.putExtra("canUseYiYuan", canUseYiYuan);
		// REQUEST_PAY is the value onActivityResult checks before refreshing.
		startActivityForResult(intent, Const.RequestCode.REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付页返回后按需刷新
		if (requestCode == Const.RequestCode.REQUEST_PAY && resultCode == RESULT_OK) {
			// A reload happens only when the result carries refresh set to true. A missing extra
			// counts as false.
			if (data.getBooleanExtra("refresh", false)) {
				// The refresh queries by orderNumber, which follows the order on screen, also when a
				// recent-order load replaced the launching intent's.
				new QueryOrderDetailTask(orderNumber).execute();
			}
		}
	}

	/** 显示等待界面 */
	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		networkExLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
		containerSv.setVisibility(View.INVISIBLE);
		noOderLay.setVisibility(View.INVISIBLE);
	}

	/** 隐藏等待界面 */
	private void hideWaiting() {
		// Only the waiting layer is hidden here. The content becomes visible through
		// initOrderView, and the empty view through MSG_SHOW_DO_ORDER_VIEW.
		waitingLay.setVisibility(View.INVISIBLE);
	}

	/** 显示网络连接失败界面 */
	private void showNetExcep() {
		// Hides the waiting, content and no-order layers so that only the network error shows.
		waitingLay.setVisibility(View.INVISIBLE);
		containerSv.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.VISIBLE);
		noOderLay.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's extras are not read. The user's most recent order is queried on the
		// thread pool instead.
		new RecentlyOrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initOrderView(OrderDetail order) {
		// Only the content is made visible here. The no-order layer was hidden earlier by
		// showWaiting.
		containerSv.setVisibility(View.VISIBLE);
		Order o = order.getOrderSimpleVo();
		statusTv.setText("(" + o.getOrderStepDesc() + ")");
		// Pay status 0 means unpaid, 1 means paid and 2 means paying. Any other value leaves the
		// button's text and enabled state as they were. Only status 0 sets the button visible.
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
		// An empty field keeps the text the view already had, which may belong to a previously
		// shown order.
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
		// With no items, the detail placeholder text is shown in place of the table.
		if (order.getWashItemSubtVoList() == null || order.getWashItemSubtVoList().isEmpty()) {
			detailTv.setVisibility(View.VISIBLE);
			orderInfoLay.setVisibility(View.GONE);
		} else {
			detailTv.setVisibility(View.INVISIBLE);
			orderInfoLay.setVisibility(View.VISIBLE);
			List<WashItemSubtVo> items = order.getWashItemSubtVoList();
			// Clears the old rows first, so repeated loads rebuild the table and do not stack onto
			// it.
			orderInfoParent.removeAllViews();
			generateFourColLabel(orderInfoParent, lables);
			generateFourColRow(orderInfoParent, items);
			// The total gets a ￥ prefix. For example, "25.00" becomes "￥25.00".
			generateTotal(orderInfoParent, "￥" + order.getTotalPrice());
		}
	}

	/** 立即下单 */
	public void addOrder(View v) {
		// Opens the order-placing screen, clearing the activities above an existing instance.
		startDoOrderActivity();
	}

	private void startDoOrderActivity() {
		Intent intent = new Intent(this, DoOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Adds nothing beyond the superclass behaviour.
		super.onWindowFocusChanged(hasFocus);
	}

	/** 查询订单详细信息 */
	@SuppressLint("NewApi")
	class QueryOrderDetailTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The number is captured at construction, so later changes to the activity's orderNumber
		 * do not alter a query that is already running.
		 */
		String orderNumber;

		public QueryOrderDetailTask(String orderNumber) {
			super();
			this.orderNumber = orderNumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the background work starts.
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The network request runs off the UI thread. A null result is treated as a connection
			// failure.
			String jsonRes = QueryOrderDetailReq.commit(settings.getUserId(), orderNumber);
			if (jsonRes == null) {
				getHandler()
						.obtainMessage(Const.Message.MSG_REQUEST_FAIL, getResources().getString(R.string.msg_request_fail))
						.sendToTarget();
			} else {
				QueryOrderDetailRsp rsp = JsonHelper.jsonToObject(jsonRes,
						QueryOrderDetailRsp.class);
				Log.e("---------------", "rsp:" + rsp);
				// With a success flag and null data, MSG_INIT_ORDER_DETAIL_VIEW is still posted,
				// and handlerMessage ignores its null payload.
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_INIT_ORDER_DETAIL_VIEW, rsp.getData()).sendToTarget();
				} else {
					// A server-side failure only shows a toast. The waiting layer is then hidden,
					// leaving the layers as they were.
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This is posted after doInBackground has already queued its result message on the same
			// handler. So MSG_SHOW_DO_ORDER_VIEW, MSG_INIT_ORDER_DETAIL_VIEW or MSG_REQUEST_FAIL is
			// handled before the waiting layer is hidden.
			getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT).sendToTarget();
		}
	}

	/** 查询最近一笔订单请求 */
	@SuppressLint("NewApi")
	class RecentlyOrderDetailTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// No order number is sent. The server is asked for the user's latest order.
			String jsonRes = QueryRecentlyOrderDetailReq.commit(settings.getUserId());
			Log.e("-------------", "json res:" + jsonRes);
			if (jsonRes == null) {
				getHandler()
						.obtainMessage(Const.Message.MSG_REQUEST_FAIL, getResources().getString(R.string.msg_request_fail))
						.sendToTarget();
			} else {
				QueryRecentlyOrderDetailRsp rsp = JsonHelper.jsonToObject(jsonRes,
						QueryRecentlyOrderDetailRsp.class);
				if (rsp.isSuccFlag()) {
					// Success with null data means the user has no order, so the no-order view is
					// shown.
					if (rsp.getData() == null) {
						getHandler().obtainMessage(Const.Message.MSG_SHOW_DO_ORDER_VIEW).sendToTarget();
					} else {
						// Loading this order replaces orderNumber, so later refreshes follow the
						// recent order rather than the launching intent's.
						getHandler().obtainMessage(Const.Message.MSG_INIT_ORDER_DETAIL_VIEW, rsp.getData()).sendToTarget();
					}
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// As in QueryOrderDetailTask, this is queued after the result message, so the waiting
			// layer hides last.
			getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData, so no broadcast reaches a destroyed activity.
		broadcastMgr.unregisterReceiver(refreshReceiver);
	}

	/**
	 * Listens for ORDER_REFRESH_FILTER through the local broadcast manager and re-queries the
	 * order currently shown.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Running on the thread pool lets this overlap with another query. Whichever
			// MSG_INIT_ORDER_DETAIL_VIEW arrives last decides what is shown.
			new QueryOrderDetailTask(orderNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
