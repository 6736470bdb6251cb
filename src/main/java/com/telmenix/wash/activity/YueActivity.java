/*
 * Shows the current user's balance. onCreate starts QueryBalanceTask, which queries with the phone
 * stored in SettingsInfo and reports only through getHandler() messages. handlerMessage switches
 * between the waiting animation, the balance content and the network-error layout, and shows a
 * toast for failures reported by the server. The show message is posted in onPreExecute and the
 * hide message in onPostExecute, so the animation stops whatever the outcome.
 */
package com.telmenix.wash.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Banlance;
import com.telmenix.wash.req.QueryBalanceReq;
import com.telmenix.wash.rsp.QueryBalanceRsp;
import com.telmenix.wash.shpref.SettingsInfo;

public class YueActivity extends BaseActivity {

	TextView titleTv;
	RelativeLayout waitingLay;
	ImageView loadingImage;  //等待图标
	LinearLayout contentContainer;  //内容层,网络不正常和等待加载时没有数据,只有在请求正常时才有数据
	RelativeLayout networkExLay;  //网络不通时的显示界面

	SettingsInfo settings;

	TextView yueTv;

	@Override
	protected void handlerMessage(Message msg) { 
		switch (msg.what) {
		case Const.Message.MSG_GET_DATA_FAIL: // server exception
			// A server-side failure only toasts and leaves the content and error layouts as they
			// were; the later hide message removes the waiting layer.
			Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
			break;
		case Const.Message.MSG_REQUEST_FAIL: // request failed
			showNetworkEx();  //显示网络异常
			break;
		case Const.Message.MSG_GET_BANLANCE_SUCC: // balance loaded
			Banlance banlance = (Banlance) msg.obj;
			// showContent stops the animation and brings in the content layout before the amount
			// is filled in.
			showContent();
			yueTv.setText(banlance.getAmount());
			break;
		case Const.Message.MSG_SHOW_WAITING_PROMPT: // request waiting
			showWaiting();
			break;
		case Const.Message.MSG_HIDE_WAITING_PROMPT: // request finished
			hideWaiting();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yue);
		settings = SettingsInfo.getInstance(this);
		findMyViews();
		initMyViews();

		// The balance is queried once per creation of the activity and is not reloaded when it
		// resumes.
		new QueryBalanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void findMyViews() {
		titleTv = (TextView)findViewById(R.id.tv_common_title);
		waitingLay = (RelativeLayout)findViewById(R.id.waiting_lay);
		loadingImage = (ImageView)findViewById(R.id.iv_loading);
		contentContainer = (LinearLayout)findViewById(R.id.ll_yue_container);
		networkExLay = (RelativeLayout)findViewById(R.id.rl_network_ex);
		yueTv = (TextView)findViewById(R.id.tv_yue);
	}

	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_yue));
	}

	/**
	 * 显示等待界面
	 */
	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		// Content is hidden while waiting, but the network-error layout is left unchanged.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.start();
		contentContainer.setVisibility(View.INVISIBLE);
	}

	private void hideWaiting() {
		// Leaves content and error visibility alone. The result message is posted from
		// doInBackground before onPostExecute posts this hide, so the result case has already run.
		waitingLay.setVisibility(View.INVISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.stop();
	}
	
	/**
	 * 显示内容界面
	 * 
	 * 如果访问后数据ok时调用此方法
	 */
	private void showContent() {
		waitingLay.setVisibility(View.INVISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.stop();
		networkExLay.setVisibility(View.INVISIBLE);
		contentContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示网络异常界面 
	 */
	private void showNetworkEx() {
		waitingLay.setVisibility(View.INVISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.stop();
		contentContainer.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.VISIBLE);
	}

	/**
	 * 查询余额
	 */
	class QueryBalanceTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The stored phone is the query key. A null reply switches to the network-error view;
			// otherwise the parsed success flag chooses between the balance data and the server's
			// message.
			String jsonRsp = QueryBalanceReq.commit(settings.getUserPhone());
			Log.e("-------------", "json rsp:" + jsonRsp);
			if (jsonRsp == null) {
				getHandler().obtainMessage(Const.Message.MSG_REQUEST_FAIL, 
						getResources().getString(R.string.msg_request_fail)).sendToTarget();
			} else {
				QueryBalanceRsp rsp = JsonHelper.jsonToObject(jsonRsp, QueryBalanceRsp.class);
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_GET_BANLANCE_SUCC, rsp.getData()).sendToTarget();
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg()).sendToTarget();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Posted after any result message, so the waiting animation is always stopped last.
			getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT).sendToTarget();
		}
	}
}
