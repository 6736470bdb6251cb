/*
 * Shows the signed-in user's orders in a paged list with a swipe menu on each row, and lets the
 * user cancel or delete an order from that menu or open its detail screen. Each network call runs
 * in an AsyncTask on the thread pool and reports back only by posting messages to the activity
 * handler, so handlerMessage is where the orders list, the adapter, the paging counters and the
 * overlays are changed. The first page replaces the list, and later pages are appended when the
 * list view calls onLoad; pagerNo and pagerCount decide when auto-loading stops. A cancel goes
 * through a reason screen started for result and then CancelOrderTask, while a delete goes through
 * a confirm dialog and then DelOrderTask. Both patch the in-memory list and send
 * ORDER_REFRESH_FILTER as a local broadcast.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.autoloadswipelist.AutoloadSwipeMenulistView;
import com.telmenix.wash.autoloadswipelist.SwipeMenu;
import com.telmenix.wash.autoloadswipelist.SwipeMenuCreator;
import com.telmenix.wash.autoloadswipelist.SwipeMenuItem;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.dialog.OrderDelDialog;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.OneOrderDelRsp;
import com.telmenix.wash.model.Order;
import com.telmenix.wash.model.PagingOrderList;
import com.telmenix.wash.model.Text4Holder;
import com.telmenix.wash.req.CancelOrderReq;
import com.telmenix.wash.req.DeleteOrderReq;
import com.telmenix.wash.req.PagingQueryOrderReq;
import com.telmenix.wash.rsp.CancelOrderRsp;
import com.telmenix.wash.rsp.DeleteOrderRsp;
import com.telmenix.wash.rsp.PagingQueryOrderRsp;
import com.telmenix.wash.shpref.SettingsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list's auto-load listener, the delete dialog's confirm listener and the row click
 * listener; initList and initData register it for all three.
 */
public class AllOdersActivity extends BaseActivity implements
		AutoloadSwipeMenulistView.OnLoadListener,
		OrderDelDialog.OrderDelOkBtnClickedListener,
		AdapterView.OnItemClickListener {

	/**
	 * Supplies the user id, and the phone for cancels, sent with every request.
	 */
	SettingsInfo settings;
	/**
	 * Sends ORDER_REFRESH_FILTER after a successful cancel or delete.
	 */
	LocalBroadcastManager broadcastManager;

	TextView titleTv;
	RelativeLayout waitingLay;
	ImageView loadingImage;
	RelativeLayout networkExLay;
	AutoloadSwipeMenulistView pagingOrderList;
	PagingOrderAdapter orderAdapter;
	RelativeLayout noOrderLay;
	/**
	 * Shared by cancel and delete: replaced on each show message, closed by the hide message and
	 * in onStop.
	 */
	LoadingDialog operationWaitingDialog;
	/**
	 * Number of the order whose swipe menu item was last clicked; CancelOrderTask reads it when it
	 * sends, so it must still name that order when the reason screen returns.
	 */
	String orderNo;

	OrderDelDialog orderDelDialog;

	/**
	 * Next 1-based page to request; after each loaded page it becomes the returned page number
	 * plus one.
	 */
	int pagerNo = 1;
	/**
	 * Total pages, taken from the first page's response; 0 until that arrives.
	 */
	int pagerCount = 0;

	/**
	 * The same list object is handed to the adapter, so adds and removes here show up after
	 * notifyDataSetChanged.
	 */
	private List<Order> orders = new ArrayList<Order>();

	@Override
	protected void handlerMessage(Message msg) {
		// Each message posted by the tasks, dialogs and list listeners below is handled here; the
		// case comments name the step that posts it.
		switch (msg.what) {
		// first page query started
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();

			break;
		// page query failed: the first page shows the network layer, a further page keeps the rows
		case Const.Message.MSG_SHOW_NETWORK_EX:
			if (pagerNo == 1) {
				showNetExcep();
			} else {
				Toast.makeText(this.getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
			}
			break;
		// page query or cancel refused by the server, or cancel or delete not sent
		case Const.Message.MSG_REQUEST_FAIL:
		case Const.Message.MSG_GET_DATA_FAIL:
			Toast.makeText(this.getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
			break;
		// cancel/delete operation started
		case Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG:
			String prompt = (String) msg.obj;
			// A dialog still open from an earlier operation is closed before the new one with this
			// prompt replaces it.
			if (operationWaitingDialog != null) {
				operationWaitingDialog.cancel();
			}
			operationWaitingDialog = new LoadingDialog(
					AllOdersActivity.this, prompt);
			operationWaitingDialog.show();
			break;
		// cancel/delete operation finished
		case Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG:
			// Posted from each task's onPostExecute, after its result message from doInBackground,
			// so the dialog closes whether the call succeeded or not.
			operationWaitingDialog.cancel();
			break;
		// first page loaded
		case Const.Message.MSG_REQUEST_PAGING_LOAD_ONE:
			PagingOrderList orderList = (PagingOrderList) msg.obj;
			// Must be set before hasMore() below, which compares against it.
			pagerCount = orderList.getPageCount();
			List<Order> firstOrders = orderList.getDataList();
			// On an empty first page pagerNo stays at 1 and no adapter is set. The waiting layer
			// is still hidden by MSG_HIDE_WAITING_PROMPT when the task ends.
			if (firstOrders == null || firstOrders.size() == 0) {
				noOrderLay.setVisibility(View.VISIBLE);
			} else {
				noOrderLay.setVisibility(View.INVISIBLE);
				// Operation codes must be set before the adapter is attached, because
				// getItemViewType reads them to choose each row's swipe menu.
				initOrdersOperation(firstOrders);
				orders.addAll(firstOrders);
				orderAdapter = new PagingOrderAdapter(orders);
				pagingOrderList.setAdapter(orderAdapter);
				// pagerNo still equals the page just loaded here. With a page count of 1, 1 < 1 is
				// false and auto-load stops. With 3, loading stays on.
				if (!hasMore()) {
					pagingOrderList.finishLoading();
				}
				hideWaiting();
				// Example: the server returns page 1, so the next request asks for page 2.
				pagerNo = orderList.getPageNo() + 1;
			}
			break;
		// further page loaded
		case Const.Message.MSG_REQUEST_PAGING_LOAD_MORE:
			PagingOrderList moreOrderList = (PagingOrderList) msg.obj;
			List<Order> moreOrders = moreOrderList.getDataList();
			// Accepts null; only the null check below keeps a null page from being added.
			initOrdersOperation(moreOrders);
			if (moreOrders != null) {
				orders.addAll(moreOrders);
			}
			orderAdapter.setOrders(orders);
			orderAdapter.notifyDataSetChanged();
			// Example: with 3 pages, page 3 arrives while pagerNo is 3, 3 < 3 is false and loading
			// stops; pagerNo then becomes 4.
			if (!hasMore()) {
				pagingOrderList.finishLoading();
			}
			// Clears the loading flag that onLoad set.
			pagingOrderList.setLoadingMore(false);
			pagerNo = moreOrderList.getPageNo() + 1;
			break;
		// cancel menu item clicked
		case Const.Message.MSG_ORDER_CANCEL:
			startOrderCancelActivity();
			break;
		// delete menu item clicked
		case Const.Message.MSG_ORDER_DEL:
			Order o = (Order) msg.obj;
			// The dialog passes this number back through onOrderDelOkBtnClick once the user
			// confirms.
			orderDelDialog.setOrderNumber(o.getOrderNumber());
			orderDelDialog.show();
			break;
		// cancel reason chosen
		case Const.Message.MSG_REQUEST_ORDER_CANCEL:
			String reason = (String) msg.obj;
			new CancelOrderTask(reason).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		// order cancelled
		case Const.Message.MSG_REQUEST_ORDER_CANCEL_SUCC:
			Order cancelOrder = (Order) msg.obj;
			Log.e("----------", "cancel order:" + cancelOrder);
			// The server returns the order with its new status and step, so its operation code is
			// recomputed to keep the row's swipe menu in step.
			setOrderOperation(cancelOrder);
			// indexOf matches the returned object to a row through Order.equals. At -1 nothing
			// changes and no toast is shown.
			int index = orders.indexOf(cancelOrder);
			if (index >= 0) {
				orders.set(index, cancelOrder);
				orderAdapter.setOrders(orders);
				orderAdapter.notifyDataSetChanged();
				broadcastManager
						.sendBroadcast(new Intent(Const.Filter.ORDER_REFRESH_FILTER));

				Toast.makeText(this.getApplicationContext(), "订单取消成功", Toast.LENGTH_LONG).show();
			}
			break;
		// delete confirmed
		case Const.Message.MSG_REQUEST_DEL_USER_ORDER:
			String orderNumber = (String) msg.obj;
			new DelOrderTask(orderNumber).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		// order deleted
		case Const.Message.MSG_REQUEST_ORDER_DEL_SUCC:
			OneOrderDelRsp delOrder = (OneOrderDelRsp) msg.obj;
			// If the success flag is false, nothing is removed and no message is shown.
			if (delOrder.isSuccDeleteFlag()) {
				// A probe order built from the number alone. indexOf can find the row only if
				// Order.equals matches on what this constructor sets.
				Order delO = new Order(delOrder.getOrderNumber());
				int ind = orders.indexOf(delO);
				if (ind >= 0) {
					orders.remove(ind);
					orderAdapter.notifyDataSetChanged();
					broadcastManager
							.sendBroadcast(new Intent(Const.Filter.ORDER_REFRESH_FILTER));
					Toast.makeText(this.getApplicationContext(), "订单删除成功", Toast.LENGTH_LONG).show();
				}else{
					// When no row matches, the server's message is shown instead of the success
					// text.
					Toast.makeText(this.getApplicationContext(), delOrder.getMsg() + "", Toast.LENGTH_LONG).show();
				}
			}
			break;
		// delete failed
		case Const.Message.MSG_REQUEST_ORDER_DEL_FAIL:
			Toast.makeText(this.getApplicationContext(), "删除失败", Toast.LENGTH_LONG).show();
			break;
		// first page query finished
		case Const.Message.MSG_HIDE_WAITING_PROMPT:
			hideWaiting();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_my_order);
		// Settings, broadcast manager and dialogs come first, then views and list listeners. Only
		// after that does the first page query start, since its messages touch all of these.
		initData();
		findMyViews();
		initMyViews();
		new PagingQueryOrderTask(false).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void findMyViews() {
		titleTv = (TextView) this.findViewById(R.id.tv_common_title);
		waitingLay = (RelativeLayout) this.findViewById(R.id.waiting_lay);
		loadingImage = (ImageView) this.findViewById(R.id.iv_loading);
		networkExLay = (RelativeLayout) this.findViewById(R.id.rl_network_ex);
		pagingOrderList = (AutoloadSwipeMenulistView) this
				.findViewById(R.id.paging_list_order);
		noOrderLay = (RelativeLayout) this.findViewById(R.id.rl_no_order2);
	}

	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_my_order_all));
		initList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (operationWaitingDialog != null) {
			operationWaitingDialog.cancel();
		}
	}

	private void initData() {
		this.settings = SettingsInfo.getInstance(this);
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		operationWaitingDialog = new LoadingDialog(AllOdersActivity.this);
		// builder() returns the configured dialog that is kept and reused for every delete.
		orderDelDialog = new OrderDelDialog(this).builder();
		orderDelDialog.setOrderDelOkClickedListener(this);
	}

	/**
	 * init list view
	 */
	private void initList() {
		// Menu Creator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The view type is compared against operation codes, the same values
				// getItemViewType returns. A code with no case here, such as OPERATION_NO, adds no
				// menu items.
				switch (menu.getViewType()) {
				case Const.OrderOperation.OPERATION_CANCEL:
					createCancelMenu(menu);
					break;
				case Const.OrderOperation.OPERATION_DEL:
					createDelMenu(menu);
					break;
				}
			}
		};
		pagingOrderList.setMenuCreator(creator);

		pagingOrderList
				.setOnMenuItemClickListener(new AutoloadSwipeMenulistView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Reads the order at the swiped position. The menu index is not used,
						// since each menu has a single item.
						Order o = (Order) pagingOrderList.getAdapter().getItem(
								position);
						// Saved for CancelOrderTask, which sends it once the reason screen
						// returns.
						orderNo = o.getOrderNumber();
						switch (o.getOrderOperation()) {
						case Const.OrderOperation.OPERATION_CANCEL:
							getHandler().obtainMessage(Const.Message.MSG_ORDER_CANCEL, o)
									.sendToTarget();
							break;
						case Const.OrderOperation.OPERATION_DEL:
							getHandler().obtainMessage(Const.Message.MSG_ORDER_DEL, o)
									.sendToTarget();
							break;
						}
						return false;
					}
				});
		pagingOrderList.setOnLoadListener(this);
		pagingOrderList.setOnItemClickListener(this);
	}

	private void createCancelMenu(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
		item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0xE0, 0x3F)));
		// 90 dp is converted to pixels so the button keeps the same physical width at every screen
		// density.
		item.setWidth(dp2px(90));
		item.setTitle(R.string.cancel);
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		menu.addMenuItem(item);
	}

	private void createDelMenu(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
		item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
		item.setWidth(dp2px(90));
		item.setTitle(R.string.del);
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		menu.addMenuItem(item);
	}

	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		networkExLay.setVisibility(View.INVISIBLE);
		noOrderLay.setVisibility(View.INVISIBLE);
		// The loading image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException; hideWaiting relies on the same thing.
		AnimationDrawable loadingAnimator = (AnimationDrawable) loadingImage
				.getBackground();
		loadingAnimator.start();
	}

	private void hideWaiting() {
		waitingLay.setVisibility(View.INVISIBLE);
		AnimationDrawable loadingAnimator = (AnimationDrawable) loadingImage
				.getBackground();
		loadingAnimator.stop();
	}

	private void showNetExcep() {
		// Stops the waiting animation before the network error layer replaces it.
		hideWaiting();
		networkExLay.setVisibility(View.VISIBLE);
		noOrderLay.setVisibility(View.INVISIBLE);
	}

	private int dp2px(int dp) {
		// applyDimension multiplies by the display density. At density 2.0, 90 dp gives 180 px,
		// and the int cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private boolean hasMore() {
		// Example: pagerNo 2 and pagerCount 3 gives true, while 3 and 3 gives false.
		return pagerNo < pagerCount;
	}

	/**
	 * Loads one page of orders at pagerNo. The result goes back to the UI thread only as handler
	 * messages MSG_REQUEST_PAGING_LOAD_ONE, MSG_REQUEST_PAGING_LOAD_MORE, MSG_SHOW_NETWORK_EX or
	 * MSG_GET_DATA_FAIL.
	 */
	class PagingQueryOrderTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Only decides whether the full-screen waiting layer is shown and hidden; the result
		 * message is chosen by pagerNo.
		 */
		boolean loadMore;

		public PagingQueryOrderTask(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadMore) {
				getHandler()
						.obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT)
						.sendToTarget();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Requests 10 orders per page for page pagerNo, read on the background thread at send
			// time.
			String jsonRsp = PagingQueryOrderReq.commit(settings.getUserId(),
					10, pagerNo);
			// A null body means the request got no response. The handler then shows the network
			// layer on page 1, or a toast on later pages.
			if (jsonRsp == null) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_SHOW_NETWORK_EX,
								AllOdersActivity.this.getResources().getString(
										R.string.msg_request_fail))
						.sendToTarget();
			} else {
				PagingQueryOrderRsp rsp = JsonHelper
						.jsonToObject(jsonRsp, PagingQueryOrderRsp.class);
				Log.e("--------------------", "rsp:" + rsp);
				if (rsp.isSuccFlag()) {
					// The page number, not the task's loadMore flag, decides between
					// MSG_REQUEST_PAGING_LOAD_ONE (which resets the list and adapter) and
					// MSG_REQUEST_PAGING_LOAD_MORE (which appends).
					if (pagerNo == 1) {
						getHandler().obtainMessage(
								Const.Message.MSG_REQUEST_PAGING_LOAD_ONE, rsp.getData())
								.sendToTarget();
					} else if (pagerNo > 1) {
						getHandler()
								.obtainMessage(
										Const.Message.MSG_REQUEST_PAGING_LOAD_MORE,
										rsp.getData()).sendToTarget();
					}
				} else {
					// A server refusal carries the server's own message, which the handler shows
					// as a toast.
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL,
							rsp.getMsg()).sendToTarget();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Posted after the result message, so on page 1 the waiting layer is hidden even when
			// the list is empty or the request failed.
			if (!loadMore) {
				getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT)
						.sendToTarget();
			}
		}

	}

	@Override
	public void onLoad(AutoloadSwipeMenulistView pullableListView) {
		// loadMore set to true skips MSG_SHOW_WAITING_PROMPT and MSG_HIDE_WAITING_PROMPT, so paging
		// in more orders never brings up the full-screen waiting layer.
		new PagingQueryOrderTask(true).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		// Flags the list as loading until MSG_REQUEST_PAGING_LOAD_MORE clears it.
		pagingOrderList.setLoadingMore(true);
	}

	class PagingOrderAdapter extends BaseAdapter {

		/**
		 * Holds the activity's orders list itself, not a copy, so changes there are seen here.
		 */
		List<Order> orders;

		public List<Order> getOrders() {
			return orders;
		}

		public void setOrders(List<Order> orders) {
			this.orders = orders;
		}

		public PagingOrderAdapter(List<Order> orders) {
			this.orders = orders;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType returns an operation code (1, 2 or 3), and BaseAdapter needs each
			// type to fall between 0 and this count minus one.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			Order o = (Order) this.getItem(position);
			return o.getOrderOperation();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Order order = (Order) this.getItem(position);
			Text4Holder holder = null;
			// A new row view is inflated only when there is none to reuse. Its four TextViews are
			// cached in the tag so reused rows skip the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.order_list_item, null);
				holder = new Text4Holder();
				holder.t1 = (TextView) convertView
						.findViewById(R.id.tv_order_receiver_call);
				holder.t2 = (TextView) convertView
						.findViewById(R.id.tv_order_id);
				holder.t3 = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				holder.t4 = (TextView) convertView
						.findViewById(R.id.tv_order_status);
				convertView.setTag(holder);
			} else {
				holder = (Text4Holder) convertView.getTag();
			}

			holder.t1.setText(getResources().getString(
					R.string.clothes_receiver_phone_label)
					+ order.getMpNo());
			holder.t2.setText(getResources().getString(
					R.string.order_id_label)
					+ order.getOrderNumber());
			holder.t3.setText(getResources().getString(
					R.string.order_time_label)
					+ order.getOrderTime());

			// A user or system cancel gets a fixed cancelled label in black. Every other status
			// shows the step description in light blue.
			if (order.getOrderStatus() == Const.OrderStatus.ORDER_STATUES_USER_CANCEL
					|| order.getOrderStatus() == Const.OrderStatus.ORDER_STATUES_SYSTEM_CANCEL) {
				holder.t4.setText("已取消");
				holder.t4.setTextColor(getResources().getColor(R.color.black));
			} else {
				holder.t4.setText(order.getOrderStepDesc());
				holder.t4.setTextColor(getResources().getColor(
						R.color.light_blue));
			}

			return convertView;
		}

	}

	private void initOrdersOperation(List<Order> orders) {
		// A null or empty page leaves everything unchanged.
		if (orders != null && orders.size() != 0) {
			for (Order o : orders) {
				setOrderOperation(o);
			}
		}
	}

	// 2: cancellable, 3: deletable, 1: no swipe operation
	private void setOrderOperation(Order o) {
		// Example: status ORDER_STATUES_FINISHED with step ORDER_STEP_FETCH_CLOTHES gives a cancel
		// menu. Any order at step ORDER_STEP_FINISHED that fails that first test gives a delete
		// menu. Everything else gets no menu.
		if (o.getOrderStatus() == Const.OrderStatus.ORDER_STATUES_FINISHED
				&& o.getOrderStep() == Const.OrderStep.ORDER_STEP_FETCH_CLOTHES) {
			o.setOrderOperation(Const.OrderOperation.OPERATION_CANCEL);
		} else if (o.getOrderStep() == Const.OrderStep.ORDER_STEP_FINISHED) {
			o.setOrderOperation(Const.OrderOperation.OPERATION_DEL);
		} else {
			o.setOrderOperation(Const.OrderOperation.OPERATION_NO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_EDIT_CANCEL_ORDER_REASON matches the one passed in startOrderCancelActivity().
		// Any other request or a non-OK result starts no cancel.
		if (requestCode == Const.RequestCode.REQUEST_EDIT_CANCEL_ORDER_REASON
				&& resultCode == RESULT_OK) {
			// The reason text comes back from OrderCancelActivity under the extra "reason" and is
			// sent through the handler to start the cancel.
			String des = data.getStringExtra("reason");
			getHandler().obtainMessage(Const.Message.MSG_REQUEST_ORDER_CANCEL, des).sendToTarget();
		}
	}

	/**
	 * Sends a cancel for the order in orderNo with the chosen reason. It shows the operation
	 * dialog before the request and hides it afterwards, and the result comes back as a handler
	 * message.
	 */
	class CancelOrderTask extends AsyncTask<Void, Void, Void> {

		String reasonDesc;

		public CancelOrderTask(String reasonDesc) {
			this.reasonDesc = reasonDesc;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler()
					.obtainMessage(
							Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,
							"正在取消订单...")
					.sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// orderNo is read here on the background thread, so it is whatever the last menu click
			// set.
			String jsonRsp = CancelOrderReq.commit(settings.getUserId(),
					settings.getUserPhone(), orderNo, reasonDesc);
			if (jsonRsp == null) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_REQUEST_FAIL,
								AllOdersActivity.this.getResources().getString(
										R.string.msg_request_fail))
						.sendToTarget();
			} else {
				CancelOrderRsp rsp = JsonHelper
						.jsonToObject(jsonRsp, CancelOrderRsp.class);
				if (rsp.isSuccFlag()) {
					// The data is the updated order, which the handler puts in place of the
					// matching row.
					getHandler().obtainMessage(Const.Message.MSG_REQUEST_ORDER_CANCEL_SUCC,
							rsp.getData()).sendToTarget();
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
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
		}

	}

	private void startOrderCancelActivity() {
		Intent intent = new Intent(this, OrderCancelActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an OrderCancelActivity already in the task and clears the
		// activities above it; the reason returns through onActivityResult.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, Const.RequestCode.REQUEST_EDIT_CANCEL_ORDER_REASON);
	}

	@Override
	public void onOrderDelOkBtnClick(String orderNumber) {
		// Posted to the handler instead of starting the task here, so the task is always started
		// from handlerMessage.
		getHandler().obtainMessage(Const.Message.MSG_REQUEST_DEL_USER_ORDER, orderNumber)
				.sendToTarget();
	}

	/**
	 * Sends a delete for one order number and reports back through handler messages, in the same
	 * order of steps as CancelOrderTask.
	 */
	class DelOrderTask extends AsyncTask<Void, Void, Void> {

		String orderNumber;

		public DelOrderTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler()
					.obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,
							"正在删除订单...")
					.sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String jsonRsp = DeleteOrderReq.commit(settings.getUserId(),
					orderNumber);
			if (jsonRsp == null) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_REQUEST_FAIL,
								AllOdersActivity.this.getResources().getString(
										R.string.msg_request_fail))
						.sendToTarget();
			} else {
				DeleteOrderRsp rsp = JsonHelper.jsonToObject(
						jsonRsp, DeleteOrderRsp.class);
				Log.e("------------------", "rsp:" + rsp);
				if (rsp.isSuccFlag()) {
					// Only the first element of the returned list is used; its number picks the
					// row to remove.
					getHandler().obtainMessage(Const.Message.MSG_REQUEST_ORDER_DEL_SUCC,
							rsp.getData().get(0)).sendToTarget();
				} else {
					// The handler case for this message shows a fixed text and does not show the
					// message carried here.
					getHandler().obtainMessage(Const.Message.MSG_REQUEST_ORDER_DEL_FAIL,
							rsp.getMsg()).sendToTarget();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The order is read from the list's own adapter at the clicked position.
		Order order = (Order) adapterView.getAdapter().getItem(position);
		// Only ORDER_STATUES_FINISHED opens the detail screen; every other status only shows a toast.
		if(order.getOrderStatus() != Const.OrderStatus.ORDER_STATUES_FINISHED){
			Toast.makeText(this.getApplicationContext(), "该订单已经取消", Toast.LENGTH_LONG).show();
		}else{
			Intent intent = new Intent(this,MyOrderDetailActivity3.class);
			// The detail screen receives only the order number, under the extra "orderNumber".
			intent.putExtra("orderNumber", order.getOrderNumber());
			startActivity(intent);
		}
	}
}
