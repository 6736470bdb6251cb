/*
 * Loads the wash price list on a background task and lays out the product names as striped rows in
 * two containers, grouped by name length. GetPricesDataTask posts a waiting message to the
 * activity's handler and then one outcome message, and handlerMessage switches the waiting,
 * content and network-error layouts to match. On success the product list of the first category
 * goes into onePriceContainer and that of the second into twoPriceContainer. catogoryClothes sorts
 * names into three length buckets, and initPriceRow inflates four-, two- or one-column rows for
 * each bucket, so short names are packed densely and long names get a full row. Rows are only ever
 * appended to the containers.
 */
package com.telmenix.wash.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.adapter.ClothesAdapter;
import com.telmenix.wash.adapter.PriceClothesClassAdapter;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Clothes;
import com.telmenix.wash.model.PriceClothesClass;
import com.telmenix.wash.req.GetAllWashPriceListForPriceReq;
import com.telmenix.wash.rsp.GetAllWashPriceListForPriceRsp;

import java.util.ArrayList;
import java.util.List;

public class PriceSelectActivity4 extends BaseActivity {

	TextView titleTv;
	
	RelativeLayout waitingLay;
	
	ImageView loadingImage;
	
	LinearLayout contentContainer;
	
	RelativeLayout networkExLay;
	
	List<PriceClothesClass> data;
	
	List<Clothes> clothes;
	
	ClothesAdapter clothesAdapter;
	
	PriceClothesClassAdapter clothesClassAdapter;
	
	LinearLayout onePriceContainer;
	
	LinearLayout twoPriceContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_price_select4);
		findMyViews();
		initMyViews();
		// The task's handler messages touch the views found above, so the fetch is started last.
		getData();
	}
	
	private void findMyViews() {
		this.titleTv = (TextView)findViewById(R.id.tv_common_title);
		this.waitingLay = (RelativeLayout)findViewById(R.id.waiting_lay);
		this.loadingImage = (ImageView)findViewById(R.id.iv_loading);
		this.contentContainer = (LinearLayout)findViewById(R.id.ll_content);
		this.networkExLay = (RelativeLayout)findViewById(R.id.rl_network_ex);
		this.onePriceContainer = (LinearLayout)findViewById(R.id.ll_price_container);
		this.twoPriceContainer = (LinearLayout)findViewById(R.id.ll_price_container2);
	}
	
	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.tv_title_service));
	}
	
	private void getData() {
		new GetPricesDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case Const.Message.MSG_REQUEST_FAIL:
			showNetworkEx();
			break;
		case Const.Message.MSG_REFRESH_VIEW_FIRST:
			// obj is whatever rsp.getData() returned in doInBackground, cast without a check; a
			// null or empty list shows the no-data state.
			data = (List<PriceClothesClass>)msg.obj;
			if (data == null || data.size() == 0) {
				showNoData();
			} else {
				showContent();
				// Only the first two categories are drawn; any third or later entry in data is
				// ignored.
				catogoryClothes(data.get(0).getWashProductPriceVOList(), onePriceContainer);
				if (data.size() > 1) {
					catogoryClothes(data.get(1).getWashProductPriceVOList(), twoPriceContainer);
				}
			}
			break;
		case Const.Message.MSG_GET_DATA_FAIL:
			// The failure text may be null, and the appended "" turns that into the string "null"
			// rather than failing.
			String errorMsg = (String) msg.obj;
			Toast.makeText(getApplicationContext(), errorMsg+"", Toast.LENGTH_LONG).show();
			// Content is shown only to hide the spinner; nothing has been drawn into the
			// containers on this path.
			showContent();
			break;
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();
			break;
		}
		
	}
	
	/**
	 * Buckets are by character count of getPrName(): up to 4 goes to cl1, 5 to 10 to cl2, more
	 * than 10 to cl3 (a 5-character name lands in cl2). Within one parent all short-name rows come
	 * first, then medium, then long, each keeping its original list order.
	 */
	private void catogoryClothes(List<Clothes> clothes, LinearLayout parent) {
		List<Clothes> cl1 = new ArrayList<Clothes>();
		List<Clothes> cl2 = new ArrayList<Clothes>();
		List<Clothes> cl3 = new ArrayList<Clothes>();
		for (Clothes c : clothes) {
			int len = c.getPrName().length();
			if (len <= 4) {
				cl1.add(c);
			} else if (len > 4 && len <= 10) {
				cl2.add(c);
			} else if (len > 10 ) {
				cl3.add(c);
			}
		}
		
		initPriceRow(cl1, 1, parent);
		initPriceRow(cl2, 2, parent);
		initPriceRow(cl3, 3, parent);
	}
	
	/**
	 * type picks the layout: 1 uses four cells per row, 2 uses two, 3 uses one, and any other
	 * value or an empty list adds nothing.
	 */
	private void initPriceRow(List<Clothes> cis, int type, LinearLayout parent) {
		int size = cis.size();

		if (size > 0) {
			if (type == 1) {
				// Ceiling division: 9 names give 9/4 = 2 with remainder 1, so 3 rows, and the last
				// row fills only tv_price1, leaving the other three cells with the layout's own
				// text.
				int row = size / 4;
				int rem = size % 4;
				if (rem > 0) {
					row++;
				}
				for (int i = 0; i < row; i++) {
					View v = this.getLayoutInflater()
							.inflate(R.layout.four_price_item, null);
					// Striping restarts with white for every bucket because i starts at 0 on each
					// call.
					if (i % 2 == 0) {
						v.setBackgroundColor(getResources().getColor(
								android.R.color.white));
					} else {
						v.setBackgroundColor(getResources().getColor(
								R.color.price_item_gray));
					}
					parent.addView(v);

					// j walks the overall indexes of this row and j % 4 picks the cell; for i = 2
					// and size 9, j runs 8 to 11 but stops after putting item 8 into tv_price1.
					for (int j = i * 4; j < (i + 1) * 4; j++) {
						if (j >= size) {
							break;
						}
						if (j % 4 == 0) {
							TextView t1 = (TextView) v
									.findViewById(R.id.tv_price1);
							t1.setText(cis.get(j).getPrName());
						} else if (j % 4 == 1) {
							TextView t2 = (TextView) v
									.findViewById(R.id.tv_price2);
							t2.setText(cis.get(j).getPrName());
						} else if (j % 4 == 2) {
							TextView t3 = (TextView) v
									.findViewById(R.id.tv_price3);
							t3.setText(cis.get(j).getPrName());
						} else if (j % 4 == 3) {
							TextView t4 = (TextView) v
									.findViewById(R.id.tv_price4);
							t4.setText(cis.get(j).getPrName());
						}
					}
				}
			} else if (type == 2) {
				// Same ceiling division by 2: 5 names give 3 rows, and the last one fills only
				// tv_price1.
				int row = size / 2;
				int rem = size % 2;
				if (rem > 0) {
					row++;
				}
				for (int i = 0; i < row; i++) {
					View v = this.getLayoutInflater().inflate(
							R.layout.two_price_item, null);
					if (i % 2 == 0) {
						v.setBackgroundColor(getResources().getColor(
								android.R.color.white));
					} else {
						v.setBackgroundColor(getResources().getColor(
								R.color.price_item_gray));
					}
					parent.addView(v);

					for (int j = i * 2; j < (i + 1) * 2; j++) {
						if (j >= size) {
							break;
						}
						if (j % 2 == 0) {
							TextView t1 = (TextView) v
									.findViewById(R.id.tv_price1);
							t1.setText(cis.get(j).getPrName());
						} else if (j % 2 == 1) {
							TextView t2 = (TextView) v
									.findViewById(R.id.tv_price2);
							t2.setText(cis.get(j).getPrName());
						}
					}
				}
			} else if (type == 3) {
				// Long names get one row each, so the row count equals the item count.
				for (int i = 0; i < size; i++) {
					View v = this.getLayoutInflater().inflate(
							R.layout.one_price_item, null);
					if (i % 2 == 0) {
						v.setBackgroundColor(getResources().getColor(
								android.R.color.white));
					} else {
						v.setBackgroundColor(getResources().getColor(
								R.color.price_item_gray));
					}
					parent.addView(v);

					TextView t1 = (TextView) v.findViewById(R.id.tv_price1);
					t1.setText(cis.get(i).getPrName());
				}
			}
		}
	}
	
	/**
	 * Each state method casts the loading image background to AnimationDrawable, so the iv_loading
	 * layout must give it an animation drawable.
	 */
	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
		contentContainer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides all three managed areas, so neither content nor the error layout is visible.
	 */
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
	
	/**
	 * onPreExecute runs on the UI thread and queues the waiting prompt; doInBackground makes the
	 * request synchronously and posts exactly one of the fail, refresh or data-fail messages.
	 */
	class GetPricesDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String jsonRsp = GetAllWashPriceListForPriceReq.commit();
			// A null response is treated as a network failure; the message text attached here is
			// not read by the MSG_REQUEST_FAIL case.
			if (jsonRsp == null) {
				getHandler()
					.obtainMessage(Const.Message.MSG_REQUEST_FAIL, getResources().getString(R.string.msg_request_fail))
					.sendToTarget();
			} else {
				GetAllWashPriceListForPriceRsp rsp =
						JsonHelper.jsonToObject(jsonRsp, GetAllWashPriceListForPriceRsp.class);
				// A parsed response without the success flag forwards the server's message for a
				// toast instead of data.
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(Const.Message.MSG_REFRESH_VIEW_FIRST, rsp.getData())
						.sendToTarget();
				} else {
					getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg())
						.sendToTarget();
				}
			}
			return null;
		}
		
	}
}
