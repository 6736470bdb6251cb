/*
 * Runs the payment screen for one order: it shows the total, loads the user's usable red-packet
 * amount and coupon, then the balance, lets the user pick at most one discount, and pays by
 * balance or by Alipay. Each network call runs in a background AsyncTask and posts a Message to
 * the activity's handler, where handlerMessage starts the next step on the UI thread. On the
 * Alipay path, alipay builds the payment lists and locks any chosen discount. It then fetches the
 * Alipay config and starts the payment; a result of "9000" runs PayConfirmTask, while other
 * failures unlock a locked discount. The balance path checks the balance, asks for confirmation in
 * a dialog, then confirms the payment directly.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for the cancel text, both discount checkboxes and the balance-pay dialog's OK
 * button.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, YuePayDialog.YuePayOkBtnClickedListener {

	TextView cancelTv;
	TextView totalPayTv,balanceTv,hongbaoNumTv;
	LoadingDialog operationWaitingDialog;
	
	/**
	 * totalPay arrives as a string and is parsed with Float.parseFloat in several places, so a
	 * null or non-numeric extra throws there; couponNoFromServer holds the first coupon returned
	 * by the coupon query.
	 */
	String totalPay,orderNum,couponNoFromServer;
	/**
	 * hongbaoNum is capped at the order total by initCouponPayView, so subtracting it never makes
	 * the payable amount negative.
	 */
	float hongbaoNum,couponNum;
	
	CheckBox hongbaoPayBox,yiYuanPayBox;
	LinearLayout hongbaoPayLay,couponPayLay;
	
	// 0: no coupon selected, 9: a red packet or coupon is selected
	int couponStatus = 0;
	String couponNo = "";
	SettingsInfo settings;
	/**
	 * Stays 0 until the balance reply arrives, so yuepay rejects any positive amount before then.
	 */
	float balanceNum;
	/**
	 * Set when a lock succeeds and cleared when an unlock succeeds; failure handlers unlock only
	 * while it is true.
	 */
	boolean isLocked;
	
	AlipayTool2 alipayTool;
	/**
	 * Parallel lists where index i pairs a pay type with its amount; fetchPayInfo rebuilds them on
	 * every pay attempt.
	 */
	List<String> payTypes,payAmounts;
	YuePayDialog yuePayDialog;
	
	/**
	 * canUseYiYuan gates the coupon row; washItemSize selects how the coupon price is computed.
	 */
	boolean canUseYiYuan;int washItemSize;
	/**
	 * Amount actually charged; it starts equal to totalPay and is recomputed whenever a discount
	 * checkbox changes.
	 */
	String finalTotalPay;
	
	@Override
	protected void handlerMessage(Message msg) {
		
		int msgId = msg.what;
		if (msgId == Const.Message.MSG_ALIPAY_RESULT) {
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				new PayConfirmTask(payTypes, payAmounts, couponNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if (!TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
				if (isLocked) {
					new UnLockCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			
		}else if (msgId == Const.Message.MSG_QUERY_VALID_COUPON_SUCC) {
			ValidCoupon coupons = (ValidCoupon) msg.obj;
			// null when the coupon query failed: the balance is still queried
			if (coupons != null) {
				initCouponPayView(coupons);
			}
			// The balance query starts only after the coupon query finishes, so the loading dialog
			// opened by the coupon task stays up until the balance step ends.
			new QueryBalanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}else if (msgId == Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG) {
			String data = (String) msg.obj;
			// Cancels the previous dialog first so only one loading dialog is ever showing.
			if (operationWaitingDialog != null) {
				operationWaitingDialog.cancel();
			}
			operationWaitingDialog = new LoadingDialog(this, data);
			operationWaitingDialog.show();
			
		}else if (msgId == Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG) {
			if (operationWaitingDialog != null) {
				operationWaitingDialog.cancel();
			}
			
		}else if (msgId == Const.Message.MSG_GET_BANLANCE_SUCC) {
			Banlance data = (Banlance) msg.obj;
			// A non-numeric amount from the server would throw here on the UI thread.
			balanceNum = Float.parseFloat(data.getAmount());
			Log.e("----------", "balanceNum:"+balanceNum);
			
			balanceTv.setText("余额"+balanceNum+"元");
			if (operationWaitingDialog != null) {
				operationWaitingDialog.cancel();
			}
		}else if(msgId == Const.Message.MSG_GET_ALIPAY_CONFIG_SUCC){
			AliPayConfig config = (AliPayConfig) msg.obj;
			// Charges finalTotalPay, so the discounted amount goes to Alipay, not the order total.
			alipayTool = new AlipayTool2(PayActivity.this, getHandler(), config);
			alipayTool.pay(orderNum, finalTotalPay);
			
		}else if (msgId == Const.Message.MSG_REFRESH_ORDER_STATE) {
			// Returns refresh=true to the caller so it can reload the order state.
			Intent intent = new Intent();
			intent.putExtra("refresh", true);
			setResult(RESULT_OK, intent);
			finish();
			
		}else if (msgId == Const.Message.MSG_GET_ALIPAY_CONFIG_FAIL) {
			Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_LONG).show();
			if (isLocked) {
				new UnLockCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
		}else if (msgId == Const.Message.MSG_LOCK_COUPON_SUCC) {
			isLocked = true;
			
			// arg1 carries the LockCouponTask operation; only 1 continues to Alipay, other values
			// just record the lock.
			switch (msg.arg1) {
			case 1:
				new GetAlipayConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			default:
				break;
			}
		}else if (msgId == Const.Message.MSG_UNLOCK_SUCC) {
			isLocked = false;
			
		}else if (msgId == Const.Message.MSG_LOCK_COUPON_FAIL) {
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
			Toast.makeText(getApplicationContext(), "券使用异常，支付失败", Toast.LENGTH_LONG).show();
		}
		
		
		if (msgId == Const.Message.MSG_REFRESH_ORDER_STATE_FAIL) {
			Toast.makeText(getApplicationContext(), "支付失败，联系客服", Toast.LENGTH_LONG).show();
		}
		
	}

	private void initCouponPayView(ValidCoupon coupon) {
		// The red-packet row appears only for a positive amount. Example: valid 20 on a total of
		// 15 gives hongbaoNum 15; valid 5 gives 5.
		if (Float.compare(Float.parseFloat(coupon.getValidAmt()), 0) > 0) {
			hongbaoPayLay.setVisibility(View.VISIBLE);
			hongbaoNum = Math.min(Float.parseFloat(coupon.getValidAmt()), Float.parseFloat(totalPay));
			hongbaoNumTv.setText("可以使用的红包金额"+hongbaoNum+"元");
		}
		
		List<SimpleCoupon>  cs = coupon.getCoupons();
		Log.e("------------","canUseYiYuan"+canUseYiYuan);
		// Needs a non-empty list and the caller's permission; only the first coupon is used.
		if (cs!=null && cs.size()>0 && canUseYiYuan) {
			couponNoFromServer = coupon.getCoupons().get(0).getCouponNo();
			
			couponPayLay.setVisibility(View.VISIBLE);
			
		}
		
	}

	class QueryValidCouponTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,"正在加载数据...").sendToTarget();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String res = QueryValidCouponReq.commit(settings.getUserPhone());
			Log.e("----------------","valid coupon:"+res);
			
			// A null reply and a failed flag both send the success message with no object, which
			// the handler treats as "no discounts" and still moves on to the balance query.
			if (res == null) {
				getHandler().obtainMessage(Const.Message.MSG_QUERY_VALID_COUPON_SUCC).sendToTarget();
				
			}else {
				QueryValidCouponRsp rsp = JsonHelper.jsonToObject(res, QueryValidCouponRsp.class);
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_QUERY_VALID_COUPON_SUCC,rsp.getData()).sendToTarget();
					
				}else {
					getHandler().obtainMessage(Const.Message.MSG_QUERY_VALID_COUPON_SUCC).sendToTarget();
				}
			}
			
			return null;
		}
		
		
	}
	
	class QueryBalanceTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String res = QueryBalanceReq.commit(settings.getUserPhone());
			Log.e("---------------","balance res:"+res);
			
			if (res != null) {
				QueryBalanceRsp rsp = JsonHelper.jsonToObject(res, QueryBalanceRsp.class);
				
				// Either failure branch only hides the dialog, leaving balanceNum at 0.
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_GET_BANLANCE_SUCC,rsp.getData()).sendToTarget();
				}else {
					getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
				}
			}else {
				getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		// initData must run before initMyViews, which reads totalPay, and findMyViews before
		// initMyViews, which uses the views.
		initData();
		findMyViews();
		initMyViews();
		
		// Starts the chain: coupon query, then balance query from the handler.
		new QueryValidCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void findMyViews() {
		cancelTv = (TextView) findViewById(R.id.tv_icon_right);
		totalPayTv = (TextView) findViewById(R.id.tv_pay_total);
		
		hongbaoPayBox = (CheckBox) findViewById(R.id.cb_hongbao_pay);
		yiYuanPayBox = (CheckBox) findViewById(R.id.cb_yiyuan_pay);
		balanceTv = (TextView) findViewById(R.id.tv_pay_balance);
		
		hongbaoPayLay = (LinearLayout) findViewById(R.id.ll_hongbao_pay_lay);
		couponPayLay = (LinearLayout) findViewById(R.id.ll_coupon_pay_lay);
		hongbaoNumTv = (TextView) findViewById(R.id.tv_hongbao_num);
		
		
	}
	
	private void initMyViews() {
		cancelTv.setOnClickListener(this);
		// With an empty total, the text set in the layout stays.
		if (!StringUtil.isEmpty(totalPay)) {
			totalPayTv.setText(totalPay);
		}
		
		hongbaoPayBox.setOnCheckedChangeListener(this);
		yiYuanPayBox.setOnCheckedChangeListener(this);
	}
	
	private void initData() {
		payTypes = new ArrayList<String>();
		payAmounts = new ArrayList<String>();
		
		orderNum = getIntent().getStringExtra("orderNum");
		totalPay = getIntent().getStringExtra("totalPay");
		// Defaults to false, which keeps the coupon row hidden.
		canUseYiYuan = getIntent().getBooleanExtra("canUseYiYuan", false);
		finalTotalPay = totalPay;
		washItemSize = getIntent().getIntExtra("washItemSize", 0);
		Log.e("---------------", "wash item size:"+washItemSize);
		
		operationWaitingDialog = new LoadingDialog(this);
		
		settings=SettingsInfo.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelTv) {
			finish();
		}
	}
	
	//alipay default pay way
	public void alipay(View view){
		
		// fetchPayInfo runs first so any discount entry sits at index 0 and the Alipay entry
		// follows. Example: red packet 5 on a total of 20 gives types ["9","3"] and amounts
		// ["5.0","15.0"].
		fetchPayInfo();
		payTypes.add("3");
		payAmounts.add(finalTotalPay);
		
		//还会使用红包劵，进行锁定
		if (couponStatus == 9) {
			
			// An empty couponNo means the red packet is chosen, so it is locked as type 2 by
			// amount; otherwise it is locked as type 1 by coupon number. Operation 1 makes the
			// lock-success message go on to GetAlipayConfigTask.
			if (StringUtil.isEmpty(couponNo)) {
				
				new LockCouponTask(orderNum, 2, "", hongbaoNum+"", 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return;
			}else {
				new LockCouponTask(orderNum, 1, couponNo, "", 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return;
			}
		}
		
		// Only 0 and 9 are ever assigned, so without a discount the config is fetched at once,
		// with no lock.
		if (couponStatus == 0) {
			new GetAlipayConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks the other, which re-enters this method with false; that branch
		// sees the first box still checked and leaves couponStatus at 9.
		if (buttonView == hongbaoPayBox) {
			if (isChecked) {
				couponNo = "";
				yiYuanPayBox.setChecked(false);
				couponStatus = 9;
				
				finalTotalPay = (Float.parseFloat(totalPay)-hongbaoNum)+"";
				// Overwrites the unrounded value from the line above with a two-decimal rounding.
				// Example: 20 - 5.3 gives 14.7.
				finalTotalPay = Math.round((Float.parseFloat(totalPay)-hongbaoNum)*100)/100.0f+"";
					
			}else {
				if (!yiYuanPayBox.isChecked()) {
					couponStatus = 0;
					finalTotalPay = totalPay;
				}
			}
			
		}else if (buttonView == yiYuanPayBox) {
			if (isChecked) {
				couponNo = couponNoFromServer;
				
				hongbaoPayBox.setChecked(false);
				couponStatus = 9;
				
				// With more than one wash item, 8.9 is taken off and rounded, e.g. 30 gives 21.1;
				// a single item is charged "1".
				if (washItemSize > 1) {
					finalTotalPay = (Float.parseFloat(totalPay)-8.9)+"";
					finalTotalPay = Math.round((Float.parseFloat(totalPay)-8.9)*100)/100.0f+"";
				}else {
					finalTotalPay = "1";
				}
				Log.e("-----------------", "final pay:"+finalTotalPay);
			}else {
				couponNo = "";
				// The total resets only when neither box remains checked.
				if (!hongbaoPayBox.isChecked()) {
					couponStatus = 0;
					finalTotalPay = totalPay;
				}
			}
		}
	}
	
	public void yuepay(View view){
		Log.e("-----------", "balanceNum:"+balanceNum);
		Log.e("-----------", "finalTotalPay:"+finalTotalPay);
		// A balance equal to the amount passes; only a strictly smaller balance is refused.
		if (Float.compare(balanceNum, Float.parseFloat(finalTotalPay)) < 0) {
			Toast.makeText(getApplicationContext(), "余额不足", Toast.LENGTH_LONG).show();
			return;
		}
		
		fetchPayInfo();
		payTypes.add("1");
		payAmounts.add(finalTotalPay);
		
		yuePayDialog = new YuePayDialog(this, finalTotalPay).builder();
		yuePayDialog.setOkClickedListener(this);
		yuePayDialog.show();
		
	}

	@Override
	public void onYuePayOkBtnClick() {
		// Confirms with the lists built in yuepay; this path locks no discount first.
		new PayConfirmTask(payTypes, payAmounts,couponNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	/**
	 * Resets couponNo to match the checked box, so the value sent always follows the current
	 * selection.
	 */
	private void fetchPayInfo(){
		payTypes.clear();
		payAmounts.clear();
		
		if (hongbaoPayBox.isChecked()) {
			payTypes.add("9");
			payAmounts.add(hongbaoNum+"");
			couponNo = "";
		}else if (yiYuanPayBox.isChecked()) {
			payTypes.add("9");
			payAmounts.add("0");
			couponNo = couponNoFromServer;
		}else {
			couponNo = "";
		}
		
		
	}
	
	/**
	 * Flipping the checkbox fires onCheckedChanged, which does the actual state update.
	 */
	public void selectHongBao(View view){
		if (hongbaoPayBox.isChecked()) {
			hongbaoPayBox.setChecked(false);
		}else {
			hongbaoPayBox.setChecked(true);
		}
	}
	
	public void selectJuan(View view){
		if (yiYuanPayBox.isChecked()) {
			yiYuanPayBox.setChecked(false);
		}else {
			yiYuanPayBox.setChecked(true);
		}
	}
	
	
	//获取支付宝支付配置信息
	class GetAlipayConfigTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG, "正在获取支付数据").sendToTarget();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			String json = SkAlipayReq.commit();
			// A null reply becomes a network-failure message; otherwise the success flag chooses
			// between the config and the server's message.
			if (json == null) {
				getHandler().obtainMessage(Const.Message.MSG_GET_ALIPAY_CONFIG_FAIL,"网络异常，支付失败").sendToTarget();
			}else {
				SkAlipayRsp responce = JsonHelper.jsonToObject(json, SkAlipayRsp.class);
				if (responce.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_GET_ALIPAY_CONFIG_SUCC,responce.getData()).sendToTarget();
				}else {
					getHandler().obtainMessage(Const.Message.MSG_GET_ALIPAY_CONFIG_FAIL,responce.getMsg()).sendToTarget();
				}
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Posted after the result message from doInBackground, so the handler processes the
			// config or the failure first and only then hides the dialog.
			getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
		}
		
	}
	
	class PayConfirmTask extends AsyncTask<Void, Void, Void>{

		List<String> payTypes,payAmounts;
		String mCouponNo;
		
		
		public PayConfirmTask(List<String> payTypes,List<String> payAmounts,String couponNo) {
			// Keeps references to the activity's own lists, so they must not be rebuilt before
			// doInBackground reads them.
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
		protected Void doInBackground(Void... params) {
			
			// Sends the original totalPay together with the per-type amounts.
			String json= PayConfirmReq.commit(settings.getUserId(), orderNum, payTypes, payAmounts, totalPay, mCouponNo);
			Log.e("----------------", ""+json);
			if (json == null) {
				getHandler().obtainMessage(Const.Message.MSG_REFRESH_ORDER_STATE_FAIL,"刷新数据失败").sendToTarget();
				return null;
			}
			
			PayConfirmRsp res = JsonHelper.jsonToObject(json, PayConfirmRsp.class);
			// Success needs both the flag and a result code of "0"; anything else reports the
			// server message.
			if (res.isSuccFlag() && res.getData().getResultCode().equals("0")) {
				
				//通知支付成功
				getHandler().obtainMessage(Const.Message.MSG_REFRESH_ORDER_STATE).sendToTarget();
				
			}else {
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
	
	class LockCouponTask extends AsyncTask<Void, Void, Void>{

		String lockRef,couponNo,amout;
		int type;
		int operation;
		
		/**
		 * lockRef is the order number; operation is copied into arg1 of the success message so the
		 * handler knows what to do next.
		 */
		public LockCouponTask(String lockRef,int type,String couponNo,String amout,int operation) {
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
		protected Void doInBackground(Void... params) {
			String res = LockCouponReq.commit(settings.getUserPhone(), lockRef, type+"", couponNo,amout);
			Log.e("-------------", "lock res:"+res);
			// A null reply, a failed flag and a non-"0" result code all end as the same
			// lock-failure message.
			if (res == null) {
				getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_FAIL).sendToTarget();
				
			}else {
				LockCouponRsp resp = JsonHelper.jsonToObject(res, LockCouponRsp.class);
				if (resp.isSuccFlag()) {
					if (resp.getData().getResultCode().equals("0")) {
						Message msg = getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_SUCC);
						msg.arg1 = operation;
						msg.sendToTarget();
					}else {
						getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_FAIL).sendToTarget();
					}
				}else {
					getHandler().obtainMessage(Const.Message.MSG_LOCK_COUPON_FAIL).sendToTarget();
				}
			}
			return null;
		}
	}
	
	class UnLockCouponTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Unlocks by order number; on failure no message is sent, so isLocked stays true.
			String res = UnLockCouponReq.commit(settings.getUserPhone(), orderNum);
			if (res != null) {
				Log.e("-------------", "json res:"+res);
				UnLockCouponRsp resp = JsonHelper.jsonToObject(res, UnLockCouponRsp.class);
				
				if (resp.isSuccFlag()) {
					//通知释放锁定成功
					getHandler().obtainMessage(Const.Message.MSG_UNLOCK_SUCC).sendToTarget();
					
				}
			}
			return null;
		}
		
	}

	
}
