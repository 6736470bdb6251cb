/*
 * Loads one order by the number in the "orderNumber" extra, then shows its progress step, receiver
 * details, item table and pay state. onCreate finds the views, wires the listeners and then starts
 * QueryOrderDetailTask. The task fetches and parses the order in the background and reports only
 * through handler messages. handlerMessage switches between the waiting, network-error and content
 * layers, and calls initOrderView when data arrives. The orderDetail set by that message is the
 * state that the pay buttons and the order-info checkbox share. When the pay screen returns
 * RESULT_OK with a true "refresh" extra, the same task runs again and initOrderView rebuilds the
 * table.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.telmenix.wash.rsp.QueryOrderDetailRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.AnimationUtil;
import com.telmenix.wash.util.StringUtil;
import com.telmenix.wash.view.ExpandAnimation;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailActivity2 extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	TextView titleTv, allOrdersTv;
	Button payOneBtn, payTwoBtn;
	CheckBox userInfoBox, orderInfoBox;
	LinearLayout orderUserInfoLay, orderInfoLay, orderInfoParent;
	Order order;
	List<String> lables;
	List<WashItemSubtVo> washItems;
	/**
	 * orderStepImage plays the order-step frames; the background of loadingImage drives the
	 * spinner shown while a load is pending.
	 */
	ImageView orderStepImage, loadingImage;
	/**
	 * networkExLay, waitingLay and containerSv are switched so that only the layer for the current
	 * load state is visible.
	 */
	RelativeLayout networkExLay, waitingLay;
	ScrollView containerSv;
	TextView orderReceiverPhoneTv, orderReceiverAddr, orderNoTv, orderTimeTv;
	SettingsInfo settings;
	/**
	 * Read from the intent in initData and reused for every reload.
	 */
	String orderNumber;
	OrderDetail orderDetail;
	/**
	 * Recomputed on each pay click before it is passed to the pay screen.
	 */
	boolean canUseYiYuan = false;

	@Override
	protected void handlerMessage(Message msg) {
		int what = msg.what;
		if (what == Const.Message.MSG_SHOW_WAITING_PROMPT) {
			showWaiting();
		} else if (what == Const.Message.MSG_INIT_ORDER_DETAIL_VIEW) {
			orderDetail = (OrderDetail) msg.obj;
			initOrderView(orderDetail);
		} else if (what == Const.Message.MSG_HIDE_WAITING_PROMPT) {
			hideWaiting();
		} else if (what == Const.Message.MSG_REQUEST_FAIL) {

		} else if (what == Const.Message.MSG_SHOW_NETWORK_EX) {
			showNetworkEx();
		} else if (what == Const.Message.MSG_GET_DATA_FAIL) {
			// msg.obj is the server message, turned into text by concatenation, so a null message
			// shows as "null".
			Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
		} else if (what == Const.Message.MSG_ORDER_STEP_ANIM_START) {
			// Any exception, such as a null background or one that is not an AnimationDrawable, is
			// caught, and the message then has no effect.
			try {
				AnimationDrawable ani = (AnimationDrawable) orderStepImage
						.getBackground();
				ani.start();
				// Queues a MSG_CLEAR_ANI for after one full pass, carrying this same drawable in
				// msg.obj.
				clearAnimation(ani);
			} catch (Exception e) {

			}
		} else if (what == Const.Message.MSG_CLEAR_ANI) {
			// msg.obj is the drawable queued by clearAnimation; stop halts it on its current
			// frame.
			AnimationDrawable ani = (AnimationDrawable) msg.obj;
			if (ani != null) {
				ani.stop();
				System.gc();
				Log.e("-----------", "clear ani");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail2);
		// initData must run first so that orderNumber is set when the task starts on the last
		// line; the task's messages then reach views that are already found and wired.
		initData();
		findMyViews();
		initMyViews();
		new QueryOrderDetailTask(orderNumber).execute();
	}

	private void initData() {
		settings = SettingsInfo.getInstance(this);
		orderNumber = getIntent().getStringExtra("orderNumber");
	}

	private void findMyViews() {
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		allOrdersTv = (TextView) findViewById(R.id.tv_icon_right);
		orderUserInfoLay = (LinearLayout) findViewById(R.id.ll_order_user_info);
		userInfoBox = (CheckBox) findViewById(R.id.cb_order_user_info_switcher);
		orderInfoBox = (CheckBox) findViewById(R.id.cb_order_info_switcher);
		orderInfoLay = (LinearLayout) findViewById(R.id.ll_order_info);
		orderInfoParent = (LinearLayout) findViewById(R.id.ll_order_info_parent);
		payOneBtn = (Button) findViewById(R.id.btn_pay_one);
		payTwoBtn = (Button) findViewById(R.id.btn_pay_two);
		orderStepImage = (ImageView) findViewById(R.id.iv_order_step);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		networkExLay = (RelativeLayout) findViewById(R.id.rl_network_ex);
		waitingLay = (RelativeLayout) findViewById(R.id.waiting_lay);
		containerSv = (ScrollView) findViewById(R.id.sv_content_container);
		orderReceiverPhoneTv = (TextView) findViewById(R.id.tv_order_receiver_phone);
		orderReceiverAddr = (TextView) findViewById(R.id.tv_order_receiver_addr);
		orderNoTv = (TextView) findViewById(R.id.tv_order_no);
		orderTimeTv = (TextView) findViewById(R.id.tv_order_time);
	}

	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_my_order));

		allOrdersTv.setOnClickListener(this);
		userInfoBox.setOnCheckedChangeListener(this);
		orderInfoBox.setOnCheckedChangeListener(this);

		payOneBtn.setOnClickListener(this);
		payTwoBtn.setOnClickListener(this);

		// The headings (name, unit price, quantity, subtotal) are only stored here; initOrderView
		// draws them once an order with items arrives.
		lables = new ArrayList<String>();
		lables.add("名称");
		lables.add("单价");
		lables.add("数量");
		lables.add("小计");
	}

	@Override
	public void onClick(View view) {
		if (view == allOrdersTv) {
			startAllOrdersActivity();
		} else if (view == payOneBtn || view == payTwoBtn) {
			// orderDetail is assigned only by MSG_INIT_ORDER_DETAIL_VIEW, so this branch relies on
			// a completed, successful load.
			int orderStep = orderDetail.getOrderSimpleVo().getOrderStep();
			// Paying needs at least one item and a step at or past ORDER_STEP_WASH_CHOTHES;
			// otherwise a toast says payment is not possible in the current state.
			if (orderDetail.getWashItemSubtVoList() != null
					&& !orderDetail.getWashItemSubtVoList().isEmpty()
					&& orderStep >= Const.OrderStep.ORDER_STEP_WASH_CHOTHES) {
				// washItemSize sums each item's subtNum, so counts "2" and "3" give 5; a count
				// that is not an integer throws NumberFormatException.
				int washItemSize = 0;
				// Reset before the scan so a result from an earlier click does not carry over; one
				// matching item is enough to set it.
				canUseYiYuan = false;
				for (WashItemSubtVo item : orderDetail.getWashItemSubtVoList()) {
					washItemSize += Integer.parseInt(item.getSubtNum());
					// Exact string match, so "9.900" or "￥9.9" do not count.
					if (item.getPrice().equals("9.9")
							|| item.getPrice().equals("9.90")) {
						canUseYiYuan = true;
					}
				}
				startPayActivity(orderDetail.getOrderSimpleVo()
						.getOrderNumber(), orderDetail.getTotalPrice(),
						washItemSize, canUseYiYuan);
			} else {
				Toast.makeText(getApplicationContext(), "当前状态不能付款",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void startAllOrdersActivity() {
		Intent intent = new Intent(this, AllOdersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (compoundButton == userInfoBox) {
			// Checked collapses the receiver section and unchecked reveals it; either way an
			// ExpandAnimation built with 500 is started on it.
			if (checked) {
				orderUserInfoLay.setVisibility(View.GONE);
				ExpandAnimation expandAni = new ExpandAnimation(
						orderUserInfoLay, 500);
				orderUserInfoLay.startAnimation(expandAni);
			} else {
				orderUserInfoLay.setVisibility(View.VISIBLE);
				ExpandAnimation expandAni = new ExpandAnimation(
						orderUserInfoLay, 500);
				orderUserInfoLay.startAnimation(expandAni);
			}
		} else if (compoundButton == orderInfoBox) {
			if (checked) {
				// This branch also reads orderDetail, so it needs a finished load. The section is
				// collapsed or revealed only when the order has items. With no items the layout
				// stays as it is and a toast says the details appear after the intake scan, even
				// though the checkbox has already changed state.
				if (orderDetail.getWashItemSubtVoList() != null
						&& !orderDetail.getWashItemSubtVoList().isEmpty()) {
					orderInfoLay.setVisibility(View.GONE);
					ExpandAnimation expandAni = new ExpandAnimation(
							orderInfoLay, 500);
					orderInfoLay.startAnimation(expandAni);
				} else {
					Toast.makeText(getApplicationContext(), "入库扫描后，即可看到订单详情",
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (orderDetail.getWashItemSubtVoList() != null
						&& !orderDetail.getWashItemSubtVoList().isEmpty()) {
					orderInfoLay.setVisibility(View.VISIBLE);
					ExpandAnimation expandAni = new ExpandAnimation(
							orderInfoLay, 500);
					orderInfoLay.startAnimation(expandAni);
				} else {
					Toast.makeText(getApplicationContext(), "入库扫描后，即可看到订单详情",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Reads lables indices 0 to 3, so a list with fewer than four entries throws
	 * IndexOutOfBoundsException.
	 */
	private void generateFourColLabel(LinearLayout parent, List<String> lables) {
		View v = getLayoutInflater().inflate(R.layout.order_label_row, null);

		TextView t1 = (TextView) v.findViewById(R.id.col1);
		TextView t2 = (TextView) v.findViewById(R.id.col2);
		TextView t3 = (TextView) v.findViewById(R.id.col3);
		TextView t4 = (TextView) v.findViewById(R.id.col4);

		t1.setText(lables.get(0));
		t2.setText(lables.get(1));
		t3.setText(lables.get(2));
		t4.setText(lables.get(3));

		parent.addView(v);
	}

	private void generateFourColRow(LinearLayout parent,
			List<WashItemSubtVo> items) {
		for (WashItemSubtVo item : items) {
			View v = getLayoutInflater().inflate(R.layout.order_item_row, null);

			TextView t1 = (TextView) v.findViewById(R.id.col1);
			TextView t2 = (TextView) v.findViewById(R.id.col2);
			TextView t3 = (TextView) v.findViewById(R.id.col3);
			TextView t4 = (TextView) v.findViewById(R.id.col4);

			// Cells follow the heading order: name, unit price from getPrice, quantity, and
			// subtotal from getSubtPrice, each drawn in black.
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
		View v = getLayoutInflater().inflate(R.layout.order_total_price, null);

		TextView totalTv = (TextView) v.findViewById(R.id.tv_order_pay_count);
		totalTv.setText(total);

		parent.addView(v);
	}

	private void startPayActivity(String orderNum, String totalPay,
			int washItemSize, boolean canUseYiYuan) {
		// The extras hand PayActivity2 the order number, the total as a string, the summed item
		// count and the flag set by a 9.9 price.
		Intent intent = new Intent(this, PayActivity2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("totalPay", totalPay);
		intent.putExtra("washItemSize", washItemSize);
		intent.putExtra("canUseYiYuan", canUseYiYuan);
		// onActivityResult checks REQUEST_PAY to decide whether to refresh.
		startActivityForResult(intent, Const.RequestCode.REQUEST_PAY);
	}

	/**
	 * Reports only through handler messages: MSG_SHOW_WAITING_PROMPT first, then
	 * MSG_INIT_ORDER_DETAIL_VIEW, MSG_SHOW_NETWORK_EX or MSG_GET_DATA_FAIL from the background,
	 * then MSG_HIDE_WAITING_PROMPT.
	 */
	class QueryOrderDetailTask extends AsyncTask<Void, Void, Void> {
		String orderNumber;

		public QueryOrderDetailTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread, so results leave as handler messages instead of view calls;
			// a null reply is treated as a network failure.
			String jsonRes = QueryOrderDetailReq.commit(settings.getUserId(),
					orderNumber);
			if (jsonRes == null) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_SHOW_NETWORK_EX,
								getResources().getString(
										R.string.msg_request_fail))
						.sendToTarget();
			} else {
				QueryOrderDetailRsp rsp = JsonHelper
						.jsonToObject(jsonRes, QueryOrderDetailRsp.class);
				// A parsed reply with succFlag false carries its own msg, which the handler shows
				// as a toast.
				if (rsp.isSuccFlag()) {
					getHandler()
							.obtainMessage(Const.Message.MSG_INIT_ORDER_DETAIL_VIEW,
									rsp.getData()).sendToTarget();
				} else {
					getHandler()
							.obtainMessage(Const.Message.MSG_GET_DATA_FAIL,
									rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT)
					.sendToTarget();
		}
	}

	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		networkExLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
		// The content is hidden for every load, including a refresh, and only initOrderView shows
		// it again.
		containerSv.setVisibility(View.INVISIBLE);
	}

	private void hideWaiting() {
		// Only the waiting layer is hidden, so after a failed load the content stays invisible and
		// any error layer stays visible.
		waitingLay.setVisibility(View.INVISIBLE);
	}

	private void initOrderView(OrderDetail order) {
		containerSv.setVisibility(View.VISIBLE);
		Order o = order.getOrderSimpleVo();
		// The step number becomes a string key into the app's status map, so step 3 looks up "3";
		// AnimationUtil is started on orderStepImage with that entry and false.
		new AnimationUtil(orderStepImage, app.getOrderStatusMap().get(
				o.getOrderStep() + ""), false).start();
		// payStatus 0 enables paying and shows both buttons. 1 and 2 disable the first button with
		// a paid or paying label and hide the second. Any other value leaves the buttons as they
		// were.
		if (o.getPayStatus() == 0) {
			payOneBtn.setText("付款");
			payOneBtn.setTextColor(getResources().getColor(R.color.white));
			payOneBtn.setEnabled(true);
			payTwoBtn.setVisibility(View.VISIBLE);
		} else if (o.getPayStatus() == 1) {
			payOneBtn.setText("已付款");
			payOneBtn.setEnabled(false);
			payOneBtn.setTextColor(getResources().getColor(R.color.bg_skyblue));
			payTwoBtn.setVisibility(View.GONE);
		} else if (o.getPayStatus() == 2) {
			payOneBtn.setText("付款中");
			payOneBtn.setEnabled(false);
			payOneBtn.setTextColor(getResources().getColor(R.color.bg_skyblue));
			payTwoBtn.setVisibility(View.GONE);
		}
		// Each text view is set only for a non-empty value, so an empty field keeps whatever the
		// view already shows.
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
		// With no items, the table and its visibility are left unchanged.
		if (order.getWashItemSubtVoList() != null
				&& !order.getWashItemSubtVoList().isEmpty()) {
			orderInfoLay.setVisibility(View.VISIBLE);
			List<WashItemSubtVo> items = order.getWashItemSubtVoList();
			// Old rows are removed first, so a reload after payment rebuilds the table instead of
			// appending a second copy.
			orderInfoParent.removeAllViews();
			generateFourColLabel(orderInfoParent, lables);
			generateFourColRow(orderInfoParent, items);
			// The total is prefixed with ￥, so "19.8" is shown as "￥19.8".
			generateTotal(orderInfoParent, "￥" + order.getTotalPrice());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Const.RequestCode.REQUEST_PAY && resultCode == RESULT_OK) {
			// Reached only for RESULT_OK from the pay request; refresh is false when the extra is
			// absent.
			boolean refresh = data.getBooleanExtra("refresh", false);
			if (refresh) {
				// Reloads with the same order number; showWaiting hides the content until the new
				// data arrives.
				new QueryOrderDetailTask(orderNumber).execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showNetworkEx() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
		networkExLay.setVisibility(View.VISIBLE);
	}

	// Stops the animation once one full cycle of its frames has played.
	private void clearAnimation(AnimationDrawable ani) {
		if (ani != null) {
			// The delay is the sum of every frame's duration, so frames of 100, 100 and 200 ms
			// give 400 ms.
			int duration = 0;
			for (int i = 0; i < ani.getNumberOfFrames(); i++) {
				duration += ani.getDuration(i);
			}
			Message msg = getHandler().obtainMessage(Const.Message.MSG_CLEAR_ANI);
			msg.obj = ani;
			getHandler().sendMessageDelayed(msg, duration);
		}
	}

}
