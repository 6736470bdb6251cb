/*
 * Runs the payment screen for one order: on open it loads the user's usable coupons and then their
 * balance, and lets them pay through WepayTool2, Alipay or the account balance, optionally with a
 * hongbao amount or the yiYuan coupon taken off first. Background tasks only call the server and
 * post messages to getHandler(); handlerMessage reacts to each message by updating views or
 * starting the next task. A coupon payment first locks the coupon, and the lock's arg1 chooses
 * Alipay (1) or WepayTool2 (2); a failed payment unlocks it again. Successful paths end in
 * PayConfirmTask, which sends the lists built by fetchPayInfo and then closes with RESULT_OK and
 * refresh=true.
 */
package com.telmenix.wash.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.dialog.YuePayDialog;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.AliPayConfig;
import com.telmenix.wash.model.Banlance;
import com.telmenix.wash.model.SimpleCoupon;
import com.telmenix.wash.model.ValidCoupon;
import com.telmenix.wash.req.LockCouponReq;
import com.telmenix.wash.req.PayConfirmReq;
import com.telmenix.wash.req.QueryBalanceReq;
import com.telmenix.wash.req.QueryValidCouponReq;
import com.telmenix.wash.req.SkAlipayReq;
import com.telmenix.wash.req.UnLockCouponReq;
import com.telmenix.wash.rsp.LockCouponRsp;
import com.telmenix.wash.rsp.PayConfirmRsp;
import com.telmenix.wash.rsp.QueryBalanceRsp;
import com.telmenix.wash.rsp.QueryValidCouponRsp;
import com.telmenix.wash.rsp.SkAlipayRsp;
import com.telmenix.wash.rsp.UnLockCouponRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.AlipayTool2;
import com.telmenix.wash.util.PayResult;
import com.telmenix.wash.util.StringUtil;
import com.telmenix.wash.util.WepayTool2;

import java.util.ArrayList;
import java.util.List;

public class PayActivity2 extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, YuePayDialog.YuePayOkBtnClickedListener{

	/**
	 * Created anew for each WepayTool2 payment under MSG_CALL_WEIXIN_PAY; its outcome arrives
	 * through WePayResultReceiver.
	 */
	WepayTool2 wepayTool;
	
	AlipayTool2 alipayTool;
	
	String orderNum;
	
	String totalPay;
	
	/**
	 * Amount still owed after the chosen coupon; equals totalPay until onCheckedChanged recomputes
	 * it.
	 */
	String finalTotalPay;
	
	float couponNum;
	
	/**
	 * Stays 0 until the balance query succeeds, so yuepay refuses any positive amount before then.
	 */
	float balanceNum;
	
	/**
	 * Set on a successful lock and cleared on a successful unlock; only the Alipay config failure
	 * path reads it.
	 */
	boolean  isLocked;
	
	/**
	 * Only 0 and 9 are ever assigned; 9 makes wepay and alipay lock a coupon before paying.
	 */
	int couponStatus = 0; //0:no coupon, 9:coupon used
	
	/**
	 * Empty for the hongbao or no coupon; only the yiYuan box puts a coupon number here.
	 */
	String couponNo = "";
	
	/**
	 * Number of the first coupon the server returned; stays null when the coupon row was never
	 * shown.
	 */
	String couponNoFromServer ;
	
	SettingsInfo settings;
	
	TextView titleText;
	
	LoadingDialog operationWaitingDialog;

	/**
	 * Parallel with payAmounts: entry i of one pairs with entry i of the other.
	 */
	List<String> payTypes;
	
	List<String> payAmounts;
	
	LocalBroadcastManager broadcastMgr;
	
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	WePayResultReceiver wePayResultReceiver= new WePayResultReceiver();
	
	CheckBox hongbaoPayBox;
	
	CheckBox yiYuanPayBox;
	
	TextView totalPayTv;
	
	TextView balanceTv;
	
	TextView hongbaoNumTv;
	
	LinearLayout couponPayLay;
	
	LinearLayout hongbaoPayLay;
	
	YuePayDialog yuePayDialog;
	
	/**
	 * Capped at the order total in initCouponPayView; 0 if the server offered no hongbao.
	 */
	float hongbaoNum;
	
	boolean canUseYiYuan;
	
	/**
	 * More than 1 switches the yiYuan price from a fixed 1 to a reduced total.
	 */
	int washItemSize;
	
	/**
	 * Every step of the pay flow runs here from messages posted by the tasks, so views, toasts and
	 * new tasks are handled here rather than in doInBackground.
	 */
	@Override
	protected void handlerMessage(Message msg) {

		int what = msg.what;
		
		if(what == Const.Message.MSG_ALIPAY_RESULT){
			// Alipay result
			PayResult payResult = new PayResult((String) msg.obj);

			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				// Confirms with the lists built when the pay button was pressed; a "8000" status
				// below does neither confirm nor unlock.
				new PayConfirmTask(payTypes, payAmounts, couponNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// "8000"代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
				} else {
					// 其他值就可以判断为支付失败
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
					new UnLockCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			}
		} else if(what == Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG){
			String msgStr = (String) msg.obj;
			
			// Cancelling first keeps the field pointing at the only dialog on screen; the new one
			// shows the text sent in obj.
			if(operationWaitingDialog != null){
				operationWaitingDialog.cancel();
			}
			
			operationWaitingDialog = new LoadingDialog(this, msgStr);
			
			operationWaitingDialog.show();
			
		} else if(what == Const.Message.MSG_GET_ALIPAY_CONFIG_FAIL) {
			String prompt = msg.obj + "";
			
			Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_LONG).show();
			// Unlocks only if a coupon lock succeeded earlier.
			if(isLocked){
				new UnLockCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if(what == Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG){
			if(operationWaitingDialog != null){
				operationWaitingDialog.cancel();
			}
		} else  if(what == Const.Message.MSG_GET_ALIPAY_CONFIG_SUCC){
			AliPayConfig aPayConfig = (AliPayConfig) msg.obj;
			alipayTool = new AlipayTool2(PayActivity2.this,getHandler(), aPayConfig);
			// Charges finalTotalPay, the amount left after any coupon, not totalPay.
			alipayTool.pay(orderNum,finalTotalPay);
			
		} else if(what == Const.Message.MSG_REFRESH_ORDER_STATE){
			
			// refresh=true tells the caller that the order state changed.
			Intent retIntent = new Intent();
			retIntent.putExtra("refresh", true);
			setResult(Activity.RESULT_OK, retIntent);
			
			finish();
			
		} else if(what == Const.Message.MSG_GET_BANLANCE_SUCC){
			Banlance banlance= (Banlance) msg.obj;
			balanceNum = Float.parseFloat(banlance.getAmount());
			Log.e("----------", "balanceNum:"+ balanceNum);
			// A balance of "12.5" shows as 余额12.5元.
			balanceTv.setText("余额"+balanceNum+"元");
			
			// Closes the dialog opened by QueryValidCouponTask, which the balance query shares.
			if(operationWaitingDialog != null){
				operationWaitingDialog.cancel();
			}
		} else if(what == Const.Message.MSG_QUERY_VALID_COUPON_SUCC){
			ValidCoupon validCoupon =(ValidCoupon) msg.obj;
			// null when the coupon query failed: the balance is still queried
			if(validCoupon != null){
				initCouponPayView(validCoupon);
			}
			// Chained after the coupon query, whether or not it returned data, so one dialog
			// covers both loads.
			new QueryBalanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else if(what == Const.Message.MSG_LOCK_COUPON_SUCC){
			isLocked = true;
			// arg1 is LockCouponTask.operation: 1 from alipay, 2 from wepay.
			if(msg.arg1 == 1){
				new GetAlipayConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if(msg.arg1 ==2 ){
				if(null != operationWaitingDialog){
					operationWaitingDialog.cancel();
				}
				getHandler().obtainMessage(Const.Message.MSG_CALL_WEIXIN_PAY).sendToTarget();
			}
		} else if(what == Const.Message.MSG_UNLOCK_SUCC){
			
			isLocked = false;
			
		} else if(what == Const.Message.MSG_LOCK_COUPON_FAIL){
			
			// A failed lock starts no payment and leaves the lists and couponStatus as they were.
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
			Toast.makeText(getApplicationContext(), "券使用异常，支付失败", Toast.LENGTH_LONG).show();
			
		} else if(what == Const.Message.MSG_REFRESH_ORDER_STATE_FAIL){
			
			Toast.makeText(getApplicationContext(), "支付失败，联系客服", Toast.LENGTH_LONG).show();
			
		} else if(what == Const.Message.MSG_CALL_WEIXIN_PAY){
			if(operationWaitingDialog != null){
				operationWaitingDialog.cancel();
			}
			// The tool gets only the order number; the amount is not passed on this path.
			wepayTool = new WepayTool2(this,orderNum);
			wepayTool.pay();
			
		}
		
	}
	
	/**
	 * Shows the hongbao row when the server reports a positive amount, capped at the order total:
	 * validAmt "30" with totalPay "25" gives hongbaoNum 25.0. The coupon row appears only if the
	 * list is non-empty and the caller set canUseYiYuan, and only the first coupon's number is
	 * kept.
	 */
	private void initCouponPayView(ValidCoupon validCoupon){
		if(Float.compare(Float.parseFloat(validCoupon.getValidAmt()), 0) > 0){
			hongbaoPayLay.setVisibility(LinearLayout.VISIBLE);
			hongbaoNum = Math.min(Float.parseFloat(validCoupon.getValidAmt()), Float.parseFloat(totalPay));
			hongbaoNumTv.setText("可以使用的红包金额"+hongbaoNum+"元");
		}
		
		List<SimpleCoupon> cs = validCoupon.getCoupons();
		Log.e("------------", "canUseYiYuan"+canUseYiYuan);
		if(cs != null && cs.size() > 0 && canUseYiYuan){
			couponNoFromServer = validCoupon.getCoupons().get(0).getCouponNo();
			couponPayLay.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * Fetches the Alipay config; success or failure reaches the handler from doInBackground, and
	 * onPostExecute then posts the hide after it.
	 */
	class GetAlipayConfigTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,"正在获取支付数据").sendToTarget();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			String jsonRes = SkAlipayReq.commit();
			// A null reply means the request itself failed.
			if(jsonRes == null){
				getHandler().obtainMessage(Const.Message.MSG_GET_ALIPAY_CONFIG_FAIL,"网络异常，支付失败").sendToTarget();
			} else {
				SkAlipayRsp responce = JsonHelper.jsonToObject(jsonRes, SkAlipayRsp.class);
				if(responce.isSuccFlag()){
					getHandler().obtainMessage(Const.Message.MSG_GET_ALIPAY_CONFIG_SUCC,responce.getData()).sendToTarget();
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_ALIPAY_CONFIG_FAIL,responce.getMsg()).sendToTarget();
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
	
	/**
	 * Opens the loading dialog and leaves it open; QueryBalanceTask, started by the handler,
	 * closes it.
	 */
	class QueryValidCouponTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,"正在加载数据...").sendToTarget();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			String jsonRes = QueryValidCouponReq.commit(settings.getUserPhone());
			Log.e("----------------", "valid coupon:"+jsonRes);
			if(jsonRes == null){
				// Posted with a null obj on failure so the handler still goes on to query the
				// balance.
				getHandler().obtainMessage(Const.Message.MSG_QUERY_VALID_COUPON_SUCC).sendToTarget();
			} else {
				QueryValidCouponRsp resp = JsonHelper.jsonToObject(jsonRes, QueryValidCouponRsp.class);
				if(resp.isSuccFlag()){
					getHandler().obtainMessage(Const.Message.MSG_QUERY_VALID_COUPON_SUCC, resp.getData()).sendToTarget();
				} else {
					getHandler().obtainMessage(Const.Message.MSG_QUERY_VALID_COUPON_SUCC).sendToTarget();
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Opens no dialog of its own; each outcome closes the one left by QueryValidCouponTask.
	 */
	class QueryBalanceTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			String jsonRsp = QueryBalanceReq.commit(settings.getUserPhone());
				Log.e("---------------", "balance res:"+jsonRsp);
				if(jsonRsp == null){
					getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
				} else {
					QueryBalanceRsp rsp = JsonHelper.jsonToObject(jsonRsp, QueryBalanceRsp.class);
					if(rsp.isSuccFlag()){
						getHandler().obtainMessage(Const.Message.MSG_GET_BANLANCE_SUCC,rsp.getData()).sendToTarget();
					} else {
						getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
					}
				}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
	}
	
	/**
	 * Locks a coupon for the order before paying; callers send type 1 with a coupon number or type
	 * 2 with a hongbao amount, and operation comes back as arg1 to pick the payment.
	 */
	class LockCouponTask extends AsyncTask<Void, Void, Void>{
		String lockRef;
		int type;
		String couponNo;
		String amout;
		int operation;
		public LockCouponTask(String lockRef, int type, String couponNo,
				String amout, int operation) {
			this.lockRef = lockRef;
			this.type = type;
			this.couponNo = couponNo;
			this.amout = amout;
			this.operation = operation;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,"准备数据中...").sendToTarget();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			String jsonRes=LockCouponReq.commit(settings.getUserPhone(), lockRef, type+"", couponNo, amout);
			Log.e("-------------", "lock res:"+jsonRes);
			if(jsonRes == null){
				getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_FAIL).sendToTarget();
			} else {
				LockCouponRsp resp = JsonHelper.jsonToObject(jsonRes, LockCouponRsp.class);
				if(resp.isSuccFlag()){
					// Needs both succFlag and resultCode "0"; anything else is reported as a lock
					// failure.
					if(resp.getData().getResultCode().equals("0")){
						
						Message msg =getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_SUCC);
						msg.arg1 = operation;
						msg.sendToTarget();
						
					} else {
						getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_FAIL).sendToTarget();
					}
				} else {
					getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_FAIL).sendToTarget();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
		
	}
	
	/**
	 * A null reply or a false succFlag posts nothing, so isLocked stays as it was.
	 */
	class UnLockCouponTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
				String jsonRes = UnLockCouponReq.commit(settings.getUserPhone(), orderNum);
				if(jsonRes == null){
					
				} else {
					Log.e("-------------", "json res:"+jsonRes);
					UnLockCouponRsp resp = JsonHelper.jsonToObject(jsonRes, UnLockCouponRsp.class);
					if(resp.isSuccFlag()){
						getHandler().obtainMessage(Const.Message.MSG_UNLOCK_SUCC).sendToTarget();
					}
				}
			return null;
		}
		
	}
	
	/**
	 * Stores the activity's own list references, so it sends whatever fetchPayInfo last left in
	 * them.
	 */
	class PayConfirmTask extends AsyncTask<Void, Void, Void>{
		List<String> payTypes;
		
		List<String> payAmounts;
		
		String mCouponNo;
		
		
		public PayConfirmTask(List<String> payTypes, List<String> payAmounts,
				String couponNo) {
			super();
			this.payTypes = payTypes;
			this.payAmounts = payAmounts;
			this.payAmounts = payAmounts;
			mCouponNo = couponNo;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,"正在刷新数据").sendToTarget();
			
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
				// totalPay goes as the order total; the split between coupon and channel is in
				// payTypes and payAmounts.
				String jsonRes = PayConfirmReq.commit(settings.getUserId(), orderNum, payTypes, payAmounts, totalPay,mCouponNo);
				if(jsonRes == null){
					getHandler().obtainMessage(Const.Message.MSG_REFRESH_ORDER_STATE_FAIL,"刷新数据失败").sendToTarget();
					return null;
				}
				PayConfirmRsp res = JsonHelper.jsonToObject(jsonRes, PayConfirmRsp.class);
				if(res.isSuccFlag()){
					// On failure the server message is attached, but the handler shows its own
					// fixed text.
					if(res.getData().getResultCode().equals("0")){
						getHandler().obtainMessage(Const.Message.MSG_REFRESH_ORDER_STATE).sendToTarget();
					} else {
						getHandler().obtainMessage(Const.Message.MSG_REFRESH_ORDER_STATE_FAIL,res.getMsg()).sendToTarget();
					}
				} else {
					getHandler().obtainMessage(Const.Message.MSG_REFRESH_ORDER_STATE_FAIL,res.getMsg()).sendToTarget();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Must come before initMyViews, which reads totalPay.
		initData();
		findMyViews();
		initMyViews();
		
		// Starts the load chain: coupons, then balance.
		new QueryValidCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void findMyViews(){
		titleText = (TextView) findViewById(R.id.tv_common_title);
		
		totalPayTv = (TextView) findViewById(R.id.tv_pay_total);
		
		hongbaoPayBox = (CheckBox) findViewById(R.id.cb_hongbao_pay);
		yiYuanPayBox = (CheckBox) findViewById(R.id.cb_yiyuan_pay);
		
		balanceTv = (TextView) findViewById(R.id.tv_pay_balance);
		hongbaoPayLay = (LinearLayout) findViewById(R.id.ll_hongbao_pay_lay);
		couponPayLay = (LinearLayout) findViewById(R.id.ll_coupon_pay_lay);
		
		hongbaoNumTv = (TextView) findViewById(R.id.tv_hongbao_num);
	}

	private void initMyViews(){
		// totalPay comes from the intent and may be missing; the view then keeps its layout text.
		if(!StringUtil.isEmpty(totalPay)){
			totalPayTv.setText(totalPay);
		}
		
		titleText.setText("支付");
		
		hongbaoPayBox.setOnCheckedChangeListener(this);
		yiYuanPayBox.setOnCheckedChangeListener(this);
		
	}

	private void initData(){
		broadcastMgr = LocalBroadcastManager.getInstance(this);
		broadcastMgr.registerReceiver(wePayResultReceiver, new IntentFilter(Const.Filter.WE_PAY_RESULT_FILTER));
		payTypes = new ArrayList<String>();
		payAmounts = new ArrayList<String>();
		orderNum = getIntent().getStringExtra("orderNum");
		totalPay = getIntent().getStringExtra("totalPay");
		canUseYiYuan = getIntent().getBooleanExtra("canUseYiYuan", false);
		finalTotalPay = totalPay;
		washItemSize = getIntent().getIntExtra("washItemSize", 0);
		Log.e("---------------","wash item size:"+washItemSize);
		// Created here so the handler's cancel calls have a dialog even before any task shows one.
		operationWaitingDialog = new LoadingDialog(this);
		settings = SettingsInfo.getInstance(this);
	}
	
	@Override
	public void onClick(View v) {
	
	}

	@Override
	public void back(View v) {
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastMgr.unregisterReceiver(wePayResultReceiver);
	}

	/**
	 * Builds the lists, then locks the coupon first (operation 2) or, with no coupon, pays
	 * straight away. Example: totalPay "25" with a hongbao of 10 gives payTypes ["9","10"] and
	 * payAmounts ["10.0","15.0"].
	 */
	public void wepay(View v) {
		
		Toast.makeText(getApplicationContext(), "要付金额：" + finalTotalPay, Toast.LENGTH_LONG).show();
		
		// Clears both lists, so the channel entry below always follows any coupon entry.
		fetchPayInfo();
		payTypes.add("10");
		payAmounts.add(finalTotalPay);
		
		// 红包支付
		if (couponStatus == 9) {
			
			if (StringUtil.isEmpty(couponNo)) {
				// An empty couponNo here means the hongbao box is checked: type 2 with its amount.
				new LockCouponTask(orderNum, 2, "", hongbaoNum + "", 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// 一元券支付
				new LockCouponTask(orderNum, 1, couponNo, "", 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if (couponStatus == 0) {
			getHandler().obtainMessage(Const.Message.MSG_CALL_WEIXIN_PAY).sendToTarget();
		}
	}

	
	/**
	 * Same flow as wepay with channel type "3" and operation 1.
	 */
	public void alipay(View v) {
		
		fetchPayInfo();
		
		payTypes.add("3");
		payAmounts.add(finalTotalPay);
		
		// 红包支付
		if (couponStatus == 9) {
			
			if (StringUtil.isEmpty(couponNo)) {
				new LockCouponTask(orderNum, 2, "", hongbaoNum + "", 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// 一元券支付
				new LockCouponTask(orderNum, 1, couponNo, "", 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if (couponStatus == 0) {
			new GetAlipayConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The two boxes exclude each other. Checking one unchecks the other, which re-enters this
	 * method; because the first box is already checked, that inner call leaves couponStatus and
	 * finalTotalPay alone.
	 */
	@Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
		 if(checkBox == hongbaoPayBox){
			 if(checked){
				 couponNo = "";
				 yiYuanPayBox.setChecked(false);
				 couponStatus = 9;
	    		 finalTotalPay = (Float.parseFloat(totalPay) - hongbaoNum) + "";
	    		 // Rounded to two places: totalPay "25" with hongbaoNum 10 gives "15.0".
	    		 finalTotalPay = (Math.round((Float.parseFloat(totalPay) - hongbaoNum)*100)/100f)+"";
			 } else {
				 // Status resets only when neither box is checked.
				 if(!yiYuanPayBox.isChecked()){
					 couponStatus = 0;
					 finalTotalPay = totalPay;
				 }
			 }
		 } else if(checkBox == yiYuanPayBox){
			 if(checked){
				 couponNo = couponNoFromServer;
				 hongbaoPayBox.setChecked(false);
				 couponStatus = 9;
				 
				 // With more than one item: "20" gives round(1110)/100f = "11.1"; otherwise the
				 // charge is fixed at "1".
				 if(washItemSize > 1){
					 finalTotalPay = (Float.parseFloat(totalPay) - 8.9d)+""; 
					 finalTotalPay = (Math.round((Float.parseFloat(totalPay) - 8.9d)*100)/100f)+"";
				 } else {
					 finalTotalPay = "1";
				 }
				 Log.e("-----------------", "final pay:"+finalTotalPay);
			 } else {
				 couponNo = "";
				 if(!hongbaoPayBox.isChecked()){
					 couponStatus = 0;
					 finalTotalPay = totalPay;
				 }
			 }
		 }
	}
	
	/**
	 * No coupon is locked on this path; the balance pays finalTotalPay after the user confirms the
	 * dialog.
	 */
	public void yuepay(View v){
		Log.e("-----------", "balanceNum:"+balanceNum);
		Log.e("-----------", "finalTotalPay:"+finalTotalPay);
		// Compares with the amount after coupons, so balance 0 refuses even a small payment.
		if(Float.compare(balanceNum, Float.parseFloat(finalTotalPay)) < 0){
			Toast.makeText(getApplicationContext(), "余额不足", Toast.LENGTH_LONG).show();
		} else {
			fetchPayInfo();
			payTypes.add("1");
			payAmounts.add(finalTotalPay);
			
			yuePayDialog = new YuePayDialog(this, finalTotalPay).builder();
			
			yuePayDialog.setOkClickedListener(this);
			
			yuePayDialog.show();
		}
		
	}

	/**
	 * Called when the balance dialog is confirmed, using the lists built in yuepay.
	 */
	@Override
	public void onYuePayOkBtnClick() {
		new PayConfirmTask(payTypes, payAmounts, couponNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Clears both lists and re-adds a type "9" entry: the hongbao amount, or "0" for the yiYuan
	 * coupon. It also resets couponNo to match the boxes, so callers must add their channel entry
	 * after it.
	 */
	private void fetchPayInfo() {

		payTypes.clear();
		payAmounts.clear();
		if(hongbaoPayBox.isChecked()){
			payTypes.add("9");
			payAmounts.add(hongbaoNum + "");
			couponNo = "";
		} else if(yiYuanPayBox.isChecked()){
			payTypes.add("9");
			payAmounts.add("0");
			couponNo = couponNoFromServer;
		} else {
			couponNo = "";
		}
	}
	
	/**
	 * Toggles through setChecked so onCheckedChanged does the bookkeeping.
	 */
	public void selectHongBao(View view){
		if(hongbaoPayBox.isChecked()){
			hongbaoPayBox.setChecked(false);
		} else {
			hongbaoPayBox.setChecked(true);
		}
	}
	
	/**
	 * Same toggle for the yiYuan box.
	 */
	public void selectJuan(View view){
		if(yiYuanPayBox.isChecked()){
			yiYuanPayBox.setChecked(false);
		} else {
			yiYuanPayBox.setChecked(true);
		}
	}
	
	/**
	 * Any other pay_result, including the default 0 for a missing extra, does nothing.
	 */
	class WePayResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {

			int result = intent.getIntExtra("pay_result", 0);
			// 1: paid, 2: failed or cancelled
			if(result == 1){
				new PayConfirmTask(payTypes, payAmounts, couponNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			} else if(result == 2){
				new UnLockCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
