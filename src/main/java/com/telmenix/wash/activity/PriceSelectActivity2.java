/*
 * Shows the price list as a class column and an items column on the activity_price_select layout,
 * loading it once when the activity is created. onCreate binds the views, sets the title and the
 * class-click listener, then starts GetPricesDataTask, whose background request reports back only
 * as messages on getHandler(). handlerMessage maps those messages to waiting, content, empty or
 * network-error states. On success it builds a PriceClothesClassAdapter over the classes plus a
 * ClothesAdapter over the first class's sorted items. Clicking a class re-sorts that class's items
 * and swaps them into the same items adapter.
 */
package com.telmenix.wash.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.Collections;
import java.util.List;

public class PriceSelectActivity2 extends BaseActivity implements
		AdapterView.OnItemClickListener {

	ListView clothesClassList;
	ListView clothesList;
	PriceClothesClassAdapter clothesClassAdapter;
	ClothesAdapter clothesAdapter;

	/**
	 * Latest classes received; onItemClick reads rows through the adapter built over this list.
	 */
	List<PriceClothesClass> data;
	/**
	 * Items shown right after load, taken from the first class.
	 */
	List<Clothes> clothes;

	RelativeLayout waitingLay;
	ImageView loadingImage;
	TextView titleTv;
	LinearLayout contentContainer;
	RelativeLayout networkExLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_select);

		findMyViews();
		initMyViews();
		// Runs last so every view field is bound before the first message arrives.
		getData();

	}

	private void findMyViews() {
		titleTv = (TextView)findViewById(R.id.tv_common_title);
		clothesClassList = (ListView) findViewById(R.id.lv_clothes_catogry);
		clothesList = (ListView) findViewById(R.id.lv_clothes_detail);
		waitingLay = (RelativeLayout)findViewById(R.id.waiting_lay);
		loadingImage = (ImageView)findViewById(R.id.iv_loading);
		contentContainer = (LinearLayout)findViewById(R.id.ll_content);
		networkExLay = (RelativeLayout)findViewById(R.id.rl_network_ex);
		
	}

	private void initMyViews() {

		titleTv.setText(this.getResources().getString(R.string.tv_title_service));
		clothesClassList.setOnItemClickListener(this);

	}

	private void getData() {

		// execute() uses AsyncTask's default executor, which runs queued tasks one after another.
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
			// Null or empty data leaves none of the three layouts visible and sets no adapters, so
			// no class row can be clicked.
			if(data==null||data.size()==0) {
				showNoData();
				break;
			}
			showContent();
			clothesClassAdapter = new PriceClothesClassAdapter(this, data);
			clothesClassList.setAdapter(clothesClassAdapter);
			// get(0) is safe because the check above ensures at least one class. The sort then
			// orders that class's items in place by the natural order of Clothes.
			clothes = data.get(0).getWashProductPriceVOList();
			Collections.sort(clothes);
			clothesAdapter = new ClothesAdapter(this, clothes);
			clothesList.setAdapter(clothesAdapter);
			break;
		case Const.Message.MSG_GET_DATA_FAIL:
			// server reported an error
			msgStr = (String) msg.obj;
			Toast.makeText(getApplicationContext(), msgStr + "", Toast.LENGTH_LONG).show();
			// Nothing is loaded on this path, so the container is shown without adapters.
			showContent();
			break;
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();
			break;
		}

	}

	class GetPricesDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// onPreExecute runs on the UI thread, so MSG_SHOW_WAITING_PROMPT shows the waiting
			// layout before the request starts.
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Null from commit means the request failed and is sent as MSG_REQUEST_FAIL; otherwise
			// the success flag picks MSG_REFRESH_VIEW_FIRST with the list or MSG_GET_DATA_FAIL with
			// the server text.
			String json = GetAllWashPriceListForPriceReq.commit();
			if(json==null) {
				getHandler()
				.obtainMessage(Const.Message.MSG_REQUEST_FAIL,
						getResources().getString(R.string.msg_request_fail))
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the class list has this listener, and it has rows only after a successful load, so
		// both adapters exist here.
		if (parent == clothesClassList) {
			PriceClothesClass clothesClass = (PriceClothesClass) parent.getAdapter()
					.getItem(position);
			// Updates the adapter's selected position and redraws the class rows before the items
			// change.
			clothesClassAdapter.setSelectIndex(position);
			clothesClassAdapter.notifyDataSetChanged();
			List<Clothes> cs = clothesClass.getWashProductPriceVOList();
			// Each click sorts the chosen class's list again in place; a list that is already
			// sorted keeps its order.
			Collections.sort(cs);
			clothesAdapter.setData(cs);
			clothesAdapter.notifyDataSetChanged();
			// Returns the items list to its top so a new class does not open at the old scroll
			// offset.
			clothesList.smoothScrollToPosition(0);
		}

	}

	/**
	 * There is one helper per state. Each shows at most one of the waiting, content and error
	 * layouts and casts the loading image background to AnimationDrawable, which the layout must
	 * supply.
	 */
	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		((AnimationDrawable)loadingImage.getBackground()).start();
		contentContainer.setVisibility(View.INVISIBLE);
	}
	
	private void showNoData() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable)loadingImage.getBackground()).stop();
		contentContainer.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.INVISIBLE);
	}
	
	private void showContent() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable)loadingImage.getBackground()).stop();
		networkExLay.setVisibility(View.INVISIBLE);
		contentContainer.setVisibility(View.VISIBLE);
	}
	
	private void showNetworkEx() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable)loadingImage.getBackground()).stop();
		contentContainer.setVisibility(View.INVISIBLE);
		networkExLay.setVisibility(View.VISIBLE);
	}
	

}
