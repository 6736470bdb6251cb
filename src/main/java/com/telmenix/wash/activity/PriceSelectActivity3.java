/*
 * Loads the price classes once and shows their items through a PriceFragment placed in
 * rl_price_frame, with two buttons choosing between the first and second class. findMyViews
 * creates the fragment and registers it as the refresh target. GetPricesDataTask runs the request
 * off the UI thread and reports back as messages on getHandler(). On success handlerMessage adds
 * the fragment and, if it is not yet resumed, posts a delayed message that passes it the first
 * class's items. The buttons later swap the fragment's list directly, and their enabled states
 * mark the class on show.
 */
package com.telmenix.wash.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.adapter.ClothesAdapter;
import com.telmenix.wash.adapter.PriceClothesClassAdapter;
import com.telmenix.wash.fragment.PriceFragment;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Clothes;
import com.telmenix.wash.model.PriceClothesClass;
import com.telmenix.wash.req.GetAllWashPriceListForPriceReq;
import com.telmenix.wash.rsp.GetAllWashPriceListForPriceRsp;

import java.util.List;

public class PriceSelectActivity3 extends BaseActivity {

	Button priceOneBtn;
	Button priceTwoBtn;
	/**
	 * Created in findMyViews and also passed to setRefresh, so it is the refresh target. It joins
	 * the layout only after data arrives.
	 */
	PriceFragment priceFragment;
	FragmentManager fragmentMgr;

	ListView clothesList;
	PriceClothesClassAdapter clothesClassAdapter;
	ClothesAdapter clothesAdapter;
	/**
	 * Receives every item list: the delayed first hand-off and both button switches.
	 */
	PriceFragmentRefresh refresh;

	/**
	 * Classes from the last successful response; the two buttons read index 0 and index 1.
	 */
	List<PriceClothesClass> data;
	List<Clothes> clothes;

	RelativeLayout waitingLay;
	ImageView loadingImage;
	TextView titleTv;
	LinearLayout contentContainer;
	RelativeLayout networkExLay;

	/**
	 * Any PriceFragmentRefresh can be set here; the handler and both buttons send their lists to
	 * it.
	 */
	public void setRefresh(PriceFragmentRefresh priceFragmentRefresh) {
		this.refresh = priceFragmentRefresh;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_select3);

		findMyViews();
		initMyViews();
		getData();

	}

	private void findMyViews() {
		priceOneBtn = (Button) findViewById(R.id.btn_price_one);
		priceTwoBtn = (Button) findViewById(R.id.btn_price_two);
		// Creating the fragment here, before the task starts, means refresh is already set when
		// the first message is handled.
		priceFragment = new PriceFragment();
		setRefresh(priceFragment);
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		waitingLay = (RelativeLayout) findViewById(R.id.waiting_lay);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		contentContainer = (LinearLayout) findViewById(R.id.ll_content);
		networkExLay = (RelativeLayout) findViewById(R.id.rl_network_ex);

	}

	private void initMyViews() {

		titleTv.setText(this.getResources()
				.getString(R.string.tv_title_service));
	}

	private void getData() {

		// execute() queues the task on AsyncTask's default serial executor.
		new GetPricesDataTask().execute();
	}

	@Override
	protected void handlerMessage(Message msg) {

		switch (msg.what) {
		case Const.Message.MSG_REQUEST_FAIL:
			// request failed
			String msgStr = (String) msg.obj;
			showNetworkEx();
			break;
		case Const.Message.MSG_REFRESH_VIEW_FIRST:
			// price list received
			data = (List<PriceClothesClass>) msg.obj;
			// With no classes, the fragment is never added and no hand-off is scheduled. Both
			// buttons then return early because data holds fewer than two classes.
			if (data == null || data.size() == 0) {
				showNoData();
				break;
			}
			showContent();
			// The first class's list is kept for the delayed hand-off in case
			// MSG_PRICE_FRAGMENG_RESUME_REFRESH; it is not sorted here.
			clothes = data.get(0).getWashProductPriceVOList();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rl_price_frame, priceFragment).commit();
			// The fragment is added with an asynchronous commit, so it is usually not resumed yet;
			// MSG_PRICE_FRAGMENG_RESUME_REFRESH hands it the list 100 ms later.
			if (!priceFragment.isResumed()) {
				getHandler().sendMessageDelayed(
						getHandler().obtainMessage(Const.Message.MSG_PRICE_FRAGMENG_RESUME_REFRESH),
						100);
			}
			break;
		case Const.Message.MSG_GET_DATA_FAIL:
			// server reported an error
			msgStr = (String) msg.obj;
			// Appending "" turns a null message into the text "null". showContent then reveals the
			// container although no list was loaded.
			Toast.makeText(getApplicationContext(), msgStr + "", Toast.LENGTH_LONG).show();
			showContent();
			break;
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();
			break;
		case Const.Message.MSG_PRICE_FRAGMENG_RESUME_REFRESH:
			// retry until the fragment can take the price list
			if (refresh != null) {
				refresh.refresh(clothes);
				// Drops any other pending MSG_PRICE_FRAGMENG_RESUME_REFRESH so no later hand-off
				// follows this one.
				getHandler().removeMessages(Const.Message.MSG_PRICE_FRAGMENG_RESUME_REFRESH);
			} else {
				getHandler()
						.sendMessageDelayed(
								getHandler()
										.obtainMessage(Const.Message.MSG_PRICE_FRAGMENG_RESUME_REFRESH),
								100);
			}
			break;

		}

	}

	class GetPricesDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT)
					.sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Null means the request failed (MSG_REQUEST_FAIL); otherwise the success flag picks
			// MSG_REFRESH_VIEW_FIRST with the list or MSG_GET_DATA_FAIL with the server text.
			String json = GetAllWashPriceListForPriceReq.commit();
			if (json == null) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_REQUEST_FAIL,
								getResources().getString(
										R.string.msg_request_fail))
						.sendToTarget();
				return null;
			}
			GetAllWashPriceListForPriceRsp rsp = JsonHelper
					.jsonToObject(json, GetAllWashPriceListForPriceRsp.class);
			if (rsp.isSuccFlag()) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_REFRESH_VIEW_FIRST,
								rsp.getData()).sendToTarget();
			} else {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_GET_DATA_FAIL,
								rsp.getMsg()).sendToTarget();
			}
			return null;
		}

	}

	/**
	 * Disables the pressed button, re-enables the other, then sends the first class's items
	 * unsorted. Both buttons need at least two classes: with only one class, the buttons still
	 * toggle but the fragment keeps its current list.
	 */
	public void priceOne(View v) {
		priceOneBtn.setEnabled(false);
		priceTwoBtn.setEnabled(true);
		if (data == null || data.size() < 2 || refresh == null) {
			return;
		}
		refresh.refresh(data.get(0).getWashProductPriceVOList());
	}

	/**
	 * Same as priceOne for index 1, which the size check guarantees exists.
	 */
	public void priceTwo(View v) {
		priceOneBtn.setEnabled(true);
		priceTwoBtn.setEnabled(false);
		if (data == null || data.size() < 2 || refresh == null) {
			return;
		}
		refresh.refresh(data.get(1).getWashProductPriceVOList());
	}

	/**
	 * Each state helper shows at most one of the waiting, content and error layouts, and
	 * showNoData shows none. The loading image background must be an AnimationDrawable or these
	 * casts fail.
	 */
	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
		contentContainer.setVisibility(View.INVISIBLE);
	}

	private void showNoData() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
		contentContainer.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.INVISIBLE);
	}

	private void showContent() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
		networkExLay.setVisibility(View.INVISIBLE);
		contentContainer.setVisibility(View.VISIBLE);
	}

	private void showNetworkEx() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
		contentContainer.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.VISIBLE);
	}

}
