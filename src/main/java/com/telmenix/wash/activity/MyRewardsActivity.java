/*
 * Shows the user's coupons in a pull-to-refresh list. onCreate wires the views and starts
 * QueryCouponTask, and each later pull starts RefreshCouponTask through onRefresh. Both tasks
 * fetch the coupon JSON for the stored user phone in the background and post handler messages.
 * handlerMessage turns those messages into view changes: the waiting overlay, the network-error
 * and no-reward panels, and a new list for RewardAdapter. RewardAdapter renders each Coupon's
 * status, type, amount and expiry into a recycled row.
 */
package com.telmenix.wash.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.helper.DateHelper;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Coupon;
import com.telmenix.wash.model.Coupons;
import com.telmenix.wash.req.QueryCouponReq;
import com.telmenix.wash.rsp.QueryCouponRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyRewardsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	TextView title;
	RelativeLayout networkExLay;
	RelativeLayout noRewardLay;
	XListView rewardList;
	RewardAdapter rewardAdapter;
	SettingsInfo settings;
	RelativeLayout waitingLay;
	ImageView loadingImage;
	/**
	 * Empty starting list handed to the adapter in initMyViews; after a successful query the
	 * adapter is given another list, so this field no longer matches what is shown.
	 */
	List<Coupon> coupons = new ArrayList<Coupon>();

	@Override
	protected void handlerMessage(Message msg) {
		// Each case here is posted by one of the two query tasks; the switch only changes views
		// and the adapter.
		switch (msg.what) {
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();
			break;
		case Const.Message.MSG_SHOW_NETWORK_EX:
			showNetworkEx();
			break;
		case Const.Message.MSG_HIDE_WAITING_PROMPT:
			hideWaiting();
			break;
		case Const.Message.MSG_QUERY_COUPON_SUCC:
			// The header is stopped and its time reset even after the first load, where no pull is
			// in progress.
			rewardList.stopRefresh();
			rewardList.setRefreshTime(DateHelper.getCurrentDate());
			Coupons cs = (Coupons) msg.obj;
			Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT)
					.show();
			// A missing wrapper, a missing list or zero coupons all put an empty list in the
			// adapter and show the no-reward panel, so the previous rows do not stay on screen.
			if (cs == null || cs.getCoupons() == null
					|| cs.getCoupons().size() == 0) {
				rewardAdapter.setCoupons(new ArrayList<Coupon>());
				rewardAdapter.notifyDataSetChanged();
				showNoReward();
				break;
			}
			// Both panels are hidden so an earlier empty or failed result does not stay over the
			// new rows.
			noRewardLay.setVisibility(View.INVISIBLE);
			networkExLay.setVisibility(View.INVISIBLE);
			rewardAdapter.setCoupons(cs.getCoupons());
			rewardAdapter.notifyDataSetChanged();
			break;
		case Const.Message.MSG_QUERY_COUPON_ERROR:
			// A failed refresh only stops the header; the rows from the last success remain.
			rewardList.stopRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rewards);
		// Order matters: settings must exist before a task reads the phone, and the views must be
		// found before initMyViews configures them or any handler message touches them.
		initData();
		findMyViews();
		initMyViews();
		// Only the first load shows the waiting overlay. Pull-to-refresh runs RefreshCouponTask,
		// which never sends MSG_SHOW_WAITING_PROMPT or MSG_HIDE_WAITING_PROMPT.
		new QueryCouponTask().execute();
	}

	private void initData() {
		settings = SettingsInfo.getInstance(this);
	}

	private void findMyViews() {
		title = (TextView) findViewById(R.id.tv_common_title);
		networkExLay = (RelativeLayout) findViewById(R.id.rl_network_ex);
		noRewardLay = (RelativeLayout) findViewById(R.id.rl_no_reward);
		waitingLay = (RelativeLayout) findViewById(R.id.waiting_lay);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		rewardList = (XListView) findViewById(R.id.lv_reward_list);
	}

	private void initMyViews() {
		title.setText(getResources().getString(R.string.title_my_hongbao));
		// The adapter starts on the empty coupons list, so getCount returns 0 until the first
		// success message.
		rewardAdapter = new RewardAdapter(coupons);
		rewardList.setAdapter(rewardAdapter);
		// Pull gestures call back onRefresh and onLoadMore on this activity.
		rewardList.setXListViewListener(this);
		rewardList.setRefreshTime(DateHelper.getCurrentDate());
	}

	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
		networkExLay.setVisibility(View.INVISIBLE);
	}

	private void hideWaiting() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
	}

	private void showNetworkEx() {
		// Also stops the spinner, because this panel replaces the waiting overlay when the first
		// load gets no response.
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
		networkExLay.setVisibility(View.VISIBLE);
	}

	private void showNoReward() {
		waitingLay.setVisibility(View.INVISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).stop();
		networkExLay.setVisibility(View.INVISIBLE);
		// noRewardLay is shown only here and is hidden again by a non-empty success.
		noRewardLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Initial load. It brackets the request with MSG_SHOW_WAITING_PROMPT and
	 * MSG_HIDE_WAITING_PROMPT so the overlay covers it, and treats a
	 * null response string as a network error.
	 */
	class QueryCouponTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Posted before doInBackground starts, so the overlay appears before the request goes
			// out.
			getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT)
					.sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Blocking network call made off the UI thread; a null result means no response was
			// received.
			String json = QueryCouponReq.commit(settings.getUserPhone());

			Log.e("------------", "coupons:" + json);
			if (json == null) {
				getHandler().obtainMessage(Const.Message.MSG_SHOW_NETWORK_EX)
						.sendToTarget();
			} else {
				QueryCouponRsp rsp = JsonHelper.jsonToObject(json,
						QueryCouponRsp.class);
				// Only a successful flag posts data; a null data object is then treated as an
				// empty list by handlerMessage.
				if (rsp.isSuccFlag()) {
					getHandler().obtainMessage(
							Const.Message.MSG_QUERY_COUPON_SUCC, rsp.getData())
							.sendToTarget();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This is queued after any MSG_SHOW_NETWORK_EX or MSG_QUERY_COUPON_SUCC posted from
			// doInBackground, so hiding the overlay comes last.
			getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT)
					.sendToTarget();
		}
	}

	class RefreshCouponTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Same request as the first load, but without the overlay; both the null case and the
			// unsuccessful case post MSG_QUERY_COUPON_ERROR, which stops the refresh header.
			String json = QueryCouponReq.commit(settings.getUserPhone());
			if (json == null) {
				getHandler()
						.obtainMessage(
								Const.Message.MSG_QUERY_COUPON_ERROR)
						.sendToTarget();
			} else {
				QueryCouponRsp rsp = JsonHelper.jsonToObject(json,
						QueryCouponRsp.class);
				if (rsp.isSuccFlag()) {
					getHandler()
							.obtainMessage(
									Const.Message.MSG_QUERY_COUPON_SUCC,
									rsp.getData()).sendToTarget();
				} else {
					getHandler()
							.obtainMessage(
									Const.Message.MSG_QUERY_COUPON_ERROR)
							.sendToTarget();
				}
			}

			return null;
		}

	}

	@Override
	public void onRefresh() {
		// Creates a new task for each pull, since one AsyncTask instance can be executed only
		// once.
		new RefreshCouponTask().execute();
	}

	@Override
	public void onLoadMore() {

	}

	// 红包列表适配器
	class RewardAdapter extends BaseAdapter {

		List<Coupon> coupons;

		public void setCoupons(List<Coupon> coupons) {
			// Swaps the list reference without copying it; callers must call notifyDataSetChanged
			// afterwards, as handlerMessage does.
			this.coupons = coupons;
		}

		public RewardAdapter(List<Coupon> coupons) {
			this.coupons = coupons;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids follow row order and not coupon identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			Coupon c = (Coupon) getItem(position);

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.new_conpous_item, null);
				// Rows inflated with a null parent have no layout params, so each new row gets
				// full width and the fixed hongbao_height.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) getResources()
								.getDimension(R.dimen.hongbao_height));
				holder = new Holder();
				holder.couponCount = (TextView) convertView
						.findViewById(R.id.tv_coupon_count);
				holder.couponExpise = (TextView) convertView
						.findViewById(R.id.tv_coupon_expise);
				holder.couponType = (TextView) convertView
						.findViewById(R.id.tv_hongbao_type);
				holder.hongbaoParent = (LinearLayout) convertView
						.findViewById(R.id.hongbao_parent);
				holder.couponStatus = (TextView) convertView
						.findViewById(R.id.tv_hongbao_status);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// a recycled row keeps no text of the coupon it showed before
			holder.couponStatus.setText("");
			holder.couponType.setText("");
			holder.couponCount.setText("");
			holder.couponExpise.setText("");
			// 设置背景图
			if (c.getStatus() == Const.CouponStatus.STATUS_USED) {
				// Used and overdue coupons share new_hongbao_used_bg; every other status value
				// falls through to new_hongbao_bg.
				holder.hongbaoParent
						.setBackgroundResource(R.drawable.new_hongbao_used_bg);
			} else if (c.getStatus() == Const.CouponStatus.STATUS_OYERDUE) {
				holder.hongbaoParent
						.setBackgroundResource(R.drawable.new_hongbao_used_bg);
			} else {
				holder.hongbaoParent
						.setBackgroundResource(R.drawable.new_hongbao_bg);
			}
			// 设置当前状态
			if (c.getStatus() == Const.CouponStatus.STATUS_INIT
					|| c.getStatus() == Const.CouponStatus.STATUS_AVAILABLE) {
				// Init and available both count as valid; a status matching none of these four
				// branches leaves the field blank from the reset above.
				holder.couponStatus.setText("状态：有效");
			} else if (c.getStatus() == Const.CouponStatus.STATUS_UNAVAIL) {
				holder.couponStatus.setText("状态：锁定");
			} else if (c.getStatus() == Const.CouponStatus.STATUS_USED) {
				holder.couponStatus.setText("状态：已使用");
			} else if (c.getStatus() == Const.CouponStatus.STATUS_OYERDUE) {
				holder.couponStatus.setText("状态：过期");
			}
			// 设置类型
			if (c.getType() == 1) {
				// Type 1 overwrites the coupon's own denomination on the model object, so the
				// amount below shows 1 whatever the server sent.
				c.setDenomination("1");
				holder.couponType.setText("优惠券(一元洗)");
			} else if (c.getType() == 2) {
				// Any type other than 1 or 2 leaves the type text blank.
				holder.couponType.setText("红包(可多张叠加使用)");
			}
			// 设置金额
			if (c.getDenomination() != null) {
				// Trailing ".00" or ".0" is dropped: "5.00" becomes "5" and "2.0" becomes "2",
				// while "2.50" is shown unchanged.
				String d = c.getDenomination();
				if (d.endsWith(".00")) {
					d = d.substring(0, d.length() - ".00".length());
				} else if (d.endsWith(".0")) {
					d = d.substring(0, d.length() - ".0".length());
				}
				holder.couponCount.setText("\uffe5" + d);
			}
			// 设置有效期
			if (c.getExpDate() != null) {
				// A coupon without an expiry date keeps the blank text set above.
				holder.couponExpise.setText("有效期至:" + c.getExpDate());
			}
			return convertView;
		}

		class Holder {
			public LinearLayout hongbaoParent;
			public TextView couponCount;
			public TextView couponType;
			public TextView couponExpise;
			public TextView couponStatus;
		}

	}

	/**
	 * Decodes a raw resource as an RGB_565 bitmap, which takes two bytes per pixel instead of four
	 * for ARGB_8888. The finally block closes the stream even when decoding throws, and a failing
	 * close is only printed.
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
